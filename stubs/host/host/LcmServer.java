/*
 * Server stand-in: the LCM server's routes (the HostConfig hosts, https://lcm-*.example). Each takes
 * the access token from the header LCMJsonObjectRequest names; state is kept in memory.
 */
package host;

import com.sydelix.lcm.net.http.LCMJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import host.StubServer.Reply;
import host.StubServer.Request;

class LcmServer {

    /** The tracks received, in order. */
    static final List<JSONObject> tracks = new CopyOnWriteArrayList<>();

    static void install() {
        StubServer.route("/bank/order/track", LcmServer::track);
    }

    /** Keeps the body's "tracks" of a client that holds an access token; answers how many. */
    static Reply track(Request request) throws Exception {
        if (request.header(LCMJsonObjectRequest.ACCESS_TOKEN_HEADER) == null) {
            return Reply.json(401, new JSONObject().put("message", "no access token"));
        }
        JSONArray list = request.json().optJSONArray("tracks");
        if (list == null) {
            return Reply.json(400, new JSONObject().put("message", "no tracks"));
        }
        for (int i = 0; i < list.length(); i++) {
            tracks.add(list.getJSONObject(i));
        }
        return Reply.json(200, new JSONObject().put("count", list.length()));
    }
}
