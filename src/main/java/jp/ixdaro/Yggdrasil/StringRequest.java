/*
 * Volley request that sends a string body and returns the response body as a String, decompressing
 * it when the server answers with gzip. Its headers ask for compressed replies, and by default it
 * allows one 30-second attempt.
 */
package jp.ixdaro.Yggdrasil;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class StringRequest extends JsonRequest<String>{

    public StringRequest(int method, String url, String requestBody,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
        // A 30 s timeout with 0 retries. A caller's later setRetryPolicy replaces it, as postJson
        // does.
        setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }


    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response<String> result = null;
        try {
            String contentEncoding = response.headers.get("Content-Encoding");

            // The body counts as gzip when the header contains "gzip" anywhere, so "x-gzip" also
            // matches. A missing or empty header means a plain body.
            boolean isGzip = !TextUtils.isEmpty(contentEncoding) && contentEncoding.contains("gzip");

            if (!isGzip) {
                // Plain bodies use the charset named in Content-Type, or Volley's default when
                // none is given.
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                result = Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                GZIPInputStream gzipInputStream = new GZIPInputStream(new BufferedInputStream(new
                        ByteArrayInputStream(response.data)));
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                try {
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = gzipInputStream.read(buf)) != -1) {
                        byteArrayOutputStream.write(buf, 0, len);
                    }
                    // Decompressed bytes are decoded with the platform default charset, not the
                    // header's.
                    String jsonString = new String(byteArrayOutputStream.toByteArray());
                    result = Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
                } finally {
                    byteArrayOutputStream.close();
                    gzipInputStream.close();
                }
            }
        } catch (UnsupportedEncodingException e) {
            // Both decoding errors become a ParseError, which Volley hands to the error listener.
            result = Response.error(new ParseError(e));
        } catch (IOException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Returns a new map that holds only Accept-Encoding.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept-Encoding", "gzip, deflate");
        return headers;
    }
}
