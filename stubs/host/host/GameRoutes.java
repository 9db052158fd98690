/*
 * Server stand-in: the game's routes (any host, e.g. https://game-cn-dev.example/game/...), for the
 * URLs the engine hands the game's helpers. Every answer is computed from the request.
 *   /game/api/...        answers {"path":..., "received": the posted JSON}, gzipped when asked
 *   /game/status/CODE    answers with that HTTP status
 *   /game/image/NAME     a 4x4 image of a colour taken from NAME, PNG or JPEG after its extension
 *   /game/file/NAME      the text "contents of NAME"
 *   /game/log            takes a JSON array of logs and answers {"accepted": its length}
 */
package host;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import host.StubServer.Reply;

class GameRoutes {
    static void install() {
        StubServer.route("/game/api/", r -> {
            Object received = r.body.trim().startsWith("[") ? new JSONArray(r.body) : r.json();
            byte[] body = new JSONObject().put("path", r.path).put("received", received).toString()
                    .getBytes(StandardCharsets.UTF_8);
            String accept = r.header("Accept-Encoding");
            if (accept == null || !accept.contains("gzip")) {
                return new Reply(200, "application/json; charset=utf-8", body);
            }
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                out.write(body);
            }
            return new Reply(200, "application/json; charset=utf-8", zipped.toByteArray())
                    .header("Content-Encoding", "gzip");
        });
        StubServer.route("/game/status/", r -> {
            int status = Integer.parseInt(r.path.substring(r.path.lastIndexOf('/') + 1));
            return Reply.text(status, "status " + status);
        });
        StubServer.route("/game/image/", r -> {
            String name = r.path.substring(r.path.lastIndexOf('/') + 1);
            String format = name.endsWith(".png") ? "png" : "jpeg";
            BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 16; i++) {
                image.setRGB(i % 4, i / 4, name.hashCode() & 0xffffff);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, format, out);
            return new Reply(200, "image/" + format, out.toByteArray());
        });
        StubServer.route("/game/file/", r -> Reply.text(200,
                "contents of " + r.path.substring("/game/file/".length())));
        StubServer.route("/game/log", r -> Reply.json(200,
                new JSONObject().put("accepted", new JSONArray(r.body).length())));
    }
}
