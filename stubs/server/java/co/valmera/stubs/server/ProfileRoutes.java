// Part of the stand-in for the app's backend (see StubServer): a user's profile sections, and the
// OTP that confirms a change of email or bank details (it goes into the outbox, where the user's
// SMS or email would bring it).
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ProfileRoutes implements StubServer.Routes {
    private static final int TUTOR = 1;
    private static final int STUDENT = 2;
    private static final int PARENT = 3;
    private static final Pattern TABS = Pattern.compile("profile/(-?\\d+)/tabs");
    private static final Pattern TAB = Pattern.compile("profile/(-?\\d+)/tabs/(\\w+)");
    private static final Pattern PICTURE = Pattern.compile("profile/(-?\\d+)/picture");
    private static final Pattern BATCHES = Pattern.compile("profile/(-?\\d+)/batches");
    private static final Pattern USER = Pattern.compile("profile/(-?\\d+)");
    private static final Pattern STATUS = Pattern.compile("students/(\\d+)/status");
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
        return routeProfileScreen(call);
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

    // The profile screen: whose profile it is with its tabs, each tab's rows, the picture, a
    // student's batches and status, and removing a user

    private JsonElement routeProfileScreen(StubServer.Call call) throws StubServer.ApiError {
        Matcher matcher;
        if (call.method.equals("GET") && (matcher = TABS.matcher(call.path)).matches()) {
            JsonObject viewer = call.user();
            return StubServer.wrap("data", tabs(viewer, viewable(viewer, Integer.parseInt(matcher.group(1)))));
        } else if (call.method.equals("GET") && (matcher = TAB.matcher(call.path)).matches()) {
            JsonObject viewer = call.user();
            return StubServer.wrap("data", tabItems(viewer, viewable(viewer, Integer.parseInt(matcher.group(1))), matcher.group(2)));
        } else if (call.method.equals("PUT") && (matcher = PICTURE.matcher(call.path)).matches()) {
            JsonObject viewer = call.user();
            JsonObject user = user(Integer.parseInt(matcher.group(1)));
            if (!canEdit(viewer, user)) {
                throw new StubServer.ApiError(403, "You can't change this picture");
            }
            String url = StubServer.string(call.body, "imageUrl");
            user.addProperty("imageUrl", url == null ? "" : url);
            return StubServer.message(url == null || url.isEmpty() ? "Picture removed" : "Picture updated");
        } else if (call.method.equals("POST") && (matcher = BATCHES.matcher(call.path)).matches()) {
            JsonObject batch = ownBatch(call.user(), call.body.get("batchId").getAsInt());
            JsonElement studentId = studentIdOf(user(Integer.parseInt(matcher.group(1))));
            if (!batch.getAsJsonArray("students").contains(studentId)) {
                batch.getAsJsonArray("students").add(studentId);
            }
            return StubServer.message("Added to " + StubServer.string(batch, "name"));
        } else if (call.method.equals("PUT") && (matcher = STATUS.matcher(call.path)).matches()) {
            requireTutor(call.user());
            JsonObject student = student(Integer.parseInt(matcher.group(1)));
            student.add("isActive", call.body.get("isActive"));
            return StubServer.message("Status updated");
        } else if (call.method.equals("DELETE") && (matcher = USER.matcher(call.path)).matches()) {
            JsonObject tutor = call.user();
            requireTutor(tutor);
            JsonObject user = user(Integer.parseInt(matcher.group(1)));
            JsonElement studentId = user.get("studentId");
            for (JsonElement batch : server.store().getAsJsonArray("batches")) {
                if (batch.getAsJsonObject().get("ownerId").equals(tutor.get("tutorId")) && studentId != null) {
                    batch.getAsJsonObject().getAsJsonArray("students").remove(studentId);
                }
            }
            server.store().getAsJsonArray("users").remove(user);
            return StubServer.message("User removed");
        }
        return null;
    }

    private static void requireTutor(JsonObject user) throws StubServer.ApiError {
        if (user.get("type").getAsInt() != TUTOR) {
            throw new StubServer.ApiError(403, "Only a tutor can do this");
        }
    }

    /**
     * The user whose profile the viewer opens (-1: their own): their own, any as a tutor, or a
     * parent's child's.
     */
    private JsonObject viewable(JsonObject viewer, int userId) throws StubServer.ApiError {
        JsonObject user = userId == -1 ? viewer : user(userId);
        boolean child = viewer.get("type").getAsInt() == PARENT && viewer.has("children") && user.has("studentId")
                && viewer.getAsJsonArray("children").contains(user.get("studentId"));
        if (user != viewer && viewer.get("type").getAsInt() != TUTOR && !child) {
            throw new StubServer.ApiError(403, "You can't see this profile");
        }
        return user;
    }

    private static boolean canEdit(JsonObject viewer, JsonObject user) {
        return viewer.get("id").equals(user.get("id")) || viewer.get("type").getAsInt() == TUTOR;
    }

    private JsonObject tabs(JsonObject viewer, JsonObject user) throws StubServer.ApiError {
        JsonObject metaData = new JsonObject();
        metaData.add("userId", user.get("id"));
        metaData.add("type", user.get("type"));
        metaData.addProperty("name", StubServer.string(user, "name"));
        metaData.addProperty("mobile", StubServer.string(user, "mobile"));
        metaData.addProperty("email", StubServer.string(user, "email"));
        metaData.addProperty("imageUrl", StubServer.string(user, "imageUrl"));
        metaData.addProperty("hasProfileEditingPermission", canEdit(viewer, user) ? 1 : 0);
        String[][] tabs = {{"info", "Info"}};
        if (user.get("type").getAsInt() == STUDENT) {
            metaData.add("studentId", user.get("studentId"));
            JsonElement isActive = student(user.get("studentId").getAsInt()).get("isActive");
            metaData.addProperty("isActive", isActive == null ? 1 : isActive.getAsInt());
            tabs = new String[][]{{"info", "Info"}, {"batches", "Batches"}, {"courses", "Courses"},
                    {"performance", "Performance"}, {"payments", "Payments"}, {"assignments", "Assignments"}};
        }
        JsonArray tabList = new JsonArray();
        for (String[] tab : tabs) {
            JsonObject item = new JsonObject();
            item.addProperty("tabName", tab[0]);
            item.addProperty("tabNameToShow", tab[1]);
            item.addProperty("webEngageEventName", "Profile_" + tab[1] + " Tab Click");
            tabList.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("metaData", metaData);
        data.add("tabs", tabList);
        return data;
    }

    private JsonObject student(int studentId) throws StubServer.ApiError {
        for (JsonElement element : server.store().getAsJsonArray("students")) {
            if (element.getAsJsonObject().get("studentId").getAsInt() == studentId) {
                return element.getAsJsonObject();
            }
        }
        throw new StubServer.ApiError(404, "Student not found");
    }

    private static JsonElement studentIdOf(JsonObject user) throws StubServer.ApiError {
        if (!user.has("studentId")) {
            throw new StubServer.ApiError(400, "Only a student can be in a batch");
        }
        return user.get("studentId");
    }

    private JsonObject ownBatch(JsonObject tutor, int batchId) throws StubServer.ApiError {
        requireTutor(tutor);
        for (JsonElement element : server.store().getAsJsonArray("batches")) {
            JsonObject batch = element.getAsJsonObject();
            if (batch.get("batchId").getAsInt() == batchId && batch.get("ownerId").equals(tutor.get("tutorId"))) {
                return batch;
            }
        }
        throw new StubServer.ApiError(404, "Batch not found");
    }

    private JsonArray list(String key) {
        JsonArray array = server.store().getAsJsonArray(key);
        return array == null ? new JsonArray() : array;
    }

    private static JsonObject row(JsonElement id, String title, String subtitle) {
        JsonObject row = new JsonObject();
        row.add("id", id);
        row.addProperty("title", title);
        row.addProperty("subtitle", subtitle);
        return row;
    }

    /**
     * A tab's rows: the user's contacts and profile fields, and, read from what the other areas hold
     * for a student, their batches (and, for a tutor, the tutor's batches they are not in as
     * options), courses bought, test scores, fees with their paid instalments, and homework. Other
     * tabs have none.
     */
    private JsonObject tabItems(JsonObject viewer, JsonObject user, String tabName) {
        JsonArray items = new JsonArray();
        JsonArray options = new JsonArray();
        JsonElement studentId = user.get("studentId");
        if (tabName.equals("info")) {
            for (String[] field : new String[][]{{"name", "Name"}, {"mobile", "Mobile"}, {"email", "Email"}}) {
                if (StubServer.string(user, field[0]) != null) {
                    items.add(row(user.get("id"), StubServer.string(user, field[0]), field[1]));
                }
            }
            for (Map.Entry<String, JsonElement> field : profile(user.get("id").getAsInt()).entrySet()) {
                if (field.getValue().isJsonPrimitive() && !field.getValue().getAsString().isEmpty()) {
                    items.add(row(user.get("id"), field.getValue().getAsString(), field.getKey()));
                }
            }
        }
        if (studentId != null) {
            JsonArray batchIds = new JsonArray();
            for (JsonElement element : list("batches")) {
                JsonObject batch = element.getAsJsonObject();
                boolean member = batch.getAsJsonArray("students").contains(studentId);
                if (member) {
                    batchIds.add(batch.get("batchId"));
                }
                if (tabName.equals("batches") && member) {
                    items.add(row(batch.get("batchId"), StubServer.string(batch, "name"), StubServer.string(batch, "batchCode")));
                } else if (tabName.equals("batches") && batch.get("ownerId").equals(viewer.get("tutorId"))) {
                    options.add(row(batch.get("batchId"), StubServer.string(batch, "name"), StubServer.string(batch, "batchCode")));
                }
            }
            if (tabName.equals("courses")) {
                for (JsonElement element : list("coursePurchases")) {
                    if (element.getAsJsonObject().get("userId").equals(user.get("id"))) {
                        items.add(row(element.getAsJsonObject().get("courseId"), StubServer.string(element.getAsJsonObject(), "name"), ""));
                    }
                }
            } else if (tabName.equals("performance")) {
                for (JsonElement element : list("testAttempts")) {
                    JsonObject attempt = element.getAsJsonObject();
                    for (JsonElement test : list("tests")) {
                        if (attempt.get("studentId").equals(studentId) && test.getAsJsonObject().get("batchTestId").equals(attempt.get("batchTestId"))) {
                            items.add(row(attempt.get("attemptId"), StubServer.string(test.getAsJsonObject(), "testName"),
                                    "Scored " + attempt.get("scoredMarks").getAsString()));
                        }
                    }
                }
            } else if (tabName.equals("payments")) {
                for (JsonElement element : list("feeRecords")) {
                    JsonObject record = element.getAsJsonObject();
                    int count = 0;
                    int paid = 0;
                    for (JsonElement instalment : list("instalments")) {
                        if (instalment.getAsJsonObject().get("feeRecordId").equals(record.get("id"))) {
                            count++;
                            paid += instalment.getAsJsonObject().get("isPaid").getAsInt();
                        }
                    }
                    if (record.get("studentId").equals(studentId)) {
                        items.add(row(record.get("id"), StubServer.string(record, "name"), paid + " of " + count + " instalments paid"));
                    }
                }
            } else if (tabName.equals("assignments")) {
                for (JsonElement element : list("studentHomework")) {
                    JsonObject homework = element.getAsJsonObject();
                    if (batchIds.contains(homework.get("batchId"))) {
                        items.add(row(homework.get("homeworkId"), StubServer.string(homework, "name"), "Due " + StubServer.string(homework, "dueDate")));
                    }
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        data.add("options", options);
        return data;
    }
}
