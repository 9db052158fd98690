/*
 * Downloads one URL into a local file on a worker thread, resuming from the file's current length
 * with a byte-range request, and reports each stage to a Handler. Every message carries this
 * instance's ID under "key_id": 1000 carries the URL at start, 1001 the start offset and total
 * size in KB, 1002 progress in KB with the absolute path, and 1003 an error text. stopRequest
 * interrupts the recorded thread so the read loop stops at its next check.
 */
package com.sydelix.lcm.sdk.update;

import android.os.Handler;
import android.os.Message;

import com.sydelix.lcm.sdk.LCMLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloaderThread extends Thread
{
  private static final String TAG = DownloaderThread.class.getSimpleName();
    
	private static final int DOWNLOAD_BUFFER_SIZE = 4096;
	
	/**
	 * Echoed in every message's "key_id" extra so one handler can tell several downloads apart.
	 */
	public int threadID = 0;
	private String downloadUrl;
	private String sPath;
	
	private Handler mHandler;
	private Thread runThread;
	
	/**
	 * Static, so it is shared by all instances: any run sets it true and any stopRequest sets it
	 * false.
	 */
	public static boolean isAlive = false;	
	
	public DownloaderThread(int inthreadID, Handler inhandler, String inurl, String insPath)
	{
		this.threadID = inthreadID;
		// Null arguments become empty strings; an empty URL then fails in new URL and is reported
		// as message 1003.
		this.downloadUrl = "";
		this.sPath = "";
		if(inurl != null)
			this.downloadUrl = inurl;
		if(insPath != null)
			this.sPath = insPath;
		this.mHandler = inhandler;
	}
	
	@Override
	public void run()
	{
		isAlive = true;
		// Kept so stopRequest can interrupt the thread that is actually executing run.
		runThread = Thread.currentThread();
		doDownload();
	}
	
	private void doDownload()
	{
		LCMLog.i(TAG, "Thread start");
		LCMLog.d(TAG, "threadID: " + this.threadID + "\n" + "downloadUrl: " + this.downloadUrl + "\n" + "sPath: " + this.sPath);
		
		Message m = Message.obtain(mHandler, 1000, 0, 0, downloadUrl);
		m.getData().putInt("key_id", this.threadID);
		mHandler.sendMessage(m);
		URL url = null;
		HttpURLConnection connection = null;
		RandomAccessFile output = null;
		InputStream input = null;
		// The loop body runs a single time: onlyonce is cleared on the first pass
		int maxretry = 3; boolean onlyonce = true;
		int i = 0;
		
		while(onlyonce && i < maxretry)
		{
			i++;
			onlyonce = false;
			try{
				url = new URL(downloadUrl);
				connection = (HttpURLConnection)url.openConnection();
				connection.setConnectTimeout(30000);
				connection.setRequestMethod("GET");
				
				// This first connection only supplies the full size; getContentLength gives -1
				// when the server sends no length.
				int totalContentlength = connection.getContentLength();
				
				// Splits at the last slash: "/sdcard/up/app.apk" gives directory "/sdcard/up" and
				// name "app.apk". A path with no slash makes substring throw, which is reported as
				// the generic error.
				int mposition = sPath.lastIndexOf("/");
				String tempdir = sPath.substring(0, mposition);
				String targetName = sPath.substring(mposition + 1);
				File file = new File(tempdir);
				if(!file.exists()){
					LCMLog.d(TAG, "file directory does not exist, make it!");
					file.mkdirs();
				}
				
				file = new File(tempdir, targetName);
				
				if(!file.exists()){
					LCMLog.d(TAG, "file does not exist, create it!");
					file.createNewFile();
				}
				
				// Bytes already on disk become the resume offset; a newly created file starts at
				// 0.
				long startPos = file.length();
				
				connection.disconnect();
				connection = (HttpURLConnection)url.openConnection();
				connection.setConnectTimeout(30000);
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Accept-Language", "zh-CN");
				connection.setRequestProperty("Referer", url.toString());
				connection.setRequestProperty("Charset", "UTF-8");
				connection.setRequestProperty("Connection", "Keep-Alive");
				// For example, 1048576 bytes on disk and a 5242880-byte file give
				// "bytes=1048576-5242880".
				connection.setRequestProperty("RANGE", "bytes="
						+ startPos + "-" + totalContentlength);
				// A server that ignores the range sends the whole file, which is written from the start.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					startPos = 0;
				}
				
				// Progress values are reported in KB
				int currentPos = (int)startPos / 1024;
				int totalPos = totalContentlength / 1024;
				
				Message startMessage = Message.obtain(mHandler, 1001, currentPos, totalPos, sPath);
				startMessage.getData().putInt("key_id", this.threadID);
				mHandler.sendMessage(startMessage);
				
				// "rwd" writes content through to storage on each write, and seek places new bytes
				// after the kept ones.
				output = new RandomAccessFile(file, "rwd");
				output.seek(startPos);
				input = connection.getInputStream();
				
				byte buffer[] = new byte[DOWNLOAD_BUFFER_SIZE];
				
				// From here currentPos counts bytes rather than KB.
				currentPos = (int)startPos;
				int inter = 0;
				int inread = 0;
				while(!isInterrupted() && (inread = input.read(buffer)) != -1){
                    output.write(buffer, 0, inread);
                    
                    currentPos += inread;
                    int newPos = currentPos / 1024;
                    inter += inread;
                    // Reports about every 1% of the total: with totalPos 5000, a message follows
                    // once more than 50 KB has arrived since the last one, and another when the KB
                    // count reaches totalPos.
                    if(inter / 1024 > (totalPos / 100.0) || newPos == totalPos){
                        inter = 0;
                        Message progressMessage = Message.obtain(mHandler, 1002, newPos, totalPos,file.getAbsolutePath());
                        progressMessage.getData().putInt("key_id", this.threadID);
                        mHandler.sendMessage(progressMessage);
                    }
                }
			}catch(MalformedURLException e){
				LCMLog.e(TAG, "Error: Invalid URL!", e);
				Message errorMessage = Message.obtain(mHandler, 1003, 0, 0, "Error: Invalid URL!");
				errorMessage.getData().putInt("key_id", this.threadID);
				mHandler.sendMessage(errorMessage);
			}catch(FileNotFoundException e){
				LCMLog.e(TAG, "Error: File not found!", e);
				Message errorMessage = Message.obtain(mHandler, 1003, 0, 0, "Error: File not found!");
				errorMessage.getData().putInt("key_id", this.threadID);
				mHandler.sendMessage(errorMessage);
			}catch(Exception e){
				LCMLog.e(TAG, "Error downloading file!", e);
				Message errorMessage = Message.obtain(mHandler, 1003, 0, 0, "Error downloading file!");
				errorMessage.getData().putInt("key_id", this.threadID);
				mHandler.sendMessage(errorMessage);
			}
			finally{
				// Runs on every pass; a failed close is only logged.
				try{
					if(input != null){
						input.close();
					}
					if(output != null){
						output.close();
					}
					if(connection != null){
						connection.disconnect();
					}
				}catch(IOException e){
					LCMLog.e(TAG, "Close failed!");
				}
			}
		}
	}
	
	public void stopRequest(){
		LCMLog.d(TAG, "stopRequest()");
		isAlive = false;
		if (runThread != null) {
      runThread.interrupt();
    }
	}
	
	public String getDownloadUrl()
	{
		return this.downloadUrl;
	}
	
	public String getSPath()
	{
		return this.sPath;
	}
}
