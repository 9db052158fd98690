/*
 * Builds the chat view from two lists: fetched, which each server reply replaces, and pending, the
 * user's messages the server has not yet accepted. Every change goes through show, which rebuilds
 * rows from both lists and refreshes the list view. Polling runs on a Timer between onResume and
 * onPause. Every request goes through request with a shared tag, so onPause can cancel those still
 * queued.
 */
package com.sydelix.lcm.customerserviceprovider.views;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.sydelix.lcm.LCMApplication;
import com.sydelix.lcm.customerserviceprovider.CSLog;
import com.sydelix.lcm.customerserviceprovider.beans.MessageBean;
import com.sydelix.lcm.customerserviceprovider.utils.Res;
import com.sydelix.lcm.net.http.LCMJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The manual tab: a chat with the service staff. While shown it fetches the last messages every 5
 * s (pulling down fetches 10 more), puts a time row before a message sent more than 10 minutes
 * after the previous one, and sends what the user types (a failed send offers a resend).
 * Server (with the access token header): GET domain/rest/cs/message/list?number=-N →
 * {"messages":[{"adminId","content","time"}]}, POST domain/rest/cs/message/send {"content"}.
 */
@SuppressLint("ValidFragment")
public class LcmCustomManualFragment extends LcmCustomeFragment {
    private static final String TAG = "LcmCustomManualFragment";
    private static final long FETCH_PERIOD = 5000;
    /**
     * Sent as the number parameter. Each pull-down adds this again, so the value goes -10, -20,
     * -30.
     */
    private static final int FETCH_NUMBER = -10;
    /**
     * Ten minutes in seconds, matching the second-based time stamps.
     */
    private static final long DELTA_TIME_IN_SECONDS = 10 * 60;

    private String domain;
    private final List<MessageBean> rows = new ArrayList<MessageBean>();
    private final List<MessageBean> fetched = new ArrayList<MessageBean>();
    /**
     * Local messages that are still sending or have failed. They are drawn after the fetched ones
     * until a send succeeds.
     */
    private final List<MessageBean> pending = new ArrayList<MessageBean>();
    private int fetchNumber = FETCH_NUMBER;
    private RequestQueue queue;
    private Timer timer;
    private ListView listView;
    private SwipeRefreshLayout swipeLayout;
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every row returned here is a ChatItem, so a recycled convertView can be cast and
            // refilled.
            ChatItem item = convertView != null ? (ChatItem) convertView : new ChatItem(getCurrentActivity());
            item.setData(rows.get(position));
            return item;
        }
    };

    public LcmCustomManualFragment(String domain) {
        this.domain = domain;
    }

    /**
     * Used when the system restores the fragment; the "domain" argument then gives the domain.
     */
    public LcmCustomManualFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // A "domain" argument wins over the constructor value; without one, the constructor's
            // domain stays.
            domain = getArguments().getString("domain", domain);
        }
        View view = inflater.inflate(Res.getLayout(getCurrentActivity(), "lcm_custom_manual"), container, false);
        queue = Volley.newRequestQueue(getCurrentActivity().getApplicationContext());
        listView = (ListView) view.findViewById(Res.getId(getCurrentActivity(), "manual_lv_content"));
        listView.setAdapter(adapter);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(Res.getId(getCurrentActivity(), "manual_swipe"));
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Widens the window by ten more messages before fetching. The spinner stops in
                // fetch's response or error handler.
                fetchNumber += FETCH_NUMBER;
                fetch();
            }
        });
        final EditText contentEditText = (EditText) view.findViewById(Res.getId(getCurrentActivity(), "manual_et_content"));
        TextView sendTv = (TextView) view.findViewById(Res.getId(getCurrentActivity(), "manual_tv_send"));
        sendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentEditText.getText().toString().trim();
                if (content.length() > 0) {
                    contentEditText.setText("");
                    // The time stamp is in seconds to match server times, and status 1 shows the
                    // message as sending.
                    send(new MessageBean(false, System.currentTimeMillis() / 1000, 0, content, 1));
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A cancelled Timer cannot be reused, so each resume creates a new one. The first fetch
        // runs at once, then every 5 s.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                fetch();
            }
        }, 0, FETCH_PERIOD);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops polling and drops queued requests, so no reply is handled for a paused screen.
        timer.cancel();
        queue.cancelAll(TAG);
    }

    private void request(String url, JSONObject body, Response.Listener<JSONObject> listener,
                         Response.ErrorListener errorListener) {
        LCMJsonObjectRequest request = new LCMJsonObjectRequest(url, body, listener, errorListener);
        // Every request carries the application's current access token, and the shared tag lets
        // onPause cancel them all together.
        request.setAccessToken(((LCMApplication) getCurrentActivity().getApplication()).getAccessToken());
        request.setTag(TAG);
        queue.add(request);
    }

    private void fetch() {
        // Uses the current fetchNumber, so after pull-downs each poll keeps asking for the widened
        // window.
        request(domain + "/rest/cs/message/list?number=" + fetchNumber, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                swipeLayout.setRefreshing(false);
                // A reply without "messages" leaves fetched unchanged and only rebuilds the rows.
                show(response.optJSONArray("messages"));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeLayout.setRefreshing(false);
                CSLog.e(TAG, "fetch: " + error);
            }
        });
    }

    private void send(final MessageBean bean) {
        // MessageBean does not override equals, so this compares identity: resending the same bean
        // does not add it twice.
        if (!pending.contains(bean)) {
            pending.add(bean);
        }
        bean.setStatus(1);
        // Redraws at once, so the message appears as sending before any reply.
        show(null);
        JSONObject body = new JSONObject();
        try {
            body.put("content", bean.getContent());
        } catch (JSONException e) {
            CSLog.e(TAG, e.toString());
        }
        request(domain + "/rest/cs/message/send", body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The server copy arrives with the next fetch, so the local one is dropped and a
                // fetch starts right away.
                pending.remove(bean);
                fetch();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Status 2 plus a listener lets the row offer a resend, which calls send again on
                // this same bean.
                bean.setStatus(2);
                bean.setOnResendClickedListener(new MessageBean.OnResendClickedListener() {
                    @Override
                    public void onResendClicked() {
                        send(bean);
                    }
                });
                show(null);
            }
        });
    }

    private void show(JSONArray messages) {
        if (messages != null) {
            // A reply replaces the whole fetched list; a null argument only redraws from the lists
            // already held.
            fetched.clear();
            for (int i = 0; i < messages.length(); i++) {
                JSONObject m = messages.optJSONObject(i);
                fetched.add(new MessageBean(false, m.optLong("time"), m.optLong("adminId"), m.optString("content"), 0));
            }
        }
        rows.clear();
        long last = 0;
        List<MessageBean> all = new ArrayList<MessageBean>(fetched);
        all.addAll(pending);
        for (MessageBean bean : all) {
            // Since last starts at 0, any first message stamped above 600 gets a time row.
            // Example: times 1000, 1300 and 2000 give time(1000), 1000, 1300, time(2000), 2000,
            // because 2000 - 1300 = 700 > 600.
            if (bean.getTimeStamp() - last > DELTA_TIME_IN_SECONDS) {
                rows.add(new MessageBean(true, bean.getTimeStamp(), 0, null, 0));
            }
            last = bean.getTimeStamp();
            rows.add(bean);
        }
        adapter.notifyDataSetChanged();
        // Scrolls to the last row so the newest message is visible.
        listView.setSelection(rows.size() - 1);
    }
}
