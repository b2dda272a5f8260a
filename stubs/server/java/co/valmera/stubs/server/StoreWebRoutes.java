// Part of the stand-in for the app's backend (see StubServer): the store's web pages, which the
// app's store web view shows. A course's page (GET /store/web/courses/<id>) shows the course as the
// store holds it; its script asks the app through the web view's bridge ("mobile") to open the
// course's details (and, to a tutor, its edit, for a course its tutors edit), to pay its price, to share a picture of it, to keep the buyer's state, to play
// its videos, to open its tests, other pages, going live (to a tutor) and what is kept offline, and to close,
// and shows the app's answers (onMobileUpdate, fetchDefaultState, onOfflineDownloadListUpdate,
// onMobileBackPressed).
package co.valmera.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class StoreWebRoutes {
    private static final Pattern COURSE_PAGE = Pattern.compile("/store/web/courses/(\\d+)");
    private final StubServer server;
    private final Gson gson = new Gson();

    StoreWebRoutes(StubServer server) {
        this.server = server;
        server.seed("seed-store-web.json");
    }

    void servePage(HttpExchange exchange) throws IOException {
        Matcher page = COURSE_PAGE.matcher(exchange.getRequestURI().getPath());
        JsonObject course = null;
        synchronized (server) {
            for (JsonElement element : server.store().getAsJsonArray("storeCatalog")) {
                if (page.matches() && element.getAsJsonObject().get("id").getAsString().equals(page.group(1))) {
                    course = element.getAsJsonObject().deepCopy();
                }
            }
            if (course != null) {
                // going live, and its edit for a course its tutors edit, to a tutor (the hash in the page's address names the user)
                String hash = StubServer.query(exchange.getRequestURI().getRawQuery()).get("hash");
                JsonObject viewer = PeerChallengePage.find(server.store().get("users"), "hash", hash);
                boolean tutor = viewer != null && viewer.get("type").getAsInt() == 1;
                course.addProperty("more", more(course.get("id").getAsInt(), tutor));
                course.addProperty("editable", tutor && server.store().getAsJsonObject("courseOverviews").has(page.group(1)));
            }
        }
        StubServer.html(exchange, course == null ? 404 : 200, course == null ? "<html><body>No such page</body></html>" : page(course));
    }

    /** A link to one of the app's screens, as the bridge reads it. */
    private String deeplink(String screen, String paramOne, String paramTwo) {
        JsonObject link = new JsonObject();
        link.addProperty("screen", screen);
        link.addProperty("paramOne", paramOne);
        link.addProperty("paramTwo", paramTwo);
        return gson.toJson(gson.toJson(link));
    }

    private String page(JsonObject course) {
        int id = course.get("id").getAsInt();
        int price = course.get("price").getAsInt() - (course.has("discount") ? course.get("discount").getAsInt() : 0);
        JsonObject payment = new JsonObject();
        payment.addProperty("courseId", id);
        StringBuilder states = new StringBuilder("<option value=''>State</option>");
        if (course.has("states") && course.get("states").isJsonArray()) {
            for (JsonElement state : course.getAsJsonArray("states")) {
                states.append("<option value='").append(escape(StubServer.string(state.getAsJsonObject(), "key")))
                        .append("'>").append(escape(StubServer.string(state.getAsJsonObject(), "name"))).append("</option>");
            }
        }
        return "<!DOCTYPE html><html><head><meta name='viewport' content='width=device-width'><title>"
                + escape(course.get("name").getAsString()) + "</title></head><body>\n"
                + "<h1>" + escape(course.get("name").getAsString()) + "</h1>\n"
                + "<p>Price: " + price + "</p>\n"
                + "<select id='state' onchange=\"mobile.performAction('SELECT_DEFAULT_STATE', JSON.stringify({paramOne: this.value}))\">"
                + states + "</select>\n"
                + "<button onclick='mobile.onDeeplinkExecuted(" + deeplink("COURSE_DETAILS", String.valueOf(id), null) + ")'>Details</button>\n"
                + "<button onclick='mobile.performAction(\"BUY_NOW_CLICKED\"); mobile.onDeeplinkExecuted("
                + deeplink("UTIL_PAYMENTS", String.valueOf(price * 100), gson.toJson(payment)) + ")'>Buy now</button>\n"
                + "<button onclick='share()'>Share</button>\n"
                + course.get("more").getAsString()
                + (course.get("editable").getAsBoolean()
                ? "<button onclick='mobile.onDeeplinkExecuted(" + deeplink("COURSE_EDIT", String.valueOf(id), null) + ")'>Edit course</button>\n" : "")
                + "<p id='status'></p>\n"
                + "<script>\n"
                + "function onMobileUpdate(json) { var r = JSON.parse(json);"
                + " document.getElementById('status').textContent = r.status == 'SUCCESS' ? 'Paid' : 'Payment not made'; }\n"
                + "function fetchDefaultState(json) { document.getElementById('state').value = JSON.parse(json).stateSelected || ''; }\n"
                + "function share() { var c = document.createElement('canvas'); c.width = 320; c.height = 120;"
                + " var g = c.getContext('2d'); g.fillStyle = '#ffffff'; g.fillRect(0, 0, 320, 120); g.fillStyle = '#000000';"
                + " g.fillText(document.title, 16, 60); mobile.onDeeplinkExecuted(JSON.stringify({screen: 'UTIL_SHARE_IMAGE_BASE64',"
                + " paramOne: c.toDataURL('image/png').split(',')[1], paramTwo: document.title + ' ' + location.href})); }\n"
                + "function onOfflineDownloadListUpdate(json) { document.getElementById('status').textContent ="
                + " JSON.parse(json).offlineDownloadedItemList.length + ' kept offline'; }\n"
                + "function onMobileBackPressed() { mobile.performAction('ACTION_CLOSE'); }\n"
                + "mobile.performAction('ACTION_WEB_BACK_EVENT_ADDED');\n"
                + "mobile.performAction('FETCH_DEFAULT_STATE');\n"
                + "</script></body></html>\n";
    }

    /** A button handing the bridge an action with its data (JSON, as the bridge reads it). */
    private String button(String action, Object data, String label) {
        return "<button onclick='mobile.performAction(\"" + action + "\", "
                + gson.toJson(data instanceof String ? data : gson.toJson(data)) + ")'>" + escape(label) + "</button>\n";
    }

    /**
     * The course's videos to play, keep offline or remove, and tests (their stats, attempt and
     * reattempt, a subjective one's answer sheets), the store's other
     * courses' pages, going live (to a tutor), what is kept offline and its free PDFs to download; called
     * holding the server.
     */
    private String more(int id, boolean tutor) {
        StringBuilder html = new StringBuilder();
        for (JsonElement element : server.store().getAsJsonArray("playerVideos")) {
            JsonObject video = element.getAsJsonObject();
            if (video.get("courseId").getAsInt() == id) {
                JsonObject item = new JsonObject();
                item.addProperty("id", video.get("id").getAsInt());
                item.addProperty("courseId", id);
                item.addProperty("name", video.get("name").getAsString());
                item.addProperty("url", server.url() + "media/" + video.get("id").getAsInt() + "/master.m3u8");
                // a free preview: played for its sampling duration only
                item.add("isSamplingEnabled", video.get("isSamplingEnabled"));
                item.add("samplingDuration", video.get("samplingDuration"));
                html.append(button("ACTION_PLAY_VIDEO", item, "Play " + item.get("name").getAsString()))
                        .append(button("ACTION_DOWNLOAD_VIDEO_OFFLINE", item, "Keep offline"))
                        .append(button("ACTION_REMOVE_VIDEO_OFFLINE", item, "Remove offline"));
            }
        }
        for (JsonElement link : server.store().getAsJsonArray("storeWebTests")) {
            for (JsonElement element : server.store().getAsJsonArray("tests")) {
                JsonObject test = element.getAsJsonObject();
                if (link.getAsJsonObject().get("courseId").getAsInt() == id
                        && test.get("batchTestId").equals(link.getAsJsonObject().get("batchTestId"))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", test.get("batchTestId").getAsInt());
                    item.addProperty("testId", test.get("testId").getAsInt());
                    item.addProperty("name", test.get("testName").getAsString());
                    item.addProperty("isTestNative", test.get("isNative").getAsInt());
                    item.addProperty("numberOfAttemptsRemaining", test.get("numberOfAttempts").getAsInt());
                    html.append(button("ACTION_SHOW_TEST_STATS", item, "Results"))
                            .append(button("ACTION_TEST_ATTEMPT", item, "Attempt"))
                            .append(button("ACTION_TEST_REATTEMPT", item, "Reattempt"));
                }
            }
        }
        for (JsonElement element : server.store().getAsJsonArray("storeCatalog")) {
            if (element.getAsJsonObject().get("id").getAsInt() != id) {
                JsonObject link = new JsonObject();
                link.addProperty("screen", "OPEN_WEBVIEW");
                link.addProperty("paramOne", server.url() + "store/web/courses/" + element.getAsJsonObject().get("id").getAsInt());
                html.append(button("OPEN_WEBVIEW", link, element.getAsJsonObject().get("name").getAsString()));
            }
        }
        // its subjective tests, whose answer sheets (at most "files" of them) the student hands in
        for (JsonElement element : server.store().getAsJsonArray("storeAnswerSheets")) {
            JsonObject test = element.getAsJsonObject();
            if (test.get("courseId").getAsInt() == id) {
                JsonObject details = new JsonObject();
                for (String key : new String[]{"testId", "studentTestId", "contentId"}) {
                    details.add(key, test.get(key));
                }
                html.append("<button onclick='mobile.onDeeplinkExecuted(" + deeplink("SCREEN_UPLOAD_ANSWER_SHEET",
                        gson.toJson(details), test.get("files").getAsString()) + ")'>Hand in answer sheets</button>\n");
            }
        }
        JsonObject live = new JsonObject();
        live.addProperty("screen", "OPEN_GO_LIVE");
        live.addProperty("paramOne", String.valueOf(id));
        live.addProperty("paramTwo", "3"); // a live class for the course (of the multiple-course type)
        html.append(tutor ? button("OPEN_GO_LIVE", live, "Go live") : "")
                .append(button("ACTION_GET_OFFLINE_DOWNLOAD_LIST", String.valueOf(id), "Kept offline"));
        // the course's free PDFs, each by a link whose key lets it be fetched (as the contents list gives it)
        for (JsonElement element : server.store().getAsJsonArray("storeContents")) {
            JsonObject file = element.getAsJsonObject();
            if (file.get("courseId").getAsInt() == id && file.has("isFree") && file.get("isFree").getAsBoolean()
                    && String.valueOf(StubServer.string(file, "format")).endsWith("pdf")) {
                String key = java.util.UUID.randomUUID().toString();
                server.store().getAsJsonObject("storeFileKeys").add(key, file.get("id"));
                JsonObject item = new JsonObject();
                item.add("id", file.get("id"));
                item.add("name", file.get("name"));
                item.addProperty("format", "pdf");
                item.addProperty("url", server.url() + "api/store/files/" + file.get("id").getAsInt() + "?key=" + key);
                html.append(button("ACTION_DOWNLOAD_FILE", item, "Download " + item.get("name").getAsString()));
            }
        }
        return html.toString();
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
    }
}
