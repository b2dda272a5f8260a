// Part of the stand-in for the app's backend (see StubServer): the peer challenge page
// (GET /peerchallenge/<batchTestId>?hash=<user's hash>), which a student's test result opens to
// challenge friends: the test and the user the hash (given at sign-in) names, and a button whose
// script asks the app to attempt the test.
package co.valmera.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

class PeerChallengePage {
    private final StubServer server;

    PeerChallengePage(StubServer server) {
        this.server = server;
    }

    static JsonObject find(JsonElement list, String key, String value) {
        for (JsonElement element : list.getAsJsonArray()) {
            JsonObject item = element.getAsJsonObject();
            if (item.has(key) && item.get(key).getAsString().equals(value)) {
                return item;
            }
        }
        return null;
    }

    void servePage(HttpExchange exchange) throws IOException {
        String hash = StubServer.query(exchange.getRequestURI().getRawQuery()).get("hash");
        String batchTestId = exchange.getRequestURI().getPath().substring("/peerchallenge/".length());
        StringBuilder page = new StringBuilder("<html><body>");
        int status = 200;
        synchronized (server) {
            JsonObject user = hash == null || hash.isEmpty() ? null : find(server.store().get("users"), "hash", hash);
            JsonObject test = find(server.store().get("tests"), "batchTestId", batchTestId);
            if (user == null) {
                status = 403;
                page.append("<p>Sign in to challenge your friends</p>");
            } else if (test == null) {
                status = 404;
                page.append("<p>No such test</p>");
            } else {
                page.append("<h3>").append(test.get("testName").getAsString()).append("</h3><p>")
                        .append(user.get("name").getAsString()).append(" challenges you</p>")
                        .append("<button onclick='mobile.attemptTestCallback(\"{\\\"batchTestId\\\": ").append(batchTestId)
                        .append("}\")'>Attempt the test</button>");
            }
        }
        StubServer.html(exchange, status, page.append("</body></html>").toString());
    }
}
