// Part of the stand-in for the app's backend (see StubServer): what chats can be filtered by, the
// user's batches (type 1) or the organisation's courses, searched by name, a page at a time.
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

class ChatFilterRoutes implements StubServer.Routes {
    private final StubServer server;

    ChatFilterRoutes(StubServer server) {
        this.server = server;
        server.seed("seed-chat-filters.json");
    }

    @Override
    public JsonElement route(StubServer.Call call) throws StubServer.ApiError {
        if (!call.is("GET", "chat/filters")) {
            return null;
        }
        JsonObject user = call.user();
        boolean batches = "1".equals(call.query.get("type"));
        String query = call.query.getOrDefault("query", "").toLowerCase(Locale.ROOT);
        int page = Integer.parseInt(call.query.getOrDefault("page", "1"));
        int limit = Integer.parseInt(call.query.getOrDefault("limit", "20"));
        JsonArray matching = new JsonArray();
        for (JsonElement element : server.store().getAsJsonArray(batches ? "batches" : "courses")) {
            JsonObject item = element.getAsJsonObject();
            if ((!batches || isOwn(user, item)) && item.get("name").getAsString().toLowerCase(Locale.ROOT).contains(query)) {
                JsonObject filter = new JsonObject();
                filter.add("id", item.get(batches ? "batchId" : "id"));
                filter.add("name", item.get("name"));
                matching.add(filter);
            }
        }
        JsonArray pageItems = new JsonArray();
        for (int i = (page - 1) * limit; i >= 0 && i < Math.min(matching.size(), page * limit); i++) {
            pageItems.add(matching.get(i));
        }
        JsonObject list = new JsonObject();
        list.add(batches ? "batchesList" : "coursesList", pageItems);
        JsonObject data = new JsonObject();
        data.add(batches ? "batchData" : "courseData", list);
        return StubServer.wrap("data", data);
    }

    /**
     * A tutor's own batches, a student's batches, a parent's children's batches.
     */
    private static boolean isOwn(JsonObject user, JsonObject batch) {
        if (user.has("tutorId")) {
            return batch.get("ownerId").equals(user.get("tutorId"));
        }
        JsonArray students = batch.getAsJsonArray("students");
        if (user.has("studentId")) {
            return students.contains(user.get("studentId"));
        }
        if (user.has("children")) {
            for (JsonElement child : user.getAsJsonArray("children")) {
                if (students.contains(child)) {
                    return true;
                }
            }
        }
        return false;
    }
}
