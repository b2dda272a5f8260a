// The start's endpoints of the stand-in server: the organisation's settings for the app, OTP login
// (the OTP goes into the server's outbox, where a user's SMS or email would bring it), guest login
// and the app's update check.
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.UUID;

class StartRoutes implements StubServer.Routes {
    private static final int GUEST = 4;
    private static final long TOKEN_LIFETIME_MILLIS = 60 * 60 * 1000;

    private final StubServer server;
    private final SecureRandom random = new SecureRandom();

    StartRoutes(StubServer server) {
        this.server = server;
        server.seed("seed-start.json");
    }

    @Override
    public JsonElement route(StubServer.Call call) throws StubServer.ApiError {
        if (call.is("GET", "organization/settings")) {
            return settings(call);
        } else if (call.is("POST", "login/otp")) {
            return sendOtp(call.body);
        } else if (call.is("POST", "login/verify")) {
            return verifyOtp(call.body);
        } else if (call.is("POST", "login/guest")) {
            return guestLogin(call.body);
        } else if (call.is("GET", "app/update")) {
            return update(call);
        } else if (call.is("GET", "parent/students")) {
            return findStudents(call);
        } else if (call.is("POST", "parent/children")) {
            return linkChild(call);
        }
        return null;
    }

    private JsonObject orgSettings() {
        return server.store().getAsJsonObject("orgSettings");
    }

    private JsonObject organization() {
        return server.store().getAsJsonObject("organization");
    }

    private void requireOrganization(JsonObject body) throws StubServer.ApiError {
        if (!body.has("organizationId") || body.get("organizationId").getAsInt() != organization().get("id").getAsInt()) {
            throw new StubServer.ApiError(404, "Organisation not found");
        }
    }

    private JsonElement settings(StubServer.Call call) throws StubServer.ApiError {
        String appId = call.query.get("appId");
        if (appId == null || !appId.equals(organization().get("id").getAsString())
                || !orgSettings().get("appKey").getAsString().equals(call.query.get("appKey"))) {
            throw new StubServer.ApiError(401, "Unknown app");
        }
        JsonObject settings = orgSettings().getAsJsonObject("settings").deepCopy();
        settings.addProperty("deviceCountry", call.query.getOrDefault("deviceCountry", ""));
        return StubServer.wrap("data", settings);
    }

    /**
     * A new 4-digit OTP for the contact, kept in the outbox with its session.
     */
    private JsonElement sendOtp(JsonObject body) throws StubServer.ApiError {
        requireOrganization(body);
        String contact = StubServer.string(body, "contact");
        int otpType = body.has("otpType") ? body.get("otpType").getAsInt() : 0;
        if (contact == null || contact.isEmpty()) {
            throw new StubServer.ApiError(400, "Enter a mobile number or email address");
        }
        if (otpType == 0 && !contact.matches("[0-9]{6,15}")) {
            throw new StubServer.ApiError(400, "Invalid mobile number");
        }
        if (otpType == 1 && !contact.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new StubServer.ApiError(400, "Invalid email address");
        }
        JsonArray sessions = server.store().getAsJsonArray("otpSessions");
        long sessionId = 7000 + sessions.size() + 1;
        String otp = String.format("%04d", random.nextInt(10000));

        JsonObject session = new JsonObject();
        session.addProperty("sessionId", sessionId);
        session.addProperty("contact", contact);
        session.addProperty("otpType", otpType);
        session.addProperty("otp", otp);
        session.addProperty("used", false);
        sessions.add(session);

        JsonObject message = new JsonObject();
        message.addProperty("to", contact);
        message.addProperty("channel", otpType == 1 ? "email" : "sms");
        message.addProperty("eventType", StubServer.string(body, "eventType"));
        message.addProperty("otp", otp);
        message.addProperty("text", otp + " is your Valmera verification code.");
        server.store().getAsJsonArray("outbox").add(message);

        JsonObject response = new JsonObject();
        response.addProperty("sessionId", sessionId);
        response.add("isManualOtp", orgSettings().getAsJsonObject("settings").get("isManualOTP"));
        return response;
    }

    private JsonElement verifyOtp(JsonObject body) throws StubServer.ApiError {
        requireOrganization(body);
        String contact = StubServer.string(body, "contact");
        long sessionId = body.has("sessionId") ? body.get("sessionId").getAsLong() : -1;
        JsonObject session = null;
        for (JsonElement element : server.store().getAsJsonArray("otpSessions")) {
            JsonObject candidate = element.getAsJsonObject();
            if (candidate.get("sessionId").getAsLong() == sessionId && candidate.get("contact").getAsString().equals(contact)) {
                session = candidate;
            }
        }
        if (session == null) {
            throw new StubServer.ApiError(400, "Please ask for a new OTP");
        }
        if (session.get("used").getAsBoolean()) {
            throw new StubServer.ApiError(400, "This OTP was already used; please ask for a new one");
        }
        if (!session.get("otp").getAsString().equals(StubServer.string(body, "otp"))) {
            throw new StubServer.ApiError(400, "Wrong OTP");
        }
        JsonObject user = userWith(contact, session.get("otpType").getAsInt());
        if (user == null) {
            throw new StubServer.ApiError(404, "No account with " + contact + "; please sign up");
        }
        session.addProperty("used", true);
        return login(user);
    }

    private JsonObject userWith(String contact, int otpType) {
        String countryIso = orgSettings().getAsJsonObject("settings").get("countryISO").getAsString();
        for (JsonElement element : server.store().getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            String key = otpType == 1 ? StubServer.string(user, "email") : StubServer.string(user, "mobile");
            if (key != null && (key.equalsIgnoreCase(contact) || key.equals(countryIso + contact))) {
                return user;
            }
        }
        return null;
    }

    private JsonElement guestLogin(JsonObject body) throws StubServer.ApiError {
        requireOrganization(body);
        JsonArray users = server.store().getAsJsonArray("users");
        int id = 900 + users.size() + 1;
        JsonObject guest = new JsonObject();
        guest.addProperty("id", id);
        guest.addProperty("type", GUEST);
        guest.addProperty("name", "Guest");
        guest.addProperty("guestId", id);
        guest.addProperty("deviceId", StubServer.string(body, "deviceId"));
        users.add(guest);
        return login(guest);
    }

    /**
     * A new session for the user, with the details of the user's type.
     */
    JsonObject login(JsonObject user) {
        user.addProperty("token", "token-" + UUID.randomUUID());
        user.addProperty("refreshToken", "refresh-" + UUID.randomUUID());
        user.addProperty("tokenExpiryTime", System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS);
        if (!user.has("hash")) {
            // the user's hash, which the app puts in the links to the user's peer challenges
            user.addProperty("hash", UUID.randomUUID().toString().replace("-", ""));
        }

        JsonObject profile = new JsonObject();
        for (String key : new String[]{"id", "name", "email", "mobile", "type", "imageUrl", "bio", "hash"}) {
            if (user.has(key)) {
                profile.add(key, user.get(key));
            }
        }
        JsonObject organization = DrawerRoutes.organizationFor(organization(), user, server.store().getAsJsonArray("batches"));

        JsonObject settings = new JsonObject();
        settings.addProperty("sms", 1);
        settings.addProperty("emails", 1);
        settings.addProperty("notifications", 1);

        JsonObject userDetails = new JsonObject();
        userDetails.add("token", user.get("token"));
        userDetails.add("refreshToken", user.get("refreshToken"));
        userDetails.add("tokenExpiryTime", user.get("tokenExpiryTime"));
        userDetails.add("user", profile);
        userDetails.add("userSettings", settings);
        userDetails.add("organizationDetails", organization);

        JsonObject response = new JsonObject();
        response.add("userDetails", userDetails);
        switch (user.get("type").getAsInt()) {
            case 1: {
                JsonObject tutor = new JsonObject();
                tutor.add("tutorId", user.get("tutorId"));
                tutor.addProperty("premiumStatus", user.has("premiumStatus") ? user.get("premiumStatus").getAsInt() : 0);
                tutor.addProperty("premiumType", user.has("premiumType") ? user.get("premiumType").getAsString() : "free");
                tutor.addProperty("premiumExpiry", user.has("premiumExpiry") ? user.get("premiumExpiry").getAsString() : "0");
                tutor.add("user", profile);
                tutor.add("organizationDetails", organization);
                response.add("tutorDetails", tutor);
                break;
            }
            case 2: {
                JsonObject student = new JsonObject();
                student.add("studentId", user.get("studentId"));
                student.add("parents", parentsOf(user.get("studentId").getAsInt()));
                student.add("user", profile);
                response.add("studentDetails", student);
                break;
            }
            case 3: {
                JsonObject parent = new JsonObject();
                parent.add("parentId", user.get("parentId"));
                parent.add("children", childrenOf(user));
                parent.add("user", profile);
                response.add("parentDetails", parent);
                break;
            }
            default: {
                JsonObject guest = new JsonObject();
                guest.add("guestId", user.get("guestId"));
                guest.add("user", profile);
                guest.add("organizationDetails", organization);
                response.add("guestDetails", guest);
            }
        }
        return response;
    }

    private JsonArray parentsOf(int studentId) {
        JsonArray parents = new JsonArray();
        for (JsonElement element : server.store().getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.has("children")) {
                for (JsonElement child : user.getAsJsonArray("children")) {
                    if (child.getAsInt() == studentId) {
                        JsonObject parent = new JsonObject();
                        parent.add("id", user.get("id"));
                        parent.add("name", user.get("name"));
                        parent.add("mobile", user.get("mobile"));
                        parents.add(parent);
                    }
                }
            }
        }
        return parents;
    }

    private JsonArray childrenOf(JsonObject parent) {
        JsonArray children = new JsonArray();
        if (!parent.has("children")) {
            return children;
        }
        for (JsonElement id : parent.getAsJsonArray("children")) {
            for (JsonElement element : server.store().getAsJsonArray("students")) {
                JsonObject student = element.getAsJsonObject();
                if (student.get("studentId").getAsInt() == id.getAsInt()) {
                    JsonObject child = new JsonObject();
                    child.add("studentId", student.get("studentId"));
                    child.add("name", student.get("name"));
                    children.add(child);
                }
            }
        }
        return children;
    }

    /**
     * The students a parent may link: a part of the name, or the student's mobile number.
     */
    private JsonElement findStudents(StubServer.Call call) throws StubServer.ApiError {
        requireParent(call.user());
        String query = call.query.getOrDefault("query", "").trim().toLowerCase();
        if (query.length() < 3) {
            throw new StubServer.ApiError(400, "Enter at least 3 characters");
        }
        JsonArray found = new JsonArray();
        for (JsonElement element : server.store().getAsJsonArray("students")) {
            JsonObject student = element.getAsJsonObject();
            JsonObject account = accountOf(student.get("studentId").getAsInt());
            String mobile = account == null ? null : StubServer.string(account, "mobile");
            if (student.get("name").getAsString().toLowerCase().contains(query) || (mobile != null && mobile.endsWith(query))) {
                JsonObject match = new JsonObject();
                match.add("studentId", student.get("studentId"));
                match.add("name", student.get("name"));
                found.add(match);
            }
        }
        return StubServer.wrap("data", found);
    }

    /**
     * Adds the student to the signed-in parent's children and answers with the parent's details.
     */
    private JsonElement linkChild(StubServer.Call call) throws StubServer.ApiError {
        JsonObject parent = call.user();
        requireParent(parent);
        int studentId = call.body.has("studentId") ? call.body.get("studentId").getAsInt() : -1;
        boolean known = false;
        for (JsonElement element : server.store().getAsJsonArray("students")) {
            known |= element.getAsJsonObject().get("studentId").getAsInt() == studentId;
        }
        if (!known) {
            throw new StubServer.ApiError(404, "Student not found");
        }
        if (!parent.has("children")) {
            parent.add("children", new JsonArray());
        }
        if (parent.getAsJsonArray("children").contains(new com.google.gson.JsonPrimitive(studentId))) {
            throw new StubServer.ApiError(409, "This student is already linked");
        }
        parent.getAsJsonArray("children").add(studentId);
        JsonObject details = new JsonObject();
        details.add("parentId", parent.get("parentId"));
        details.add("children", childrenOf(parent));
        return StubServer.wrap("data", details);
    }

    private static void requireParent(JsonObject user) throws StubServer.ApiError {
        if (user.get("type").getAsInt() != 3) {
            throw new StubServer.ApiError(403, "Only a parent can link a student");
        }
    }

    private JsonObject accountOf(int studentId) {
        for (JsonElement element : server.store().getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.has("studentId") && user.get("studentId").getAsInt() == studentId) {
                return user;
            }
        }
        return null;
    }

    /**
     * An update is offered when the app's version is not the latest, and forced below the oldest
     * version still served.
     */
    private JsonElement update(StubServer.Call call) {
        String version = call.query.getOrDefault("version", "");
        JsonObject update = new JsonObject();
        update.addProperty("title", orgSettings().get("updateTitle").getAsString());
        update.addProperty("message", orgSettings().get("updateMessage").getAsString());
        update.addProperty("versionName", orgSettings().get("latestVersion").getAsString());
        update.addProperty("toUpdate", compare(version, orgSettings().get("latestVersion").getAsString()) < 0 ? 1 : 0);
        update.addProperty("isForceUpdate", compare(version, orgSettings().get("forceUpdateBelow").getAsString()) < 0);
        update.addProperty("isEnableInAppUpdate", false);
        return StubServer.wrap("data", update);
    }

    private static int compare(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length && left[i].matches("\\d+") ? Integer.parseInt(left[i]) : 0;
            int r = i < right.length && right[i].matches("\\d+") ? Integer.parseInt(right[i]) : 0;
            if (l != r) {
                return Integer.compare(l, r);
            }
        }
        return 0;
    }
}
