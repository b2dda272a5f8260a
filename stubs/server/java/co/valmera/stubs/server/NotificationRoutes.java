// Part of the stand-in for the app's backend (see StubServer): a tutor's push notifications. One
// sent now reaches the users of its recipients (the students of its batches and their parents, or
// an app-downloads audience) in their received list, and texts them when asked, which spends the
// tutor's SMS; one scheduled waits, can still be changed, and goes out once its time has come.
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class NotificationRoutes implements StubServer.Routes {
    private static final int TUTOR = 1;
    private static final int STUDENT = 2;
    private static final int PARENT = 3;
    /** The app-downloads audiences: everyone, students only, parents only. */
    private static final int ALL_USERS = 1;
    private static final int STUDENTS = 2;
    private static final Pattern NOTIFICATION = Pattern.compile("notifications/([^/]+)");
    private static final String[] EDITABLE = {"notificationType", "notificationText", "sendSMS", "deeplinkForEdit",
            "scheduledAt", "imageUrl", "imageName"};

    private final StubServer server;

    NotificationRoutes(StubServer server) {
        this.server = server;
        server.seed("seed-notifications.json");
    }

    @Override
    public JsonElement route(StubServer.Call call) throws StubServer.ApiError {
        if (!call.path.equals("notifications") && !call.path.startsWith("notifications/")) {
            return null;
        }
        JsonObject user = call.user();
        sendDue();
        Matcher notification = NOTIFICATION.matcher(call.path);
        if (call.is("GET", "notifications")) {
            return list(user, call.query.getOrDefault("type", "RECEIVED"));
        } else if (call.is("PUT", "notifications/read")) {
            for (JsonElement element : server.store().getAsJsonArray("notifications")) {
                if (element.getAsJsonObject().get("userId").getAsInt() == user.get("id").getAsInt()) {
                    element.getAsJsonObject().addProperty("read", true);
                }
            }
            return StubServer.message("Notifications read");
        } else if (call.is("GET", "notifications/recipients")) {
            return recipients(requireTutor(user));
        } else if (call.is("POST", "notifications/sms-count")) {
            return smsCount(requireTutor(user), StubServer.string(call.body, "text"));
        } else if (call.is("POST", "notifications")) {
            return create(requireTutor(user), call.body);
        } else if (notification.matches() && call.method.equals("PUT")) {
            return update(requireTutor(user), notification.group(1), call.body);
        } else if (notification.matches() && call.method.equals("DELETE")) { // a notification's details
            return delete(user, notification.group(1));
        }
        return null;
    }

    private static JsonObject requireTutor(JsonObject user) throws StubServer.ApiError {
        if (user.get("type").getAsInt() != TUTOR) {
            throw new StubServer.ApiError(403, "Only tutors can send notifications");
        }
        return user;
    }

    // The lists

    private JsonElement list(JsonObject user, String type) throws StubServer.ApiError {
        JsonArray notifications = new JsonArray();
        int scheduled = 0;
        if (type.equals("RECEIVED")) {
            JsonArray received = server.store().getAsJsonArray("notifications");
            for (int i = received.size() - 1; i >= 0; i--) {
                JsonObject entry = received.get(i).getAsJsonObject();
                if (entry.get("userId").getAsInt() == user.get("id").getAsInt()) {
                    JsonObject shown = new JsonObject();
                    shown.addProperty("_id", entry.get("id").getAsString());
                    shown.add("type", entry.get("title"));
                    shown.add("message", entry.get("message"));
                    shown.add("createdAt", entry.get("createdAt"));
                    shown.add("tutorName", entry.get("tutorName"));
                    shown.addProperty("isRead", entry.get("read").getAsBoolean() ? 1 : 0);
                    // where the notice sent leads
                    for (JsonElement sent : server.store().getAsJsonArray("sentNotifications")) {
                        if (sent.getAsJsonObject().get("_id").equals(entry.get("notificationId"))) {
                            shown.add("deeplinkForEdit", sent.getAsJsonObject().get("deeplinkForEdit"));
                        }
                    }
                    notifications.add(shown);
                }
            }
        } else if (type.equals("SENT") || type.equals("SCHEDULED")) {
            requireTutor(user);
            for (JsonElement element : server.store().getAsJsonArray("sentNotifications")) {
                JsonObject sent = element.getAsJsonObject();
                if (sent.get("tutorId").getAsInt() == user.get("tutorId").getAsInt() && sent.has("sentAt") == type.equals("SENT")) {
                    notifications.add(sent.deepCopy());
                }
            }
        } else {
            throw new StubServer.ApiError(400, "type is RECEIVED, SENT or SCHEDULED");
        }
        if (user.get("type").getAsInt() == TUTOR) {
            for (JsonElement element : server.store().getAsJsonArray("sentNotifications")) {
                JsonObject sent = element.getAsJsonObject();
                if (sent.get("tutorId").getAsInt() == user.get("tutorId").getAsInt() && !sent.has("sentAt")) {
                    scheduled++;
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("notifications", notifications);
        data.addProperty("scheduledCount", scheduled);
        return StubServer.wrap("data", data);
    }

    // Whom a notification can go to

    private JsonElement recipients(JsonObject tutor) {
        JsonArray batches = new JsonArray();
        for (JsonElement element : server.store().getAsJsonArray("batches")) {
            JsonObject batch = element.getAsJsonObject();
            if (batch.get("ownerId").getAsInt() == tutor.get("tutorId").getAsInt()) {
                batches.add(recipient(batch.get("name").getAsString(), batch.get("batchId").getAsInt()));
            }
        }
        JsonArray courses = new JsonArray();
        JsonArray heldCourses = server.store().getAsJsonArray("storeCatalog");
        if (heldCourses != null) {
            for (JsonElement element : heldCourses) {
                JsonObject course = element.getAsJsonObject();
                courses.add(recipient(course.get("name").getAsString(), course.get("id").getAsInt()));
            }
        }
        JsonObject responseData = new JsonObject();
        responseData.add("appDownloads", server.store().getAsJsonArray("notificationAudiences").deepCopy());
        responseData.add("batchData", batches);
        responseData.add("courseData", courses);
        return StubServer.wrap("data", StubServer.wrap("responseData", responseData));
    }

    private static JsonObject recipient(String name, int value) {
        JsonObject recipient = new JsonObject();
        recipient.addProperty("name", name);
        recipient.addProperty("value", value);
        recipient.addProperty("isSelected", false);
        return recipient;
    }

    // What a text costs in SMS

    /**
     * The SMS one recipient's text takes: 160 characters each (70 for text outside plain ASCII),
     * 153 (67) each once it takes several.
     */
    private static int smsUnits(String text) {
        boolean plain = text.chars().allMatch(c -> c < 128);
        int single = plain ? 160 : 70;
        int part = plain ? 153 : 67;
        return text.length() <= single ? 1 : (text.length() + part - 1) / part;
    }

    private JsonElement smsCount(JsonObject tutor, String text) throws StubServer.ApiError {
        if (text == null) {
            throw new StubServer.ApiError(400, "text is required");
        }
        int units = smsUnits(text);
        boolean plain = text.chars().allMatch(c -> c < 128);
        int perUnit = units == 1 ? (plain ? 160 : 70) : (plain ? 153 : 67);
        int inLast = text.length() - (units - 1) * perUnit;
        JsonObject data = new JsonObject();
        data.addProperty("smsLength", units);
        data.addProperty("smsPercentage", 100f * inLast / perUnit);
        JsonArray info = new JsonArray();
        info.add("1 SMS holds 160 characters, or 70 in other scripts");
        info.add("This text takes " + units + " SMS for each recipient");
        info.add("You have " + smsLeft(tutor) + " SMS left");
        data.add("infoMessageList", info);
        return StubServer.wrap("data", data);
    }

    private JsonObject balance(JsonObject tutor) {
        JsonArray balances = server.store().getAsJsonArray("rechargeBalances");
        if (balances != null) {
            for (JsonElement element : balances) {
                if (element.getAsJsonObject().get("tutorId").getAsInt() == tutor.get("tutorId").getAsInt()) {
                    return element.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private long smsLeft(JsonObject tutor) {
        JsonObject balance = balance(tutor);
        return balance == null ? 0 : balance.get("smsLeft").getAsLong();
    }

    // Sending

    private JsonElement create(JsonObject tutor, JsonObject body) throws StubServer.ApiError {
        String title = StubServer.string(body, "notificationType");
        if (title == null || title.trim().length() < 3) {
            throw new StubServer.ApiError(400, "The title needs at least 3 characters");
        }
        boolean anyRecipient = (body.has("batchIdArr") && body.getAsJsonArray("batchIdArr").size() > 0)
                || (body.has("courseIdArr") && body.getAsJsonArray("courseIdArr").size() > 0)
                || body.has("appDownloads") || flag(body, "allBatches") || flag(body, "allCourses");
        if (!anyRecipient) {
            throw new StubServer.ApiError(400, "Select at least one recipient");
        }
        JsonArray sent = server.store().getAsJsonArray("sentNotifications");
        JsonObject notification = new JsonObject();
        notification.addProperty("_id", "n" + (sent.size() + 1 + deleted));
        notification.add("tutorId", tutor.get("tutorId"));
        notification.add("tutorName", tutor.get("name"));
        notification.addProperty("createdAt", now());
        for (String key : new String[]{"recipients", "batchIdArr", "courseIdArr", "appDownloads", "allBatches", "allCourses",
                "unselectedBatchIdArr", "unselectCourseIdArr"}) {
            if (body.has(key)) {
                notification.add(key, body.get(key));
            }
        }
        apply(notification, body);
        if (!notification.has("sentAt")) {
            requireFuture(notification);
        }
        sent.add(notification);
        JsonObject response = StubServer.message(notification.has("sentAt") ? "Notification sent" : "Notification scheduled");
        response.add("data", notification.deepCopy());
        return response;
    }

    private JsonElement update(JsonObject tutor, String id, JsonObject body) throws StubServer.ApiError {
        JsonObject notification = null;
        for (JsonElement element : server.store().getAsJsonArray("sentNotifications")) {
            if (id.equals(StubServer.string(element.getAsJsonObject(), "_id"))) {
                notification = element.getAsJsonObject();
            }
        }
        if (notification == null || notification.get("tutorId").getAsInt() != tutor.get("tutorId").getAsInt()) {
            throw new StubServer.ApiError(404, "Notification not found");
        }
        if (notification.has("sentAt")) {
            throw new StubServer.ApiError(403, "A notification that was sent can't be changed");
        }
        String title = StubServer.string(body, "notificationType");
        if (title != null && title.trim().length() < 3) {
            throw new StubServer.ApiError(400, "The title needs at least 3 characters");
        }
        JsonObject changed = notification.deepCopy();
        apply(changed, body);
        if (!changed.has("sentAt")) {
            requireFuture(changed);
        }
        for (String key : changed.keySet()) {
            notification.add(key, changed.get(key));
        }
        JsonObject response = StubServer.message("Notification saved");
        response.add("data", notification.deepCopy());
        return response;
    }

    /**
     * Takes the body's fields; one that is not scheduled (an empty scheduledAt) goes out now.
     */
    private void apply(JsonObject notification, JsonObject body) throws StubServer.ApiError {
        for (String key : EDITABLE) {
            if (body.has(key)) {
                notification.add(key, body.get(key));
            }
        }
        notification.add("type", notification.get("notificationType"));
        notification.add("message", notification.get("notificationText"));
        String scheduledAt = StubServer.string(notification, "scheduledAt");
        if (scheduledAt == null || scheduledAt.isEmpty()) {
            notification.addProperty("scheduledAt", "");
            send(notification);
        }
    }

    private static void requireFuture(JsonObject notification) throws StubServer.ApiError {
        if (!scheduledTime(notification).isAfter(Instant.now())) {
            throw new StubServer.ApiError(400, "The notification time should be after the current time");
        }
    }

    /**
     * The time now as the app reads it (to the millisecond, in UTC).
     */
    private static String now() {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC).format(Instant.now());
    }

    private static Instant scheduledTime(JsonObject notification) throws StubServer.ApiError {
        try {
            return Instant.parse(StubServer.string(notification, "scheduledAt"));
        } catch (DateTimeParseException e) {
            throw new StubServer.ApiError(400, "scheduledAt is not a time");
        }
    }

    private static boolean flag(JsonObject body, String key) {
        return body.has(key) && body.get(key).getAsInt() == 1;
    }

    /**
     * Scheduled notifications whose time has come go out.
     */
    private void sendDue() throws StubServer.ApiError {
        for (JsonElement element : server.store().getAsJsonArray("sentNotifications")) {
            JsonObject notification = element.getAsJsonObject();
            if (!notification.has("sentAt") && !scheduledTime(notification).isAfter(Instant.now())) {
                send(notification);
            }
        }
    }

    /**
     * Puts the notification in each recipient user's received list, and texts them when asked:
     * each text spends the SMS it takes from the tutor's balance, and none is sent without enough.
     */
    private void send(JsonObject notification) throws StubServer.ApiError {
        Set<JsonObject> users = recipientUsers(notification);
        String message = StubServer.string(notification, "message");
        String text = message == null || message.isEmpty() ? notification.get("type").getAsString() : message;
        boolean sms = notification.has("sendSMS") && notification.get("sendSMS").getAsInt() == 1;
        if (sms) {
            JsonObject tutor = new JsonObject();
            tutor.add("tutorId", notification.get("tutorId"));
            JsonObject balance = balance(tutor);
            long cost = (long) smsUnits(text) * users.size();
            if (balance == null || balance.get("smsLeft").getAsLong() < cost) {
                throw new StubServer.ApiError(400, "Not enough SMS left: this notification takes " + cost);
            }
            balance.addProperty("smsLeft", balance.get("smsLeft").getAsLong() - cost);
        }
        JsonArray received = server.store().getAsJsonArray("notifications");
        int nextId = 0;
        for (JsonElement element : received) {
            nextId = Math.max(nextId, element.getAsJsonObject().get("id").getAsInt());
        }
        String now = now();
        for (JsonObject user : users) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", ++nextId);
            entry.add("userId", user.get("id"));
            entry.add("title", notification.get("type"));
            entry.add("message", notification.get("message"));
            entry.add("tutorName", notification.get("tutorName"));
            entry.add("notificationId", notification.get("_id"));
            entry.addProperty("createdAt", now);
            entry.addProperty("read", false);
            received.add(entry);
            if (sms && user.has("mobile")) {
                JsonObject texted = new JsonObject();
                texted.add("to", user.get("mobile"));
                texted.addProperty("text", text);
                server.store().getAsJsonArray("sms").add(texted);
            }
        }
        notification.addProperty("sentAt", now);
        notification.addProperty("notificationDate", now);
    }

    /**
     * The users a notification reaches: the students of its batches (all the tutor's batches but
     * the unselected ones when allBatches is 1) with their parents, and its app-downloads audience.
     */
    private Set<JsonObject> recipientUsers(JsonObject notification) {
        Set<Integer> studentIds = new LinkedHashSet<>();
        Set<Integer> batchIds = new LinkedHashSet<>();
        if (flag(notification, "allBatches")) {
            Set<Integer> unselected = ids(notification, "unselectedBatchIdArr");
            for (JsonElement element : server.store().getAsJsonArray("batches")) {
                JsonObject batch = element.getAsJsonObject();
                if (batch.get("ownerId").getAsInt() == notification.get("tutorId").getAsInt()
                        && !unselected.contains(batch.get("batchId").getAsInt())) {
                    batchIds.add(batch.get("batchId").getAsInt());
                }
            }
        }
        batchIds.addAll(ids(notification, "batchIdArr"));
        for (JsonElement element : server.store().getAsJsonArray("batches")) {
            JsonObject batch = element.getAsJsonObject();
            if (batchIds.contains(batch.get("batchId").getAsInt())) {
                for (JsonElement id : batch.getAsJsonArray("students")) {
                    studentIds.add(id.getAsInt());
                }
            }
        }
        int audience = notification.has("appDownloads") && !notification.get("appDownloads").isJsonNull()
                ? notification.get("appDownloads").getAsInt() : 0;
        Set<JsonObject> users = new LinkedHashSet<>();
        for (JsonElement element : server.store().getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            int type = user.get("type").getAsInt();
            boolean inAudience = audience == ALL_USERS ? type == STUDENT || type == PARENT
                    : audience == STUDENTS ? type == STUDENT : audience != 0 && type == PARENT;
            boolean inBatch = (type == STUDENT && studentIds.contains(user.get("studentId").getAsInt()))
                    || (type == PARENT && user.has("children") && childIn(user.getAsJsonArray("children"), studentIds));
            if (inAudience || inBatch) {
                users.add(user);
            }
        }
        return users;
    }

    private static boolean childIn(JsonArray children, Set<Integer> studentIds) {
        for (JsonElement child : children) {
            if (studentIds.contains(child.getAsInt())) {
                return true;
            }
        }
        return false;
    }

    private static Set<Integer> ids(JsonObject notification, String key) {
        Set<Integer> ids = new LinkedHashSet<>();
        if (notification.has(key) && notification.get(key).isJsonArray()) {
            for (JsonElement id : notification.getAsJsonArray(key)) {
                ids.add(id.getAsInt());
            }
        }
        return ids;
    }

    // Deleting (a notification's details)

    /** How many sent notifications were deleted, so that a new one's id is never reused. */
    private int deleted;

    /**
     * The tutor deletes one they sent or scheduled; any user one they received. What is deleted is
     * gone from the lists.
     */
    private JsonElement delete(JsonObject user, String id) throws StubServer.ApiError {
        JsonArray sent = server.store().getAsJsonArray("sentNotifications");
        for (int i = 0; i < sent.size(); i++) {
            JsonObject notification = sent.get(i).getAsJsonObject();
            if (id.equals(StubServer.string(notification, "_id")) && user.get("type").getAsInt() == TUTOR
                    && notification.get("tutorId").getAsInt() == user.get("tutorId").getAsInt()) {
                sent.remove(i);
                deleted++;
                return StubServer.message("Notification deleted");
            }
        }
        JsonArray received = server.store().getAsJsonArray("notifications");
        for (int i = 0; i < received.size(); i++) {
            JsonObject notification = received.get(i).getAsJsonObject();
            if (id.equals(notification.get("id").getAsString()) && notification.get("userId").getAsInt() == user.get("id").getAsInt()) {
                received.remove(i);
                return StubServer.message("Notification deleted");
            }
        }
        throw new StubServer.ApiError(404, "Notification not found");
    }
}
