// Part of the stand-in for the app's backend (see StubServer): the course store's data: each
// user's shipping addresses and the options of the store's filters.
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class StoreRoutes implements StubServer.Routes {
    private static final Pattern ADDRESS = Pattern.compile("shipment/addresses/(\\d+)");
    private static final Pattern FILTER_OPTIONS = Pattern.compile("store/filters/(\\d+)/options");
    private static final int PAGE_SIZE = 10;
    private static final String[] REQUIRED = {"name", "address1", "city", "state", "pinCode", "mobile"};
    private static final String[] FIELDS = {"name", "address1", "address2", "landmark", "city", "state", "pinCode", "mobile", "isDefault"};
    private final StubServer server;

    StoreRoutes(StubServer server) {
        this.server = server;
        server.seed("seed-store.json");
    }

    @Override
    public JsonElement route(StubServer.Call call) throws StubServer.ApiError {
        Matcher options = FILTER_OPTIONS.matcher(call.path);
        if (call.method.equals("GET") && options.matches()) {
            call.user();
            return filterOptions(options.group(1), call.query.get("search"),
                    Integer.parseInt(call.query.getOrDefault("page", "1")));
        }
        Matcher address = ADDRESS.matcher(call.path);
        if (!call.path.equals("shipment/addresses") && !address.matches()) {
            return null;
        }
        int userId = call.user().get("id").getAsInt();
        JsonArray all = server.store().getAsJsonObject("store").getAsJsonArray("addresses");
        if (call.is("GET", "shipment/addresses")) {
            JsonArray mine = new JsonArray();
            for (JsonElement element : all) {
                if (element.getAsJsonObject().get("userId").getAsInt() == userId) {
                    mine.add(element);
                }
            }
            return StubServer.wrap("data", mine);
        } else if (call.is("POST", "shipment/addresses")) {
            requireFields(call.body);
            int id = 1;
            for (JsonElement element : all) {
                id = Math.max(id, element.getAsJsonObject().get("id").getAsInt() + 1);
            }
            JsonObject saved = new JsonObject();
            saved.addProperty("id", id);
            saved.addProperty("userId", userId);
            all.add(saved);
            return save(call.body, saved, all, "Address added");
        }
        JsonObject held = null;
        for (JsonElement element : all) {
            JsonObject candidate = element.getAsJsonObject();
            if (candidate.get("id").getAsInt() == Integer.parseInt(address.group(1))
                    && candidate.get("userId").getAsInt() == userId) {
                held = candidate;
            }
        }
        if (held == null) {
            throw new StubServer.ApiError(404, "Address not found");
        }
        if (call.method.equals("PUT")) {
            requireFields(call.body);
            return save(call.body, held, all, "Address updated");
        } else if (call.method.equals("DELETE")) {
            all.remove(held);
            return StubServer.message("Address deleted");
        }
        throw new StubServer.ApiError(405, "Method not allowed");
    }

    /**
     * A page of a filter type's options whose names hold the search text.
     */
    private JsonObject filterOptions(String typeId, String search, int page) throws StubServer.ApiError {
        JsonArray all = server.store().getAsJsonObject("store").getAsJsonObject("filterOptions").getAsJsonArray(typeId);
        if (all == null) {
            throw new StubServer.ApiError(404, "No such filter");
        }
        JsonArray matching = new JsonArray();
        for (JsonElement element : all) {
            String name = element.getAsJsonObject().get("name").getAsString();
            if (search == null || name.toLowerCase().contains(search.toLowerCase())) {
                matching.add(element);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(matching.size(), page * PAGE_SIZE); i++) {
            list.add(matching.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("hasMore", matching.size() > page * PAGE_SIZE);
        return StubServer.wrap("data", data);
    }

    private static void requireFields(JsonObject body) throws StubServer.ApiError {
        for (String key : REQUIRED) {
            String value = StubServer.string(body, key);
            if (value == null || value.trim().isEmpty()) {
                throw new StubServer.ApiError(400, key + " is required");
            }
        }
    }

    /**
     * Writes the body's fields into the address; the one made default is the user's only default.
     */
    private JsonObject save(JsonObject body, JsonObject into, JsonArray all, String message) {
        for (String key : FIELDS) {
            if (body.has(key)) {
                into.add(key, body.get(key));
            }
        }
        if (into.has("isDefault") && into.get("isDefault").getAsInt() == 1) {
            for (JsonElement element : all) {
                JsonObject other = element.getAsJsonObject();
                if (other != into && other.get("userId").equals(into.get("userId"))) {
                    other.addProperty("isDefault", 0);
                }
            }
        }
        JsonObject answer = StubServer.message(message);
        answer.add("data", StubServer.wrap("id", into.get("id")));
        return answer;
    }
}
