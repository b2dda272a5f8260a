// Part of the stand-in for the app's backend (see StubServer): the store's web pages, which the
// app's store web view shows. A course's page (GET /store/web/courses/<id>) shows the course as the
// store holds it; its script asks the app through the web view's bridge ("mobile") to open the
// course's details, to pay its price, to share a picture of it, to keep the buyer's state and to
// close, and shows the app's answers (onMobileUpdate, fetchDefaultState, onMobileBackPressed).
package co.valmera.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class StoreWebRoutes {
    private static final Pattern COURSE_PAGE = Pattern.compile("/store/web/courses/(\\d+)");
    private final StubServer server;
    private final Gson gson = new Gson();

    StoreWebRoutes(StubServer server) {
        this.server = server;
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
        }
        byte[] body = (course == null ? "<html><body>No such page</body></html>" : page(course))
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(course == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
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
                + "<p id='status'></p>\n"
                + "<script>\n"
                + "function onMobileUpdate(json) { var r = JSON.parse(json);"
                + " document.getElementById('status').textContent = r.status == 'SUCCESS' ? 'Paid' : 'Payment not made'; }\n"
                + "function fetchDefaultState(json) { document.getElementById('state').value = JSON.parse(json).stateSelected || ''; }\n"
                + "function share() { var c = document.createElement('canvas'); c.width = 320; c.height = 120;"
                + " var g = c.getContext('2d'); g.fillStyle = '#ffffff'; g.fillRect(0, 0, 320, 120); g.fillStyle = '#000000';"
                + " g.fillText(document.title, 16, 60); mobile.onDeeplinkExecuted(JSON.stringify({screen: 'UTIL_SHARE_IMAGE_BASE64',"
                + " paramOne: c.toDataURL('image/png').split(',')[1], paramTwo: document.title + ' ' + location.href})); }\n"
                + "function onMobileBackPressed() { mobile.performAction('ACTION_CLOSE'); }\n"
                + "mobile.performAction('ACTION_WEB_BACK_EVENT_ADDED');\n"
                + "mobile.performAction('FETCH_DEFAULT_STATE');\n"
                + "</script></body></html>\n";
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
    }
}
