// Part of the stand-in for the app's backend (see StubServer): the organisation's counselling
// videos, a page at a time.
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class CounsellingRoutes implements StubServer.Routes {
    private final StubServer server;

    CounsellingRoutes(StubServer server) {
        this.server = server;
        server.seed("seed-counselling.json");
    }

    @Override
    public JsonElement route(StubServer.Call call) throws StubServer.ApiError {
        if (!call.is("GET", "counselling/videos")) {
            return null;
        }
        call.user();
        int page = Integer.parseInt(call.query.getOrDefault("page", "1"));
        int limit = Integer.parseInt(call.query.getOrDefault("limit", "10"));
        if (page < 1 || limit < 1) {
            throw new StubServer.ApiError(400, "page and limit start at 1");
        }
        JsonObject counselling = server.store().getAsJsonObject("counselling");
        JsonArray all = counselling.getAsJsonArray("videos");
        JsonArray videos = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) {
            videos.add(all.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("heading", counselling.get("heading"));
        data.add("videosList", videos);
        return StubServer.wrap("data", data);
    }
}
