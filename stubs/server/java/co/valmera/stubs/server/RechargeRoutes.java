// Part of the stand-in for the app's backend (see StubServer): a tutor's SMS and live-class credit,
// its prices, and recharges paid through the payment gateway (each payment id counted once, the
// amount checked against the units and the tax).
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

class RechargeRoutes implements StubServer.Routes {
    private final StubServer server;

    RechargeRoutes(StubServer server) {
        this.server = server;
        server.seed("seed-recharges.json");
    }

    @Override
    public JsonElement route(StubServer.Call call) throws StubServer.ApiError {
        if (call.is("GET", "recharges/sms")) {
            JsonObject data = prices("sms").deepCopy();
            data.add("smsLeft", credit(call.user()).get("smsLeft"));
            return StubServer.wrap("data", data);
        } else if (call.is("GET", "recharges/live")) {
            JsonObject credit = credit(call.user());
            JsonObject data = prices("live").deepCopy();
            data.addProperty("durationLeft", credit.get("liveHoursLeft").getAsInt() + " hrs");
            data.add("negativeCredits", credit.get("negativeCredits"));
            return StubServer.wrap("data", data);
        } else if (call.is("POST", "recharges/sms") || call.is("POST", "recharges/live")) {
            return recharge(call.user(), call.path.endsWith("/sms") ? "sms" : "live", call.body);
        }
        return null;
    }

    private JsonObject prices(String kind) {
        return server.store().getAsJsonObject("rechargePrices").getAsJsonObject(kind);
    }

    private JsonObject credit(JsonObject user) throws StubServer.ApiError {
        if (!user.has("tutorId")) {
            throw new StubServer.ApiError(403, "Only a tutor has credits");
        }
        for (JsonElement element : server.store().getAsJsonArray("rechargeBalances")) {
            if (element.getAsJsonObject().get("tutorId").equals(user.get("tutorId"))) {
                return element.getAsJsonObject();
            }
        }
        JsonObject credit = new JsonObject();
        credit.add("tutorId", user.get("tutorId"));
        credit.addProperty("smsLeft", 0);
        credit.addProperty("liveHoursLeft", 0);
        credit.addProperty("negativeCredits", 0);
        server.store().getAsJsonArray("rechargeBalances").add(credit);
        return credit;
    }

    private JsonElement recharge(JsonObject user, String kind, JsonObject body) throws StubServer.ApiError {
        JsonObject credit = credit(user);
        String paymentId = StubServer.string(body, "paymentId");
        if (paymentId == null || paymentId.isEmpty()) {
            throw new StubServer.ApiError(400, "A gateway payment id is required");
        }
        JsonArray recharges = server.store().getAsJsonArray("recharges");
        for (JsonElement element : recharges) {
            if (paymentId.equals(StubServer.string(element.getAsJsonObject(), "paymentId"))) {
                throw new StubServer.ApiError(409, "This payment is already recorded");
            }
        }
        long units = body.get("units").getAsLong();
        JsonObject prices = prices(kind);
        double tax = prices.get("tax").getAsDouble();
        long due;
        if (kind.equals("sms")) {
            // perSmsCost is in hundredths already
            long subtotal = units * prices.get("perSmsCost").getAsLong();
            due = (long) (subtotal + round2(tax * subtotal / 100));
            if (units < prices.get("minimumSMS").getAsLong()) {
                throw new StubServer.ApiError(400, "Buy at least " + prices.get("minimumSMS").getAsLong() + " SMS");
            }
        } else {
            double subtotal = round2(units * prices.get("perLiveCost").getAsDouble());
            due = (long) ((subtotal + round2(tax * subtotal / 100)) * 100);
            long minimum = credit.get("negativeCredits").getAsLong() + prices.get("minimumLive").getAsLong();
            if (units < minimum) {
                throw new StubServer.ApiError(400, "The minimum recharge is " + minimum);
            }
        }
        if (body.get("amount").getAsLong() != due) {
            throw new StubServer.ApiError(400, "The amount paid is not what the units cost");
        }
        if (kind.equals("sms")) {
            credit.addProperty("smsLeft", credit.get("smsLeft").getAsLong() + units);
        } else {
            credit.addProperty("liveHoursLeft", credit.get("liveHoursLeft").getAsLong()
                    + units - credit.get("negativeCredits").getAsLong());
            credit.addProperty("negativeCredits", 0);
        }
        JsonObject recharge = body.deepCopy();
        recharge.addProperty("kind", kind);
        recharge.add("tutorId", user.get("tutorId"));
        recharges.add(recharge);
        return StubServer.message("Recharge done");
    }

    private static double round2(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
