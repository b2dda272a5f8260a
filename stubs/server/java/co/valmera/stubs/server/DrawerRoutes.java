// Part of the stand-in for the app's backend (see StubServer): the side panel's options the
// organisation sets (served with the organisation's details, each user type given the options meant
// for it, batches to pick the tutor's own), and a parent with no child linked yet.
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class DrawerRoutes implements StubServer.Routes {
    DrawerRoutes(StubServer server) {
        server.seed("seed-drawer.json");
    }

    @Override
    public JsonElement route(StubServer.Call call) {
        return null;
    }

    /**
     * The organisation's details as the user gets them: the side panel holds the options without
     * "userTypes" and those naming the user's type; picking batches offers the user's own batches.
     */
    static JsonObject organizationFor(JsonObject organization, JsonObject user, JsonArray batches) {
        JsonObject details = organization.deepCopy();
        JsonArray drawer = new JsonArray();
        for (JsonElement option : details.getAsJsonArray("drawer")) {
            JsonArray types = option.getAsJsonObject().getAsJsonArray("userTypes");
            JsonObject link = option.getAsJsonObject().getAsJsonObject("deeplink");
            if ("SCREEN_SELECT_BATCHES".equals(StubServer.string(link, "screen"))) {
                JsonArray own = new JsonArray();
                for (JsonElement batch : batches) {
                    if (batch.getAsJsonObject().get("ownerId").equals(user.get("tutorId"))) {
                        JsonObject pick = new JsonObject();
                        pick.add("batchId", batch.getAsJsonObject().get("batchId"));
                        pick.add("name", batch.getAsJsonObject().get("name"));
                        own.add(pick);
                    }
                }
                link.addProperty("paramOne", own.toString());
            }
            if (types == null || types.contains(user.get("type"))) {
                drawer.add(option);
            }
        }
        details.add("drawer", drawer);
        return details;
    }
}
