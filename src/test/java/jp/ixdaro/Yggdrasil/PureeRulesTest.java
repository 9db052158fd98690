/*
 * Sends LogServer records through Puree and counts the posts the stub server records by path. With
 * the names sorted, logsGoTenARequest runs before the retry test.
 */
package jp.ixdaro.Yggdrasil;

import static jp.ixdaro.Yggdrasil.JobsTest.GAME;
import static org.junit.Assert.assertEquals;

import com.cookpad.puree.Puree;

import org.json.JSONArray;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import host.Engine;
import host.Launch;
import host.StubServer;
import jp.ixdaro.Yggdrasil.puree.LogServer;

/**
 * LogServerOutput's settings: 10 logs a request, a flush each second, 3 retries. Puree keeps its
 * first output for the whole class, so each test waits until its last response has been handled.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PureeRulesTest {

    /**
     * Sends n logs whose msg values run m0, m1 and so on.
     */
    private static void send(int n) {
        for (int i = 0; i < n; i++) {
            Puree.send(new LogServer("7", "android", "1.0", "1", "1.0", "Pixel", "15", "2026-12-17", "dev", "m" + i, ""));
        }
    }

    /**
     * Polls every 50 ms and rebuilds the list each round, returning once atLeast matching posts
     * exist or ms has passed.
     */
    private static List<StubServer.Request> posts(String path, int atLeast, long ms) {
        List<StubServer.Request> found = new ArrayList<>();
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end && found.size() < atLeast; ) {
            Engine.idle(50);
            found.clear();
            for (StubServer.Request r : StubServer.requests()) {
                if (r.path.equals(path)) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    @Test
    public void logsGoTenARequest() throws Exception {
        Engine.give("LogServerOutput.getPureeUrl", GAME + "log");
        Launch.bull();
        int before = posts("/game/log", 0, 0).size();
        send(12);
        // 12 logs make two posts: the first holds 10, the second the last 2, so m11 is the second
        // record of the second post.
        List<StubServer.Request> posts = posts("/game/log", before + 2, 10000);
        assertEquals(10, new JSONArray(posts.get(before).body).length());
        assertEquals("m11", new JSONArray(posts.get(before + 1).body).getJSONObject(1).getString("msg"));
        // No third post comes in the next 1.5 seconds, so the two leftovers went out with the
        // flush.
        assertEquals(before + 2, posts("/game/log", before + 3, 1500).size());
    }

    @Test
    public void aFailedPostIsRetriedThreeTimesThenDropped() {
        Engine.give("LogServerOutput.getPureeUrl", GAME + "status/500");
        Launch.bull();
        send(1);
        // One send plus 3 retries make 4 posts to the failing path, and none follows in the next
        // 2.5 seconds, so the log is dropped.
        assertEquals(4, posts("/game/status/500", 4, 20000).size());
        assertEquals(4, posts("/game/status/500", 5, 2500).size());
    }
}
