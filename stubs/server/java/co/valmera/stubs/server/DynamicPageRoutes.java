// The stand-in server's server-driven pages of the homes (the grow and home tabs, a dynamic
// screen): each page's rows meant for the user's type and their links (seed-dynamic.json); the
// grow page also offers the video templates the server holds, to the tutors who make videos from them.
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class DynamicPageRoutes implements StubServer.Routes {
    private final StubServer server;

    DynamicPageRoutes(StubServer server) {
        this.server = server;
        server.seed("seed-dynamic.json");
    }

    @Override
    public JsonElement route(StubServer.Call call) throws StubServer.ApiError {
        if (!call.is("GET", "home/page")) {
            return null;
        }
        JsonObject user = call.user();
        String query = call.query.get("query");
        String key = query != null && !query.isEmpty() ? query : call.query.get("screen");
        JsonElement found = key == null ? null : server.store().getAsJsonObject("dynamicPages").get(key);
        if (found == null) {
            throw new StubServer.ApiError(404, "Page not found");
        }
        JsonObject page = found.getAsJsonObject().deepCopy();
        JsonArray items = page.getAsJsonArray("items");
        // the rows meant for the user's type (those without "userTypes" are everyone's); a course's
        // store page is on this server
        for (java.util.Iterator<JsonElement> rows = items.iterator(); rows.hasNext(); ) {
            JsonObject row = rows.next().getAsJsonObject();
            JsonObject link = row.getAsJsonObject("deeplink");
            if (row.has("userTypes") && !row.getAsJsonArray("userTypes").contains(user.get("type"))) {
                rows.remove();
            } else if ("COURSE_OVERVIEW_WEBVIEW".equals(link.get("screen").getAsString())) {
                link.addProperty("paramOne", server.url() + link.get("paramOne").getAsString());
            }
        }
        if (page.has("videoTemplates") && user.get("type").getAsInt() == 1) {
            for (JsonElement element : server.store().getAsJsonArray("videoTemplates")) {
                JsonObject template = element.getAsJsonObject();
                JsonObject model = new JsonObject();
                for (String field : new String[]{"templateId", "title", "previewURL", "templateFormScreen"}) {
                    if (template.has(field)) {
                        model.add(field, template.get(field));
                    }
                }
                JsonObject item = new JsonObject();
                item.add("title", template.get("title"));
                item.add("videoTemplate", model);
                item.add("categoryType", template.get("category"));
                items.add(item);
            }
        }
        page.remove("videoTemplates");
        return StubServer.wrap("data", page);
    }
}
