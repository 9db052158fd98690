/*
 * Sends batches of Puree logs to a log server over HTTP POST using Volley. Puree buffers logs and
 * calls emit with each batch as a JsonArray, sized and timed by configure. emit posts the array's
 * JSON text to the URL from native getPureeUrl. It then reports the outcome to the AsyncResult, so
 * Puree can retry failed batches. The request queue is made on the first emit and reused after
 * that.
 */
package jp.ixdaro.Yggdrasil.puree;

import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.cookpad.puree.async.AsyncResult;
import com.cookpad.puree.outputs.OutputConfiguration;
import com.cookpad.puree.outputs.PureeBufferedOutput;
import com.google.gson.JsonArray;

import jp.ixdaro.Yggdrasil.App;
import jp.ixdaro.Yggdrasil.StringRequest;

public class LogServerOutput extends PureeBufferedOutput {

    private static final String TYPE = "LogServerOutput";
    /**
     * Built on the first emit from the App instance, so App.getInstance() must be ready by then.
     */
    private RequestQueue mQueue = null;

    /**
     * Implemented in native code and called again for every batch.
     */
    private static native String getPureeUrl();

    @Override
    public OutputConfiguration configure(OutputConfiguration conf) {
        /**
         * 1秒毎に送信
         * 10ログ毎に送信
         * 3回までリトライ
         */
        conf.setFlushIntervalMillis(1000);
        conf.setLogsPerRequest(10);
        conf.setMaxRetryCount(3);
        return conf;
    }

    @Override
    public void emit(JsonArray jsonArray, final AsyncResult result) {
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(App.getInstance());
        }

        try {
            // The request body is the whole batch serialized as one JSON array string.
            mQueue.add(new StringRequest(
                    com.android.volley.Request.Method.POST,
                    getPureeUrl(),
                    jsonArray.toString(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // 通信成功
                            result.success();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // 通信失敗
                            if (error != null) {
                                // Log.d rejects a null message, so an empty string takes its
                                // place.
                                Log.d("LogServerOutput", error.getMessage() == null ? "" : error.getMessage());
                            }

                            // Failing the result lets Puree keep the batch and retry it, up to the
                            // configured count.
                            result.fail();
                        }
                    }
            ));
        } catch (Exception e) {
            // Errors while building or queueing the request, such as from the native URL lookup,
            // are reported as a failed batch, so retry still applies.
            e.printStackTrace();
            result.fail();
        }
    }

    @Override
    public String type() {
        // Name that identifies this output to Puree.
        return TYPE;
    }
}
