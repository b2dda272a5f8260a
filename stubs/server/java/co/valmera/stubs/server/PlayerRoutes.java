// Part of the stand-in for the app's backend (see StubServer): the online player's videos. Their
// HLS master playlists are served as text under /media/, a DRM video's manifest and licence
// addresses under the API, and the watch reports the player sends are kept.
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PlayerRoutes implements StubServer.Routes {
    private static final Pattern DRM = Pattern.compile("videos/(\\d+)/drm");
    private static final Pattern PLAYLIST = Pattern.compile("/media/(\\d+)/master\\.m3u8");
    private static final Pattern LIVE_PLAYLIST = Pattern.compile("/media/live/([^/]+)\\.m3u8");

    private final StubServer server;

    PlayerRoutes(StubServer server) {
        this.server = server;
        server.seed("seed-player.json");
    }

    @Override
    public JsonElement route(StubServer.Call call) throws StubServer.ApiError {
        Matcher drm = DRM.matcher(call.path);
        if (call.method.equals("GET") && drm.matches()) {
            call.user();
            JsonObject video = video(Integer.parseInt(drm.group(1)));
            if (video == null || !video.get("drm").getAsBoolean()) {
                throw new StubServer.ApiError(404, "No protected video " + drm.group(1));
            }
            JsonObject urls = new JsonObject();
            urls.addProperty("manifestUrl", server.url() + "media/" + drm.group(1) + "/manifest.mpd");
            urls.addProperty("licenseUrl", server.url() + "api/videos/" + drm.group(1) + "/license");
            return urls;
        } else if (call.is("POST", "courses/subscriber-data")) {
            JsonObject user = call.user();
            JsonObject video = video(call.body.get("contentId").getAsInt());
            if (video == null || video.get("courseId").getAsInt() != call.body.get("courseId").getAsInt()) {
                throw new StubServer.ApiError(404, "No such video in the course");
            }
            JsonObject record = call.body.deepCopy();
            record.addProperty("userId", user.get("id").getAsInt());
            server.store().getAsJsonArray("subscriberData").add(record);
            return StubServer.message("Saved");
        } else if (call.is("GET", "ip")) {
            // The server listens on localhost only, so every caller is the loopback address.
            JsonObject ip = new JsonObject();
            ip.addProperty("ip", "127.0.0.1");
            return ip;
        }
        return null;
    }

    private JsonObject video(int id) {
        for (JsonElement element : server.store().getAsJsonArray("playerVideos")) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * A video's HLS master playlist: one variant stream per rendition; a live class that has not
     * ended streams in 720p; 404 for another path.
     */
    void serveMedia(HttpExchange exchange) throws IOException {
        Matcher playlist = PLAYLIST.matcher(exchange.getRequestURI().getPath());
        Matcher live = LIVE_PLAYLIST.matcher(exchange.getRequestURI().getPath());
        JsonObject video = null;
        synchronized (server) {
            if (playlist.matches()) {
                video = video(Integer.parseInt(playlist.group(1)));
            } else if (live.matches()) {
                for (JsonElement session : server.store().getAsJsonArray("liveSessions")) {
                    if (session.getAsJsonObject().get("liveSessionId").getAsString().equals(live.group(1))
                            && !"ended".equals(StubServer.string(session.getAsJsonObject(), "status"))) {
                        video = new JsonObject();
                        JsonArray variants = new JsonArray();
                        JsonArray hd = new JsonArray();
                        hd.add(1280);
                        hd.add(720);
                        variants.add(hd);
                        video.add("variants", variants);
                    }
                }
            }
        }
        StringBuilder text = new StringBuilder();
        if (video != null) {
            text.append("#EXTM3U\n");
            for (JsonElement variant : video.getAsJsonArray("variants")) {
                JsonArray size = variant.getAsJsonArray();
                int height = size.get(1).getAsInt();
                text.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(height * 4000)
                        .append(",RESOLUTION=").append(size.get(0).getAsInt()).append('x').append(height).append('\n')
                        .append(height).append("p.m3u8\n");
            }
        }
        byte[] body = text.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.apple.mpegurl");
        exchange.sendResponseHeaders(video == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
