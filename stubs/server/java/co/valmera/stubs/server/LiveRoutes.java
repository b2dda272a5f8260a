// The stand-in server's live-class endpoints: the store's courses a live class can be held for, the
// live classes a tutor creates for a batch or courses (paid for with the tutor's live hours), and
// students joining them (seed-live.json; its batch belongs to a tutor with no live hours left).
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class LiveRoutes implements StubServer.Routes {
    private static final int MULTIPLE_COURSE = 3;
    private static final Pattern SESSION = Pattern.compile("live/sessions/(\\d+)");
    private static final Pattern JOIN = Pattern.compile("live/sessions/(\\d+)/join");
    private final StubServer server;

    LiveRoutes(StubServer server) {
        this.server = server;
        server.seed("seed-live.json");
    }

    @Override
    public JsonElement route(StubServer.Call call) throws StubServer.ApiError {
        if (call.is("GET", "live/courses")) {
            JsonObject user = call.user();
            if (user.get("type").getAsInt() != 1) {
                throw new StubServer.ApiError(403, "Only tutors can hold live classes");
            }
            return courses(call.query.get("search"), call.query.getOrDefault("selected", ""),
                    Integer.parseInt(call.query.getOrDefault("page", "1")),
                    Integer.parseInt(call.query.getOrDefault("pageSize", "10")));
        }
        Matcher session = SESSION.matcher(call.path);
        Matcher join = JOIN.matcher(call.path);
        if (call.is("GET", "live/data")) {
            return liveData(tutor(call), Integer.parseInt(call.query.get("entityId")), Integer.parseInt(call.query.get("courseType")));
        } else if (call.is("POST", "live/sessions")) {
            return save(tutor(call), null, call.body);
        } else if (call.method.equals("PUT") && session.matches()) {
            return save(tutor(call), own(tutor(call), session.group(1)), call.body);
        } else if (call.method.equals("GET") && session.matches()) {
            call.user();
            return find(session.group(1));
        } else if (call.method.equals("DELETE") && session.matches()) {
            server.store().getAsJsonArray("liveSessions").remove(own(tutor(call), session.group(1)));
            return StubServer.message("The live class is cancelled");
        } else if (call.method.equals("POST") && join.matches()) {
            return join(call.user(), find(join.group(1)));
        }
        return null;
    }

    private static JsonObject tutor(StubServer.Call call) throws StubServer.ApiError {
        JsonObject user = call.user();
        if (user.get("type").getAsInt() != 1) {
            throw new StubServer.ApiError(403, "Only tutors can hold live classes");
        }
        return user;
    }

    private JsonObject find(String id) throws StubServer.ApiError {
        for (JsonElement session : server.store().getAsJsonArray("liveSessions")) {
            if (session.getAsJsonObject().get("liveSessionId").getAsString().equals(id)) {
                return session.getAsJsonObject();
            }
        }
        throw new StubServer.ApiError(404, "Live class not found");
    }

    private JsonObject own(JsonObject tutor, String id) throws StubServer.ApiError {
        JsonObject session = find(id);
        if (!session.get("tutorId").equals(tutor.get("id"))) {
            throw new StubServer.ApiError(403, "This live class is not yours");
        }
        return session;
    }

    private JsonObject credit(JsonObject tutor) {
        for (JsonElement credit : server.store().getAsJsonArray("rechargeBalances")) {
            if (credit.getAsJsonObject().get("tutorId").equals(tutor.get("tutorId"))) {
                return credit.getAsJsonObject();
            }
        }
        return null;
    }

    private int hoursLeft(JsonObject tutor) {
        JsonObject credit = credit(tutor);
        return credit == null ? 0 : credit.get("liveHoursLeft").getAsInt();
    }

    /**
     * The batch the tutor owns, or null.
     */
    private JsonObject batch(JsonObject tutor, int batchId) {
        for (JsonElement batch : server.store().getAsJsonArray("batches")) {
            JsonObject object = batch.getAsJsonObject();
            if (object.get("batchId").getAsInt() == batchId && object.get("ownerId").equals(tutor.get("tutorId"))) {
                return object;
            }
        }
        return null;
    }

    /**
     * The students who bought the store's course.
     */
    private int subscribers(int courseId) {
        int buyers = 0;
        for (JsonElement enrolment : server.store().getAsJsonArray("storeEnrolments")) {
            buyers += enrolment.getAsJsonObject().get("courseId").getAsInt() == courseId ? 1 : 0;
        }
        return buyers;
    }

    /**
     * The store's courses (storeCatalog), each with the students who bought it.
     */
    private JsonArray liveCourses() {
        JsonArray courses = new JsonArray();
        for (JsonElement element : server.store().getAsJsonArray("storeCatalog")) {
            JsonObject course = new JsonObject();
            course.add("courseId", element.getAsJsonObject().get("id"));
            course.add("name", element.getAsJsonObject().get("name"));
            course.addProperty("subscribers", subscribers(course.get("courseId").getAsInt()));
            courses.add(course);
        }
        return courses;
    }

    /**
     * The tutor's live hours (allotted: those left and those the tutor's classes took) and the
     * students a class for the batch or course reaches.
     */
    private JsonElement liveData(JsonObject tutor, int entityId, int courseType) throws StubServer.ApiError {
        int left = hoursLeft(tutor);
        int used = 0;
        for (JsonElement session : server.store().getAsJsonArray("liveSessions")) {
            if (session.getAsJsonObject().get("tutorId").equals(tutor.get("id"))) {
                used += session.getAsJsonObject().get("expectedDuration").getAsInt() / 3600;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("durationAlloted", (left + used) + " hrs");
        data.addProperty("durationLeft", left + " hrs");
        data.addProperty("percentage", left + used == 0 ? 0 : left * 100.0 / (left + used));
        if (courseType == MULTIPLE_COURSE) {
            data.addProperty("maxStudents", subscribers(entityId));
            data.addProperty("rechargeMessage", left > 0 ? "" : "Your live hours are used up. Recharge to go live.");
        } else {
            JsonObject batch = batch(tutor, entityId);
            if (batch == null) {
                throw new StubServer.ApiError(404, "Batch not found");
            }
            data.addProperty("maxStudents", batch.getAsJsonArray("students").size());
            data.addProperty("rechargeMessage", "");
        }
        return StubServer.wrap("data", data);
    }

    /**
     * A new live class, or one rescheduled (existing). A tutor without live hours is told to
     * recharge; a class now, unlike one scheduled, opens straight away.
     */
    private JsonElement save(JsonObject tutor, JsonObject existing, JsonObject body) throws StubServer.ApiError {
        boolean broadcast = body.get("isAgora").getAsInt() == 1;
        String title = StubServer.string(body, "title");
        if (title == null || title.trim().isEmpty()) {
            throw new StubServer.ApiError(400, "A title is required");
        }
        int courseType = body.get("courseType").getAsInt();
        int entityId = body.get("entityId").getAsInt();
        JsonArray courses = new JsonArray();
        int students = 0;
        if (courseType == MULTIPLE_COURSE) {
            if (!body.has("courseIds") || body.getAsJsonArray("courseIds").size() == 0) {
                throw new StubServer.ApiError(400, "Choose at least one course");
            }
            for (JsonElement id : body.getAsJsonArray("courseIds")) {
                for (JsonElement course : liveCourses()) {
                    JsonObject object = course.getAsJsonObject();
                    if (object.get("courseId").getAsInt() == id.getAsInt()) {
                        JsonObject chosen = new JsonObject();
                        chosen.add("id", id);
                        chosen.add("name", object.get("name"));
                        chosen.add("subscribers", object.get("subscribers"));
                        courses.add(chosen);
                        students += object.get("subscribers").getAsInt();
                    }
                }
            }
        } else {
            JsonObject batch = batch(tutor, entityId);
            if (batch == null) {
                throw new StubServer.ApiError(404, "Batch not found");
            }
            students = batch.getAsJsonArray("students").size();
        }
        JsonObject result = new JsonObject();
        if (hoursLeft(tutor) <= 0) {
            JsonObject refused = new JsonObject();
            refused.addProperty("isLiveClassEliglible", 0);
            refused.addProperty("showRechargeButton", 1);
            result.addProperty("message", "Your live hours are used up. Recharge to go live.");
            result.add(broadcast ? "data" : "session", refused);
            return result;
        }
        JsonObject session = existing;
        if (session == null) {
            int id = server.store().get("nextLiveSessionId").getAsInt();
            server.store().addProperty("nextLiveSessionId", id + 1);
            session = new JsonObject();
            session.addProperty("liveSessionId", id);
            session.add("tutorId", tutor.get("id"));
            session.addProperty("channelName", "live-" + id);
            session.addProperty("expectedDuration", 3600);
            server.store().getAsJsonArray("liveSessions").add(session);
            credit(tutor).addProperty("liveHoursLeft", hoursLeft(tutor) - 1);
        }
        session.addProperty("title", title);
        session.addProperty("entityId", entityId);
        session.addProperty("type", courseType);
        session.add("courses", courses);
        session.addProperty("expectedStudents", students);
        for (String key : new String[]{"isSchedule", "isWeb", "showVideoOnWeb", "sendSms", "isAgora"}) {
            session.add(key, body.get(key));
        }
        session.add("scheduleTime", body.get("scheduleTime"));
        session.addProperty("status", body.get("isSchedule").getAsInt() == 1 ? "scheduled" : "live");

        JsonObject created = new JsonObject();
        created.addProperty("isLiveClassEliglible", 1);
        created.addProperty("showRechargeButton", 0);
        created.add("liveSessionId", session.get("liveSessionId"));
        result.addProperty("message", existing == null ? "The live class is created" : "The live class is rescheduled");
        if (!broadcast) {
            result.add("session", created);
            return result;
        }
        created.add("uid", tutor.get("id"));
        created.add("channelName", session.get("channelName"));
        created.addProperty("appId", "valmera-live");
        created.addProperty("agoraId", "rtc-" + session.get("channelName").getAsString());
        created.addProperty("chatId", "rtm-" + session.get("channelName").getAsString());
        created.addProperty("title", title);
        created.add("tutorName", tutor.get("name"));
        created.add("expectedDuration", session.get("expectedDuration"));
        created.addProperty("entityType", courseType);
        created.addProperty("entityId", entityId);
        result.add("data", created);
        return result;
    }

    /**
     * What a student watches a streamed class with; a class that has ended can't be joined.
     */
    private JsonElement join(JsonObject user, JsonObject session) throws StubServer.ApiError {
        if ("ended".equals(StubServer.string(session, "status"))) {
            throw new StubServer.ApiError(400, "This live class has ended");
        }
        String channel = session.get("channelName").getAsString();
        JsonObject data = new JsonObject();
        data.addProperty("roomId", channel);
        data.addProperty("token", "hms-" + channel + "-" + user.get("id").getAsString());
        data.addProperty("hlsUrl", server.url() + "media/live/" + session.get("liveSessionId").getAsString() + ".m3u8");
        return StubServer.wrap("data", data);
    }

    /**
     * The store's courses whose name has the search text, a page at a time: the selected ones
     * first (in the order given), marked, then the others.
     */
    private JsonElement courses(String search, String selected, int page, int pageSize) {
        List<String> selectedIds = Arrays.asList(selected.split(","));
        JsonArray matching = new JsonArray();
        for (String id : selectedIds) {
            for (JsonElement course : liveCourses()) {
                if (course.getAsJsonObject().get("courseId").getAsString().equals(id) && matches(course, search)) {
                    matching.add(withSelection(course, 1));
                }
            }
        }
        for (JsonElement course : liveCourses()) {
            if (!selectedIds.contains(course.getAsJsonObject().get("courseId").getAsString()) && matches(course, search)) {
                matching.add(withSelection(course, 0));
            }
        }
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * pageSize; i < Math.min(matching.size(), page * pageSize); i++) {
            items.add(matching.get(i));
        }
        JsonObject model = StubServer.wrap("liveCourseListModel", items);
        model.addProperty("hasMore", page * pageSize < matching.size());
        return model;
    }

    private static boolean matches(JsonElement course, String search) {
        JsonObject object = course.getAsJsonObject();
        return (search == null || object.get("name").getAsString()
                .toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT)));
    }

    private static JsonObject withSelection(JsonElement course, int selected) {
        JsonObject copy = course.getAsJsonObject().deepCopy();
        copy.addProperty("isSelected", selected);
        return copy;
    }
}
