/*
 * Downloads the FAQ JSON with Volley and flattens it into an ordered map from category name to
 * question/answer pairs. The result or the Volley error goes to the caller's listener. The one
 * shared instance keeps one request queue, created on the first call and reused by every later
 * one.
 */
package com.sydelix.lcm.customerserviceprovider.views;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Fetches the FAQ: {"categories":[{"name":..., "faqs":[{"question":..., "answer":...}]}]} becomes
 * category → [{"question", "answer"}], in the server's order.
 */
public class FaqBusiness {

    public interface OnResponseListener {
        void onSuccess(HashMap<String, List<HashMap<String, String>>> faqInfo);

        void onFail(VolleyError error);
    }

    private static FaqBusiness instance;

    private RequestQueue queue;

    public static synchronized FaqBusiness getInstance() {
        if (instance == null) {
            instance = new FaqBusiness();
        }
        return instance;
    }

    public void updateData(Context context, String url, final OnResponseListener listener) {
        if (queue == null) {
            // Built from the application context, so the queue does not keep the calling activity
            // alive.
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        queue.add(new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // LinkedHashMap keeps categories in the server's order. A repeated category name
                // replaces the earlier list but keeps that name's first position.
                HashMap<String, List<HashMap<String, String>>> faqInfo = new LinkedHashMap<String, List<HashMap<String, String>>>();
                JSONArray categories = response.optJSONArray("categories");
                // A missing "categories" array yields an empty map, which still goes to onSuccess.
                // A missing "faqs" array gives that category an empty list.
                for (int i = 0; categories != null && i < categories.length(); i++) {
                    JSONObject category = categories.optJSONObject(i);
                    JSONArray faqs = category.optJSONArray("faqs");
                    List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
                    for (int j = 0; faqs != null && j < faqs.length(); j++) {
                        HashMap<String, String> item = new HashMap<String, String>();
                        // optString turns a missing question or answer into an empty string
                        // instead of failing.
                        item.put("question", faqs.optJSONObject(j).optString("question"));
                        item.put("answer", faqs.optJSONObject(j).optString("answer"));
                        items.add(item);
                    }
                    faqInfo.put(category.optString("name"), items);
                }
                listener.onSuccess(faqInfo);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onFail(error);
            }
        }));
    }
}
