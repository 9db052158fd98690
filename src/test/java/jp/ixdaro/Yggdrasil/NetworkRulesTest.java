/*
 * Covers the error paths of NetworkHelper and the filters of IOHelper. Most tests use the stub
 * game server; answerOnce instead opens a one-shot socket on the loopback address that sends raw
 * HTTP text, so chunked bodies and cut-off transfers can be produced. Each test launches BULL
 * first and works in its files directory.
 */
package jp.ixdaro.Yggdrasil;

import static jp.ixdaro.Yggdrasil.JobsTest.GAME;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import host.Engine;
import host.Launch;

/** The rules and error paths of NetworkHelper and IOHelper. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetworkRulesTest {
    private String dir;

    @Before
    public void launch() {
        Engine.reset();
        dir = Launch.bull().getFilesDir().getPath();
    }

    @Test
    public void failedPostsReportTheErrorOrUnknownError() {
        // A 503 from the stub is reported as "Unknown Error."; an unreachable host passes the
        // exception's text, which names UnknownHostException.
        NetworkHelper.postJson(GAME + "status/503", "{}");
        assertEquals("Unknown Error.", Engine.await("NetworkHelper.callbackFailedConnection", 10000).arg(0));
        NetworkHelper.postJson("https://no-such-host.invalid/x", "{}");
        assertEquals(true, ((String) Engine.await("NetworkHelper.callbackFailedConnection", 10000).arg(0))
                .contains("UnknownHostException"));
    }

    @Test
    public void imagesKeepTheUrlsFormatAndFailuresReportFalse() throws Exception {
        // The target ends in .png but the URL is a .jpg; the first two saved bytes must equal a
        // fixed pair, so the data is kept as served.
        NetworkHelper.downloadImage(GAME + "image/b.jpg", dir + "/b.png");
        assertEquals(true, Engine.await("NetworkHelper.callbackDownloadImage", 10000).arg(0));
        byte[] saved = Files.readAllBytes(new File(dir + "/b.png").toPath());
        assertArrayEquals(new byte[] {(byte) 0xff, (byte) 0xd8}, new byte[] {saved[0], saved[1]});
        // A missing image reports false to the same callback.
        NetworkHelper.downloadImage(GAME + "missing/c.png", dir + "/c.png");
        assertEquals(false, Engine.await("NetworkHelper.callbackDownloadImage", 10000).arg(0));
    }

    @Test
    public void existingFilesAreKeptAndFailedReadsGiveNull() throws Exception {
        // saveContentAs and downloadImageSync both leave an existing file alone, so old survives
        // two later writes.
        NetworkHelper.saveContentAs("old".getBytes(), dir + "/kept.txt");
        NetworkHelper.saveContentAs("new".getBytes(), dir + "/kept.txt");
        NetworkHelper.downloadImageSync(GAME + "file/kept.txt", dir + "/kept.txt");
        assertEquals("old", JobsTest.read(dir + "/kept.txt"));
        // A 404 makes getContentsFromURL return null.
        assertNull(NetworkHelper.getContentsFromURL(GAME + "status/404"));
    }

    /** Answers one request on this machine with the raw HTTP text given; returns its URL. */
    private static String answerOnce(String answer) throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 1 suits the single connection;
        // the socket is bound before the thread starts, so the URL works as soon as this returns.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // try-with-resources closes the client and the server after the one exchange.
            try (ServerSocket s = server; Socket c = s.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(c.getInputStream()));
                // Request lines are read up to the blank line that ends the headers; any body is
                // left unread.
                for (String line; (line = request.readLine()) != null && !line.isEmpty(); ) {
                }
                // ISO-8859-1 writes each char as one byte, so the raw HTTP text goes out
                // unchanged.
                c.getOutputStream().write(answer.getBytes(StandardCharsets.ISO_8859_1));
            } catch (IOException e) {
            }
        }).start();
        // The path is fixed as /b.png; the server answers whatever path is asked.
        return "http://127.0.0.1:" + server.getLocalPort() + "/b.png";
    }

    @Test
    public void bodiesWithoutALengthAreReadAndCutDownloadsAreFetchedAgain() throws Exception {
        // Chunked replies carry no Content-Length: this one sends a 5-byte chunk and then the end
        // chunk, so the read must give hello.
        String chunked = "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n";
        assertEquals("hello", new String(NetworkHelper.getContentsFromURL(answerOnce(chunked + "5\r\nhello\r\n0\r\n\r\n"))));
        // This reply announces a chunk of hex 64, 100 bytes, but sends 9 and closes; the next
        // download to the same path must still replace it, unlike the kept file above.
        NetworkHelper.downloadImageSync(answerOnce(chunked + "64\r\ncut short"), dir + "/cut.png");
        NetworkHelper.downloadImageSync(GAME + "file/cut.png", dir + "/cut.png");
        assertEquals("contents of cut.png", JobsTest.read(dir + "/cut.png"));
    }

    @Test
    public void networkStatusFollowsTheActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network gives status 2, and no active network gives 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(2, NetworkHelper.getNetworkStatus());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, NetworkHelper.getNetworkStatus());
    }

    @Test
    public void filesFilterByExtensionAndMissingPathsGiveNothing() {
        IOHelper.createDirectory(dir + "/f");
        // The extension filter ignores case, so a.TXT matches .txt and b.png does not.
        IOHelper.copyFile("assets/data/sample.txt", dir + "/f/a.TXT");
        IOHelper.copyFile("assets/data/sample.txt", dir + "/f/b.png");
        assertArrayEquals(new String[] {dir + "/f/a.TXT"}, IOHelper.getFilesIn(dir + "/f", ".txt"));
        // No asset under data ends in .png, so the array is empty.
        assertArrayEquals(new String[0], IOHelper.getFilesInAssets("data", ".png"));
        // A missing folder gives an empty array, not null.
        assertArrayEquals(new String[0], IOHelper.getFilesIn(dir + "/none"));
        // Neither copy from a missing file or asset throws, and the missing file leaves no c.txt.
        IOHelper.copyFile(dir + "/none.txt", dir + "/f/c.txt");
        IOHelper.copyFile("assets/none.txt", dir + "/f/d.txt");
        assertFalse(new File(dir + "/f/c.txt").exists());
    }
}
