// Part of the stand-in for the app's backend (see StubServer): a user's profile sections, and the
// OTP that confirms a change of email or bank details (it goes into the outbox, where the user's
// SMS or email would bring it).
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Random;

class ProfileRoutes implements StubServer.Routes {
    private final StubServer server;
    private final Random random = new Random();

    ProfileRoutes(StubServer server) {
        this.server = server;
        server.seed("seed-profile.json");
        if (!server.store().has("outbox")) {
            server.store().add("outbox", new JsonArray());
        }
    }

    @Override
    public JsonElement route(StubServer.Call call) throws StubServer.ApiError {
        if (call.is("PUT", "profile/sections")) {
            return updateSection(call.user(), call.body);
        } else if (call.is("POST", "profile/email/verify")) {
            call.user();
            return verifyEmail(StubServer.string(call.body, "email"));
        } else if (call.is("POST", "profile/otp")) {
            return sendOtp(call.user(), call.body);
        } else if (call.is("POST", "profile/otp/verify")) {
            return checkOtp(call.user(), call.body);
        } else if (call.is("POST", "profile/bank/terms")) {
            profile(call.user().get("id").getAsInt()).addProperty("bankTermsAccepted", true);
            return StubServer.message("Terms accepted");
        }
        return null;
    }

    private JsonObject user(int id) throws StubServer.ApiError {
        for (JsonElement element : server.store().getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        throw new StubServer.ApiError(404, "User not found");
    }

    private JsonObject profile(int userId) {
        JsonObject profiles = server.store().getAsJsonObject("profiles");
        if (!profiles.has(String.valueOf(userId))) {
            profiles.add(String.valueOf(userId), new JsonObject());
        }
        return profiles.getAsJsonObject(String.valueOf(userId));
    }

    /**
     * The user's own profile (userId -1), or as a tutor a student's. Name, email and mobile are
     * the user's own details, the other fields the profile's.
     */
    private JsonObject updateSection(JsonObject caller, JsonObject body) throws StubServer.ApiError {
        int userId = body.has("userId") ? body.get("userId").getAsInt() : -1;
        if (userId == -1) {
            userId = caller.get("id").getAsInt();
        } else if (userId != caller.get("id").getAsInt() && caller.get("type").getAsInt() != 1) {
            throw new StubServer.ApiError(403, "Only a tutor can change another user's profile");
        }
        JsonObject user = user(userId);
        JsonObject profile = profile(userId);
        for (JsonElement element : body.getAsJsonArray("fields")) {
            JsonObject field = element.getAsJsonObject();
            String key = StubServer.string(field, "key");
            if (key == null) {
                throw new StubServer.ApiError(400, "Every field needs its key");
            }
            if (key.equals("name") || key.equals("email") || key.equals("mobile")) {
                user.add(key, field.get("value"));
            } else {
                profile.add(key, field.get("value"));
            }
            if (field.has("paymentMethodKey")) {
                profile.add(key + "_paymentMethodKey", field.get("paymentMethodKey"));
            }
        }
        return StubServer.message("Profile updated");
    }

    private JsonObject verifyEmail(String email) {
        boolean exists = false;
        for (JsonElement element : server.store().getAsJsonArray("users")) {
            exists |= email != null && email.equalsIgnoreCase(StubServer.string(element.getAsJsonObject(), "email"));
        }
        JsonObject data = new JsonObject();
        data.addProperty("exists", exists);
        JsonObject answer = StubServer.wrap("data", data);
        answer.addProperty("message", exists ? "This email is already registered with another account" : "This email can be used");
        return answer;
    }

    private JsonObject sendOtp(JsonObject user, JsonObject body) throws StubServer.ApiError {
        String email = StubServer.string(body, "email");
        String to = email != null ? email : StubServer.string(user, "mobile");
        if (to == null) {
            throw new StubServer.ApiError(400, "There is no mobile number to send the OTP to");
        }
        String otp = String.format("%04d", random.nextInt(10000));
        JsonObject pending = new JsonObject();
        pending.addProperty("otp", otp);
        pending.add("type", body.get("type"));
        pending.addProperty("email", email);
        profile(user.get("id").getAsInt()).add("pendingOtp", pending);
        JsonObject message = new JsonObject();
        message.addProperty("to", to);
        message.addProperty("channel", email != null ? "email" : "sms");
        message.addProperty("eventType", StubServer.string(body, "type"));
        message.addProperty("otp", otp);
        message.addProperty("text", otp + " is your Valmera verification code.");
        server.store().getAsJsonArray("outbox").add(message);
        return StubServer.message("OTP sent");
    }

    /**
     * The right OTP makes the change: the new email becomes the user's, the bank fields the
     * profile's.
     */
    private JsonObject checkOtp(JsonObject user, JsonObject body) throws StubServer.ApiError {
        JsonObject profile = profile(user.get("id").getAsInt());
        JsonObject pending = profile.has("pendingOtp") ? profile.getAsJsonObject("pendingOtp") : null;
        if (pending == null || !pending.get("otp").getAsString().equals(StubServer.string(body, "otp"))) {
            throw new StubServer.ApiError(400, "Wrong OTP");
        }
        profile.remove("pendingOtp");
        String email = StubServer.string(pending, "email");
        if (email != null) {
            user.addProperty("email", email);
        }
        if (body.has("fields")) {
            for (Map.Entry<String, JsonElement> field : body.getAsJsonObject("fields").entrySet()) {
                profile.add(field.getKey(), field.getValue());
            }
        }
        return StubServer.message("Verified");
    }
}
