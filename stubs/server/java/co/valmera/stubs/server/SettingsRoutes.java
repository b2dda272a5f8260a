// Part of the stand-in for the app's backend (see StubServer): each user's settings (SMS and email
// notifications, and for a tutor the organisation's content store and group study), signing out,
// and the organisation's registered users, which a registered tutor lists and removes.
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class SettingsRoutes implements StubServer.Routes {
    private static final String[] USER_KEYS = {"sms", "emails"};

    private final StubServer server;

    SettingsRoutes(StubServer server) {
        this.server = server;
        server.seed("seed-settings.json");
    }

    @Override
    public JsonElement route(StubServer.Call call) throws StubServer.ApiError {
        if (call.is("GET", "user/settings")) {
            return StubServer.wrap("data", settingsOf(call.user()));
        } else if (call.is("PUT", "user/settings")) {
            return StubServer.wrap("data", update(call.user(), call.body));
        } else if (call.is("POST", "auth/logout")) {
            JsonObject user = call.user();
            user.remove("token");
            user.remove("refreshToken");
            return StubServer.message("Signed out");
        } else if (call.is("GET", "org/users")) {
            registered(call.user());
            JsonArray users = new JsonArray();
            for (JsonElement element : server.store().getAsJsonArray("users")) {
                JsonObject row = new JsonObject();
                row.add("id", element.getAsJsonObject().get("id"));
                row.add("name", element.getAsJsonObject().get("name"));
                users.add(row);
            }
            return StubServer.wrap("data", users);
        } else if (call.method.equals("DELETE") && call.path.matches("org/users/\\d+")) {
            JsonObject tutor = registered(call.user());
            for (JsonElement element : server.store().getAsJsonArray("users")) {
                if (element.getAsJsonObject().get("id").getAsString().equals(call.path.substring("org/users/".length()))) {
                    if (element == tutor) {
                        throw new StubServer.ApiError(400, "You can not remove yourself");
                    }
                    server.store().getAsJsonArray("users").remove(element);
                    return StubServer.message("User removed");
                }
            }
            throw new StubServer.ApiError(404, "User not found");
        }
        return null;
    }

    /** The organisation's users are listed and removed by a registered tutor only. */
    private JsonObject registered(JsonObject user) throws StubServer.ApiError {
        if (user.get("type").getAsInt() != 1 || !server.store().getAsJsonArray("registeredUsers").contains(user.get("id"))) {
            throw new StubServer.ApiError(403, "Only a registered tutor can manage the users");
        }
        return user;
    }

    private JsonObject stored(JsonObject user) {
        JsonObject all = server.store().getAsJsonObject("userSettings");
        String id = user.get("id").getAsString();
        if (!all.has(id)) {
            JsonObject fresh = new JsonObject();
            fresh.addProperty("sms", 1);
            fresh.addProperty("emails", 1);
            all.add(id, fresh);
        }
        return all.getAsJsonObject(id);
    }

    /**
     * What the app reads: the user's own flags, the organisation's store and group study (with
     * whether the store can be had at all), custom grading and whether the tutor is registered.
     */
    private JsonObject settingsOf(JsonObject user) {
        JsonObject settings = stored(user).deepCopy();
        for (java.util.Map.Entry<String, JsonElement> entry : orgSwitches().entrySet()) {
            settings.add(entry.getKey(), entry.getValue());
        }
        boolean registered = server.store().getAsJsonArray("registeredUsers").contains(user.get("id"));
        settings.addProperty("registeredUser", registered ? 1 : 0);
        return settings;
    }

    private JsonObject orgSwitches() {
        return server.store().getAsJsonObject("orgSwitches");
    }

    private JsonObject update(JsonObject user, JsonObject body) throws StubServer.ApiError {
        String[][] tutorKeys = {{"store", "storeEnabled"}, {"groupStudy", "groupStudyEnabled"}};
        for (String[] key : tutorKeys) {
            if (body.has(key[0])) {
                if (user.get("type").getAsInt() != 1) {
                    throw new StubServer.ApiError(403, "Only a tutor can change this setting");
                }
                if (key[0].equals("store") && orgSwitches().get("storeAvailable").getAsInt() != 1) {
                    throw new StubServer.ApiError(400, "The content store is not available for this organisation");
                }
                if (key[0].equals("groupStudy") && orgSwitches().get("groupStudyEnabled").getAsInt() == -1) {
                    throw new StubServer.ApiError(400, "Group study is not available for this organisation");
                }
                orgSwitches().add(key[1], flag(body, key[0]));
            }
        }
        for (String key : USER_KEYS) {
            if (body.has(key)) {
                stored(user).add(key, flag(body, key));
            }
        }
        return settingsOf(user);
    }

    private static JsonElement flag(JsonObject body, String key) throws StubServer.ApiError {
        int value = body.get(key).getAsInt();
        if (value != 0 && value != 1) {
            throw new StubServer.ApiError(400, key + " must be 0 or 1");
        }
        return body.get(key);
    }
}
