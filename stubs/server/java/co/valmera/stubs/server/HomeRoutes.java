// The home screens' endpoints of the stand-in server: the signed-in user's session, the device's
// registration, and the timetable (a day's classes of the user's batches and the events tutors
// make, each event texted to its batch's students when asked).
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class HomeRoutes implements StubServer.Routes {
    private static final int TUTOR = 1;
    private static final int STUDENT = 2;
    private static final int PARENT = 3;
    private static final int PAGE_SIZE = 20;
    private static final Pattern EVENT = Pattern.compile("events/(\\d+)");
    private static final DateTimeFormatter EVENT_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final StubServer server;

    HomeRoutes(StubServer server) {
        this.server = server;
        server.seed("seed-home.json");
    }

    @Override
    public JsonElement route(StubServer.Call call) throws StubServer.ApiError {
        Matcher event = EVENT.matcher(call.path);
        if (call.is("GET", "user/session")) {
            return session(call.user());
        } else if (call.is("POST", "device/register")) {
            return registerDevice(call.user(), call.body);
        } else if (call.is("GET", "events")) {
            return events(call.user(), call);
        } else if (call.is("GET", "events/batches")) {
            JsonObject user = call.user();
            requireTutor(user);
            JsonArray batches = new JsonArray();
            for (JsonObject batch : batchesOf(user)) {
                batches.add(batch.deepCopy());
            }
            return StubServer.wrap("data", batches);
        } else if (call.is("POST", "events")) {
            return createEvents(call.user(), call.body);
        } else if (event.matches() && call.method.equals("PUT")) {
            return updateEvent(call.user(), Integer.parseInt(event.group(1)), call.body);
        } else if (event.matches() && call.method.equals("DELETE")) {
            JsonObject user = call.user();
            requireTutor(user);
            server.store().getAsJsonArray("timetableEvents").remove(event(Integer.parseInt(event.group(1))));
            return StubServer.message("Event deleted");
        }
        return null;
    }

    // The session

    private JsonElement session(JsonObject user) {
        JsonObject session = new JsonObject();
        JsonObject profile = new JsonObject();
        for (String key : new String[]{"id", "name", "email", "mobile", "type"}) {
            if (user.has(key)) {
                profile.add(key, user.get(key));
            }
        }
        session.add("user", profile);
        int unread = 0;
        for (JsonElement element : server.store().getAsJsonArray("notifications")) {
            JsonObject notification = element.getAsJsonObject();
            if (notification.get("userId").getAsInt() == user.get("id").getAsInt() && !notification.get("read").getAsBoolean()) {
                unread++;
            }
        }
        session.addProperty("notificationCount", unread);
        JsonElement declaration = server.store().get("declaration");
        if (declaration != null && declaration.isJsonObject() && !acceptedBy(user)) {
            session.add("permissionAcceptance", declaration.deepCopy());
        }
        return session;
    }

    private boolean acceptedBy(JsonObject user) {
        return user.has("declarationAccepted") && user.get("declarationAccepted").getAsBoolean();
    }

    private JsonElement registerDevice(JsonObject user, JsonObject body) {
        JsonObject device = body.deepCopy();
        device.addProperty("userId", user.get("id").getAsInt());
        server.store().getAsJsonArray("registeredDevices").add(device);
        JsonObject update = new JsonObject();
        JsonObject orgSettings = server.store().getAsJsonObject("orgSettings");
        String latest = orgSettings.get("latestVersion").getAsString();
        String version = StubServer.string(body, "version");
        update.addProperty("title", orgSettings.get("updateTitle").getAsString());
        update.addProperty("message", orgSettings.get("updateMessage").getAsString());
        update.addProperty("versionName", latest);
        update.addProperty("toUpdate", latest.equals(version) ? 0 : 1);
        update.addProperty("isForceUpdate", false);
        update.addProperty("isEnableInAppUpdate", false);
        return StubServer.wrap("data", update);
    }

    // The timetable

    private void requireTutor(JsonObject user) throws StubServer.ApiError {
        if (user.get("type").getAsInt() != TUTOR) {
            throw new StubServer.ApiError(403, "Only tutors can manage events");
        }
    }

    /**
     * The batches a tutor owns, a student is in, or a parent's children are in.
     */
    private List<JsonObject> batchesOf(JsonObject user) {
        List<Integer> students = new ArrayList<>();
        int type = user.get("type").getAsInt();
        if (type == STUDENT) {
            students.add(user.get("studentId").getAsInt());
        } else if (type == PARENT && user.has("children")) {
            for (JsonElement child : user.getAsJsonArray("children")) {
                students.add(child.getAsInt());
            }
        }
        List<JsonObject> batches = new ArrayList<>();
        for (JsonElement element : server.store().getAsJsonArray("batches")) {
            JsonObject batch = element.getAsJsonObject();
            boolean mine = type == TUTOR && user.has("tutorId") && batch.get("ownerId").getAsInt() == user.get("tutorId").getAsInt();
            for (JsonElement id : batch.getAsJsonArray("students")) {
                mine |= type != TUTOR && students.contains(id.getAsInt());
            }
            if (mine) {
                batches.add(batch);
            }
        }
        return batches;
    }

    private JsonElement events(JsonObject user, StubServer.Call call) throws StubServer.ApiError {
        String date = call.query.get("date");
        try {
            LocalDate.parse(date);
        } catch (DateTimeParseException | NullPointerException e) {
            throw new StubServer.ApiError(400, "Invalid date");
        }
        String query = call.query.getOrDefault("query", "").toLowerCase();
        List<Integer> filter = new ArrayList<>();
        for (String id : call.query.getOrDefault("batchIds", "").split(",")) {
            if (!id.isEmpty()) {
                filter.add(Integer.parseInt(id));
            }
        }
        boolean ownClasses = "1".equals(call.query.get("filterType"));
        int page = Integer.parseInt(call.query.getOrDefault("page", "1"));

        List<JsonObject> day = new ArrayList<>();
        for (JsonObject batch : batchesOf(user)) {
            int batchId = batch.get("batchId").getAsInt();
            if (!filter.isEmpty() && !filter.contains(batchId)) {
                continue;
            }
            for (JsonElement element : server.store().getAsJsonArray("classes")) {
                JsonObject lesson = element.getAsJsonObject();
                if (lesson.get("batchId").getAsInt() != batchId
                        || ownClasses && !lesson.get("facultyName").getAsString().equals(StubServer.string(user, "name"))) {
                    continue;
                }
                JsonObject entry = new JsonObject();
                entry.add("id", lesson.get("classId"));
                entry.addProperty("type", "batch");
                entry.add("name", lesson.get("subjectName"));
                entry.add("batchName", batch.get("name"));
                entry.add("facultyName", lesson.get("facultyName"));
                entry.addProperty("startDate", date);
                entry.addProperty("endDate", date);
                entry.add("startTime", lesson.get("start"));
                entry.add("endTime", lesson.get("end"));
                day.add(entry);
            }
            for (JsonElement element : server.store().getAsJsonArray("timetableEvents")) {
                JsonObject event = element.getAsJsonObject();
                if (event.get("batchId").getAsInt() == batchId && event.get("startDate").getAsString().equals(date) && !ownClasses) {
                    day.add(event.deepCopy());
                }
            }
        }
        day.removeIf(entry -> !query.isEmpty() && !(entry.get("name").getAsString().toLowerCase().contains(query)
                || entry.get("batchName").getAsString().toLowerCase().contains(query)));
        day.sort((a, b) -> StubServer.string(a, "startTime").compareTo(StubServer.string(b, "startTime")));

        JsonArray items = new JsonArray();
        int from = (page - 1) * PAGE_SIZE;
        for (int i = from; i < Math.min(day.size(), from + PAGE_SIZE); i++) {
            items.add(day.get(i));
        }
        JsonObject response = StubServer.wrap("data", items);
        response.addProperty("hasMore", day.size() > from + PAGE_SIZE);
        return response;
    }

    private LocalDateTime eventTime(JsonObject body) throws StubServer.ApiError {
        try {
            LocalDateTime time = LocalDateTime.parse(StubServer.string(body, "time"), EVENT_TIME);
            if (time.isBefore(LocalDateTime.now())) {
                throw new StubServer.ApiError(400, "The event's time has passed");
            }
            return time;
        } catch (DateTimeParseException | NullPointerException e) {
            throw new StubServer.ApiError(400, "Invalid event time");
        }
    }

    private String eventName(JsonObject body) throws StubServer.ApiError {
        String name = StubServer.string(body, "name");
        if (name == null || name.trim().isEmpty()) {
            throw new StubServer.ApiError(400, "Name cannot be empty");
        }
        return name.trim();
    }

    private JsonElement createEvents(JsonObject user, JsonObject body) throws StubServer.ApiError {
        requireTutor(user);
        String name = eventName(body);
        LocalDateTime time = eventTime(body);
        JsonArray batchIds = body.getAsJsonArray("batchIds");
        if (batchIds == null || batchIds.size() == 0) {
            throw new StubServer.ApiError(400, "Select a batch");
        }
        List<JsonObject> mine = batchesOf(user);
        JsonArray events = server.store().getAsJsonArray("timetableEvents");
        for (JsonElement id : batchIds) {
            JsonObject batch = mine.stream().filter(b -> b.get("batchId").getAsInt() == id.getAsInt()).findFirst()
                    .orElseThrow(() -> new StubServer.ApiError(403, "Not your batch"));
            JsonObject event = new JsonObject();
            event.addProperty("id", nextEventId());
            event.addProperty("type", "custom");
            event.addProperty("name", name);
            event.add("batchId", batch.get("batchId"));
            event.add("batchName", batch.get("name"));
            event.add("facultyName", user.get("name"));
            setTime(event, time);
            events.add(event);
            if (body.has("sendSms") && body.get("sendSms").getAsBoolean()) {
                textStudents(batch, name + " on " + time.format(EVENT_TIME));
            }
        }
        return StubServer.message("Event created");
    }

    private JsonElement updateEvent(JsonObject user, int eventId, JsonObject body) throws StubServer.ApiError {
        requireTutor(user);
        JsonObject event = event(eventId);
        event.addProperty("name", eventName(body));
        LocalDateTime time = eventTime(body);
        setTime(event, time);
        if (body.has("sendSms") && body.get("sendSms").getAsBoolean()) {
            for (JsonObject batch : batchesOf(user)) {
                if (batch.get("batchId").getAsInt() == event.get("batchId").getAsInt()) {
                    textStudents(batch, event.get("name").getAsString() + " moved to " + time.format(EVENT_TIME));
                }
            }
        }
        return StubServer.message("Event updated");
    }

    private void setTime(JsonObject event, LocalDateTime time) {
        event.addProperty("startDate", time.toLocalDate().toString());
        event.addProperty("endDate", time.toLocalDate().toString());
        event.addProperty("startTime", time.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        event.add("time", event.get("startTime"));
    }

    private JsonObject event(int eventId) throws StubServer.ApiError {
        for (JsonElement element : server.store().getAsJsonArray("timetableEvents")) {
            if (element.getAsJsonObject().get("id").getAsInt() == eventId) {
                return element.getAsJsonObject();
            }
        }
        throw new StubServer.ApiError(404, "Event not found");
    }

    private int nextEventId() {
        int max = 8000;
        for (JsonElement element : server.store().getAsJsonArray("timetableEvents")) {
            max = Math.max(max, element.getAsJsonObject().get("id").getAsInt());
        }
        return max + 1;
    }

    private void textStudents(JsonObject batch, String text) {
        for (JsonElement id : batch.getAsJsonArray("students")) {
            for (JsonElement element : server.store().getAsJsonArray("students")) {
                JsonObject student = element.getAsJsonObject();
                if (student.get("studentId").getAsInt() == id.getAsInt()) {
                    JsonObject sms = new JsonObject();
                    sms.add("to", student.get("parentMobile"));
                    sms.addProperty("text", text);
                    server.store().getAsJsonArray("sms").add(sms);
                }
            }
        }
    }
}
