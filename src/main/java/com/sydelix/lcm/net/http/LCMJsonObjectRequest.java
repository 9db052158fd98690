package com.sydelix.lcm.net.http;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A JSON request that carries the access token VolleyManager.onRunHttp gives it.
 */
public class LCMJsonObjectRequest extends JsonObjectRequest {

    /**
     * The one name of the access token header; the servers read the same.
     */
    public static final String ACCESS_TOKEN_HEADER = "X-Access-Token";

    private String mAccessToken;

    public LCMJsonObjectRequest(int method, String url, JSONObject jsonRequest,
                                Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    /**
     * GET when jsonRequest is null, else POST.
     */
    public LCMJsonObjectRequest(String url, JSONObject jsonRequest,
                                Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
        if (mAccessToken != null) {
            headers.put(ACCESS_TOKEN_HEADER, mAccessToken);
        }
        return headers;
    }
}
