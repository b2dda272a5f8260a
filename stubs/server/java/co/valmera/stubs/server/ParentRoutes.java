// Part of the stand-in for the app's backend (see StubServer): a student's parents, added and
// changed from the profile.
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ParentRoutes implements StubServer.Routes {
    private static final Pattern STUDENT_PARENTS = Pattern.compile("students/(\\d+)/parents");
    private static final Pattern PARENT = Pattern.compile("parents/(\\d+)");

    private final StubServer server;

    ParentRoutes(StubServer server) {
        this.server = server;
        server.seed("seed-parents.json");
    }

    @Override
    public JsonElement route(StubServer.Call call) throws StubServer.ApiError {
        Matcher studentParents = STUDENT_PARENTS.matcher(call.path);
        Matcher parent = PARENT.matcher(call.path);
        if (call.method.equals("POST") && studentParents.matches()) {
            call.user();
            return add(Integer.parseInt(studentParents.group(1)), call.body);
        } else if (call.method.equals("PUT") && parent.matches()) {
            call.user();
            return update(Integer.parseInt(parent.group(1)), call.body);
        }
        return null;
    }

    private JsonArray parents() {
        return server.store().getAsJsonArray("parents");
    }

    private static void check(JsonObject body) throws StubServer.ApiError {
        String name = StubServer.string(body, "name");
        if (name == null || name.trim().length() < 3) {
            throw new StubServer.ApiError(400, "A name of at least 3 characters is required");
        }
        String mobile = StubServer.string(body, "mobile");
        if (mobile != null && !mobile.matches("\\d{10,13}")) {
            throw new StubServer.ApiError(400, "Invalid mobile number");
        }
        if (mobile == null && StubServer.string(body, "email") == null) {
            throw new StubServer.ApiError(400, "A mobile number or an email is required");
        }
    }

    private JsonObject add(int studentId, JsonObject body) throws StubServer.ApiError {
        boolean known = false;
        for (JsonElement student : server.store().getAsJsonArray("students")) {
            known |= student.getAsJsonObject().get("studentId").getAsInt() == studentId;
        }
        if (!known) {
            throw new StubServer.ApiError(404, "Student not found");
        }
        check(body);
        int nextId = 31;
        for (JsonElement element : parents()) {
            JsonObject existing = element.getAsJsonObject();
            nextId = Math.max(nextId, existing.get("parentId").getAsInt() + 1);
            if (existing.getAsJsonArray("studentIds").contains(new com.google.gson.JsonPrimitive(studentId))
                    && body.has("mobile") && body.get("mobile").equals(existing.get("mobile"))) {
                throw new StubServer.ApiError(409, "This parent is already added");
            }
        }
        JsonObject added = body.deepCopy();
        added.addProperty("parentId", nextId);
        JsonArray studentIds = new JsonArray();
        studentIds.add(studentId);
        added.add("studentIds", studentIds);
        added.addProperty("signedUp", 0);
        parents().add(added);
        return StubServer.message("Parent added");
    }

    private JsonObject update(int parentId, JsonObject body) throws StubServer.ApiError {
        for (JsonElement element : parents()) {
            JsonObject existing = element.getAsJsonObject();
            if (existing.get("parentId").getAsInt() == parentId) {
                check(body);
                for (String key : new String[]{"name", "mobile", "email"}) {
                    if (body.has(key)) {
                        existing.add(key, body.get(key));
                    }
                }
                return StubServer.message("Parent updated");
            }
        }
        throw new StubServer.ApiError(404, "Parent not found");
    }
}
