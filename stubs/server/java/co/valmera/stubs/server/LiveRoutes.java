// The stand-in server's live-class endpoints: the tutor's courses a live class can be held for
// (seed-live.json).
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

class LiveRoutes implements StubServer.Routes {
    private final StubServer server;

    LiveRoutes(StubServer server) {
        this.server = server;
        server.seed("seed-live.json");
    }

    @Override
    public JsonElement route(StubServer.Call call) throws StubServer.ApiError {
        if (call.is("GET", "live/courses")) {
            JsonObject user = call.user();
            if (user.get("type").getAsInt() != 1) {
                throw new StubServer.ApiError(403, "Only tutors can hold live classes");
            }
            return courses(user, call.query.get("search"), call.query.getOrDefault("selected", ""),
                    Integer.parseInt(call.query.getOrDefault("page", "1")),
                    Integer.parseInt(call.query.getOrDefault("pageSize", "10")));
        }
        return null;
    }

    /**
     * The tutor's courses whose name has the search text, a page at a time: the selected ones
     * first (in the order given), marked, then the others.
     */
    private JsonElement courses(JsonObject user, String search, String selected, int page, int pageSize) {
        List<String> selectedIds = Arrays.asList(selected.split(","));
        JsonArray matching = new JsonArray();
        for (String id : selectedIds) {
            for (JsonElement course : server.store().getAsJsonArray("liveCourses")) {
                if (course.getAsJsonObject().get("courseId").getAsString().equals(id) && matches(course, user, search)) {
                    matching.add(withSelection(course, 1));
                }
            }
        }
        for (JsonElement course : server.store().getAsJsonArray("liveCourses")) {
            if (!selectedIds.contains(course.getAsJsonObject().get("courseId").getAsString()) && matches(course, user, search)) {
                matching.add(withSelection(course, 0));
            }
        }
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * pageSize; i < Math.min(matching.size(), page * pageSize); i++) {
            items.add(matching.get(i));
        }
        JsonObject model = StubServer.wrap("liveCourseListModel", items);
        model.addProperty("hasMore", page * pageSize < matching.size());
        return model;
    }

    private static boolean matches(JsonElement course, JsonObject user, String search) {
        JsonObject object = course.getAsJsonObject();
        return object.get("tutorId").equals(user.get("id")) && (search == null || object.get("name").getAsString()
                .toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT)));
    }

    private static JsonObject withSelection(JsonElement course, int selected) {
        JsonObject copy = course.getAsJsonObject().deepCopy();
        copy.remove("tutorId");
        copy.addProperty("isSelected", selected);
        return copy;
    }
}
