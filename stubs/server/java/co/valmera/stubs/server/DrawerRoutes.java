// Part of the stand-in for the app's backend (see StubServer): the side panel's options the
// organisation sets (served with the organisation's details, each user type given the options meant
// for it), and a parent with no child linked yet.
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class DrawerRoutes implements StubServer.Routes {
    DrawerRoutes(StubServer server) {
        server.seed("seed-drawer.json");
    }

    @Override
    public JsonElement route(StubServer.Call call) {
        return null;
    }

    /**
     * The organisation's details as the user of that type gets them: the side panel holds the
     * options without "userTypes" and those naming the type.
     */
    static JsonObject organizationFor(JsonObject organization, int type) {
        JsonObject details = organization.deepCopy();
        JsonArray drawer = new JsonArray();
        for (JsonElement option : details.getAsJsonArray("drawer")) {
            JsonArray types = option.getAsJsonObject().getAsJsonArray("userTypes");
            if (types == null || types.contains(new JsonPrimitive(type))) {
                drawer.add(option);
            }
        }
        details.add("drawer", drawer);
        return details;
    }
}
