// Part of the stand-in for the app's backend (see StubServer): the side panel's options the
// organisation sets (served with the organisation's details), and a parent with no child linked yet.
package co.valmera.stubs.server;

import com.google.gson.JsonElement;

class DrawerRoutes implements StubServer.Routes {
    DrawerRoutes(StubServer server) {
        server.seed("seed-drawer.json");
    }

    @Override
    public JsonElement route(StubServer.Call call) {
        return null;
    }
}
