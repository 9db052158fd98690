package com.sydelix.lcm.sdk.update;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.sydelix.lcm.sdk.LCMLog;

/**
 * Hosts the update download: runs a DownloaderThread for the "url" and "path" extras, reporting to
 * the handler LCMUpdater set, and sends MSG_FINISHED with the path once the thread has run out.
 * Stopping the service stops the download (the part already written stays for a resume).
 */
public class DownloadService extends Service {
    private static final String TAG = DownloadService.class.getSimpleName();

    static final int MSG_FINISHED = 1004;

    static Handler handler;

    private DownloaderThread downloader;

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        stopDownload();
        final String path = intent.getStringExtra("path");
        final DownloaderThread thread = new DownloaderThread(startId, handler, intent.getStringExtra("url"), path);
        downloader = thread;
        thread.start();
        new Thread() {
            @Override
            public void run() {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    return;
                }
                if (downloader == thread && DownloaderThread.isAlive) {
                    Message m = Message.obtain(handler, MSG_FINISHED, path);
                    m.getData().putInt("key_id", startId);
                    handler.sendMessage(m);
                }
            }
        }.start();
        return START_NOT_STICKY;
    }

    private void stopDownload() {
        if (downloader != null) {
            downloader.stopRequest();
            downloader = null;
        }
    }

    @Override
    public void onDestroy() {
        LCMLog.d(TAG, "onDestroy");
        stopDownload();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
