/*
 * Network utilities for native code: a blocking URL fetch, blocking and queued image downloads to
 * files, a connectivity check, an MD5 hex digest, a JSON POST and a write-once file save. The
 * queued paths share one Volley RequestQueue, which the first downloadImage or postJson call
 * creates. They report results through the native callbacks callbackDownloadImage,
 * callbackSuccessConnection and callbackFailedConnection rather than through return values.
 */
package jp.ixdaro.Yggdrasil;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NetworkHelper {

	/**
	 * POST通信成功時に呼ばれるメソッド
	 * 
	 * @param responseData
	 *            レスポンスデータ
	 */
	public static native void callbackSuccessConnection(String responseData);

	/**
	 * POST通信失敗時に呼ばれるメソッド
	 * 
	 * @param errorMesage
	 *            通信エラー時のメッセージデータ
	 */
	public static native void callbackFailedConnection(String errorMesage);

	/**
	 * 画像DL完了時に呼ばれるメソッド
	 * 
	 * @param successed
	 *            ダウンロードの成否
	 */
	public static native void callbackDownloadImage(boolean successed);

	// 最大リトライ回数
	private static final int MAX_RETRY_COUNT = 0;
	// タイムアウトms
	private static final int TIMEOUT = 20000;
	/**
	 * Shared by downloadImage and postJson, created on first use by either one and never released.
	 */
	static private RequestQueue mQueue = null;

	/**
	 * Reads the whole body into an array sized by Content-Length, or up to its end when the length
	 * is not given (a chunked body). Returns null when connecting or reading throws IOException.
	 */
	public static byte[] getContentsFromURL(String url) {
		byte[] data = null;
		try {
			URLConnection con = new URL(url).openConnection();
			DataInputStream stream = new DataInputStream(con.getInputStream());
			if (con.getContentLength() < 0) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				int b;
				while ((b = stream.read()) != -1) {
					body.write(b);
				}
				data = body.toByteArray();
			} else {
				// readFully throws EOFException, an IOException, if the stream ends before the
				// declared length, so a short body yields null.
				data = new byte[con.getContentLength()];
				stream.readFully(data);
			}
			stream.close();
		} catch (IOException e) {

		}

		return data;
	}

	public static void downloadImage(final String url, final String fileName) {
		File file = new File(fileName);
		File fileDirectories = file.getParentFile();
		// Parent directories are created up front so that the response handler can open the file.
		if (!fileDirectories.exists()) {
			fileDirectories.mkdirs();
		}

		try {
			if (mQueue == null) {
				mQueue = Volley.newRequestQueue(App.getInstance());
			}
			// A maximum width and height of 0 ask Volley not to downscale. The decoded bitmap is
			// re-encoded rather than saved as the raw bytes.
			ImageRequest request = new ImageRequest(url,
					new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap bitmap) {
							FileOutputStream outputStream = null;
							try {
								outputStream = new FileOutputStream(fileName);
								// The format follows the URL's suffix, case-sensitive: "a.png" is
								// saved as PNG, while "a.PNG" or "a.jpg" is saved as JPEG at
								// quality 100.
								if (url.endsWith(".png")) {
									bitmap.compress(Bitmap.CompressFormat.PNG,
											100, outputStream);
								} else {
									bitmap.compress(Bitmap.CompressFormat.JPEG,
											100, outputStream);
								}
								outputStream.flush();

							} catch (FileNotFoundException e) {
								callbackDownloadImage(false);
								return;
							} catch (IOException e) {
								callbackDownloadImage(false);
								return;
							} finally {
								try {
									if (outputStream != null) {
										outputStream.close();
									}
								} catch (IOException e) {
								}
							}

							// Reached only when opening, compressing and flushing did not throw.
							callbackDownloadImage(true);
						}
					}, 0, 0, Bitmap.Config.ARGB_8888,
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							callbackDownloadImage(false);
						}
					});
			// With caching off, every call fetches from the network.
			request.setShouldCache(false);
			mQueue.add(request);
		} catch (Exception e) {
			// Any exception while building or queuing the request is reported as a failed
			// download.
			callbackDownloadImage(false);
		}
	}

	/**
	 * Synchronous: it blocks the calling thread for the whole download, and Android rejects
	 * network access on the main thread. An existing file is kept and nothing is fetched. Failures
	 * are silent, and a file cut short by one is removed, so that a later call fetches it again.
	 */
	public static void downloadImageSync(String url, String fileName) {
		// ファイル名がディレクトリを指しているなら、処理を行なわない
		if (fileName.endsWith("/")) {
			return;
		}

		// ファイル名から対象オブジェクトを作成
		File file = new File(fileName);
		// ファイルが存在しないなら現時点で取得する、存在するなら、ダウンロード処理を行わない
		if (!file.exists()) {
			// ファイルの親ディレクトリが存在しないなら作成
			File fileDirectories = file.getParentFile();
			if (!fileDirectories.exists()) {
				fileDirectories.mkdirs();
			}

			FileOutputStream outputStream = null;
			InputStream inputStream = null;
			try {
				// URLからストリームを取得
				URL imageUrl = new URL(url);
				URLConnection urlConnection = imageUrl.openConnection();
				inputStream = urlConnection.getInputStream();

				// ストリームをファイルに保存
				outputStream = new FileOutputStream(fileName);
				int length;
				// Copies one byte per read until read returns -1.
				while ((length = inputStream.read()) != -1) {
					outputStream.write(length);
				}
				outputStream.flush();

				inputStream.close();
			} catch (IOException e) {
				file.delete();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
					}
				}
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	/**
	 * Returns 0 when there is no active or connected network, 1 for mobile, 2 for Wi-Fi and 3 for
	 * any other connected type.
	 */
	public static int getNetworkStatus() {
		ConnectivityManager manager = (ConnectivityManager) App.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			// ネットワーク未接続
			return 0;
		} else {
			// ネットワーク接続
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				// MOBILE接続
				return 1;
			} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				// WIFI接続
				return 2;
			} else {
				return 3;
			}
		}
	}

	/**
	 * Each digest byte becomes two lowercase hex digits, giving 32 characters. Returns an empty
	 * string if MD5 is unavailable.
	 */
	public static String md5hash(byte[] pass) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(pass);

			byte[] output_bytes = md.digest();
			StringBuilder builder = new StringBuilder(output_bytes.length * 2);
			for (byte b : output_bytes) {
				int v = b & 0xff;
				// toHexString drops leading zeros, so 0x0a alone would give "a"; the added '0'
				// makes it "0a".
				if (v < 0x10) {
					builder.append('0');
				}
				builder.append(Integer.toHexString(v));
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
	}

	public static void postJson(String url, String jsonData) {
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(App.getInstance());
		}
		// StringRequest's own 30-second policy is replaced by the setRetryPolicy call below: 20 s
		// and a single attempt.
		StringRequest request = new StringRequest(Request.Method.POST, url,
				jsonData, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						callbackSuccessConnection(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A null message becomes "Unknown Error."; otherwise the localized message
						// is passed on.
						if (error.getMessage() != null) {
							callbackFailedConnection(error
									.getLocalizedMessage());
						} else {

							callbackFailedConnection("Unknown Error.");
						}
					}
				});
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT,
				MAX_RETRY_COUNT, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(request);
	}

	/**
	 * Writes only when the file does not exist yet, so an existing file is never overwritten. A
	 * write that fails removes the partial file.
	 */
	public static void saveContentAs(byte[] content, String fileName) {
		BufferedOutputStream bos = null;
		File file = new File(fileName);

		if (!file.exists()) {
			File fileDirectories = file.getParentFile();
			if (!fileDirectories.exists()) {
				fileDirectories.mkdirs();
			}
			try {
				// A failure to open the file is only logged.
				bos = new BufferedOutputStream(new FileOutputStream(fileName));
				try {
					bos.write(content);
				} catch (IOException e) {
					e.printStackTrace();
					file.delete();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						// close flushes the buffer, so a failing close may mean bytes were never
						// written, and the file is removed as well.
						file.delete();
					}
				}
			}
		}
	}
}
