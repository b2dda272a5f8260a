// The home screens' endpoints of the stand-in server: the signed-in user's session, the device's
// registration, and the timetable (a day's classes of the user's batches and the events tutors
// make, each event texted to its batch's students when asked).
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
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
    private static final Pattern BATCH_TESTS = Pattern.compile("student/batches/([^/]+)/tests");
    private static final Pattern BATCH_ATTENDANCE = Pattern.compile("student/batches/(\\d+)/attendance");
    private static final Pattern FEEDBACK = Pattern.compile("attendance/(\\d+)/feedback");
    private static final DateTimeFormatter EVENT_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final StubServer server;

    HomeRoutes(StubServer server) {
        this.server = server;
        server.seed("seed-home.json");
        server.seed("seed-homes.json");
        // a course card's page is the store's web page on this server
        for (JsonElement card : server.store().getAsJsonArray("stickyCards")) {
            JsonObject link = card.getAsJsonObject().getAsJsonObject("card").getAsJsonObject("card").getAsJsonObject("cta").getAsJsonObject("deeplink");
            link.addProperty("paramOne", server.url() + link.get("paramOne").getAsString());
        }
    }

    @Override
    public JsonElement route(StubServer.Call call) throws StubServer.ApiError {
        Matcher event = EVENT.matcher(call.path);
        Matcher batchTests = BATCH_TESTS.matcher(call.path);
        Matcher batchAttendance = BATCH_ATTENDANCE.matcher(call.path);
        Matcher feedback = FEEDBACK.matcher(call.path);
        if (call.is("GET", "home/batches")) {
            JsonArray batches = new JsonArray();
            for (JsonObject batch : batchesOf(call.user(), call)) {
                batches.add(batch.deepCopy());
            }
            return StubServer.wrap("data", batches);
        } else if (call.is("GET", "home/tabs")) {
            JsonObject user = call.user();
            JsonObject data = new JsonObject();
            // a user's own tabs (the other seed user of a type holds the pages its home builds beyond the bar's five), else the type's
            JsonObject homeTabs = server.store().getAsJsonObject("homeTabs");
            String own = user.get("id").getAsString();
            data.add("tabs", homeTabs.get(homeTabs.has(own) ? own : user.get("type").getAsString()).deepCopy());
            if (user.get("type").getAsInt() == TUTOR) {
                data.add("callHelp", server.store().get("callHelp").deepCopy());
            }
            return StubServer.wrap("data", data);
        } else if (call.is("GET", "student/dashboard")) {
            return dashboard(call.user(), call);
        } else if (batchTests.matches() && call.method.equals("GET")) {
            return batchTests(call.user(), call, batchTests.group(1));
        } else if (batchAttendance.matches() && call.method.equals("GET")) {
            return attendance(call.user(), call, Integer.parseInt(batchAttendance.group(1)));
        } else if (feedback.matches() && call.method.equals("PUT")) {
            return feedback(call.user(), Integer.parseInt(feedback.group(1)), call.body);
        } else if (call.is("GET", "user/session")) {
            return session(call.user());
        } else if (call.is("POST", "device/register")) {
            return registerDevice(call.user(), call.body);
        } else if (call.is("GET", "events")) {
            return events(call.user(), call);
        } else if (call.is("GET", "events/batches")) {
            JsonObject user = call.user();
            requireTutor(user);
            JsonArray batches = new JsonArray();
            for (JsonObject batch : batchesOf(user, call)) {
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
        return homeScreens(call);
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
     * The batches a tutor owns, a student is in, or a parent's children are in (only the one the
     * call's studentId names, the child the parent picked, when a call is given).
     */
    private List<JsonObject> batchesOf(JsonObject user, StubServer.Call call) {
        List<Integer> students = new ArrayList<>();
        int type = user.get("type").getAsInt();
        if (type == STUDENT) {
            students.add(user.get("studentId").getAsInt());
        } else if (type == PARENT && user.has("children")) {
            for (JsonElement child : user.getAsJsonArray("children")) {
                if (call == null || child.getAsString().equals(call.query.get("studentId"))) {
                    students.add(child.getAsInt());
                }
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
        for (JsonObject batch : batchesOf(user, call)) {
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
            for (JsonElement element : server.store().getAsJsonArray("tests")) {
                JsonObject test = element.getAsJsonObject();
                if (user.get("type").getAsInt() == STUDENT && test.get("batchId").getAsInt() == batchId && !ownClasses
                        && (!test.has("students") || test.getAsJsonArray("students").contains(user.get("studentId")))) {
                    JsonObject entry = testEvent(test, batch, date);
                    if (entry != null && entry.get("startDate").getAsString().compareTo(date) <= 0 && entry.get("endDate").getAsString().compareTo(date) >= 0) {
                        day.add(entry);
                    }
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

    /**
     * A test's start and end; a practice test given without times (as the app gives one) from when
     * it was made, open to the end of the date's day.
     */
    static String[] window(JsonObject test, String date) {
        if (StubServer.string(test, "startTime") == null && test.get("testType").getAsInt() == 3) {
            return new String[]{StubServer.string(test, "createdAt"), date + "T23:59:59"};
        }
        return new String[]{StubServer.string(test, "startTime"), StubServer.string(test, "endTime")};
    }

    /**
     * A batch test as the timetable lists it, on each day of its window.
     */
    private static JsonObject testEvent(JsonObject test, JsonObject batch, String date) {
        String[] window = window(test, date);
        String start = window[0];
        String end = window[1];
        if (start == null || start.length() < 19) {
            return null;
        }
        end = end == null || end.length() < 19 ? start : end;
        JsonObject entry = new JsonObject();
        entry.add("id", test.get("batchTestId"));
        entry.addProperty("type", new String[]{"", "offline_test", "online_test", "practice_test", "online_test"}[test.get("testType").getAsInt()]);
        entry.add("name", test.get("testName"));
        entry.add("batchName", batch.get("name"));
        entry.add("facultyName", test.get("tutorName"));
        entry.addProperty("startDate", start.substring(0, 10));
        entry.addProperty("endDate", end.substring(0, 10));
        entry.addProperty("startTime", start.substring(11));
        entry.addProperty("endTime", end.substring(11));
        return entry;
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
        List<JsonObject> mine = batchesOf(user, null);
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
            for (JsonObject batch : batchesOf(user, null)) {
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

    // A student's reports and attendance

    /**
     * The student a call is about: the signed-in student, or the parent's child it names.
     */
    static int studentOf(JsonObject user, StubServer.Call call) throws StubServer.ApiError {
        int type = user.get("type").getAsInt();
        if (type == STUDENT) {
            return user.get("studentId").getAsInt();
        }
        int studentId = Integer.parseInt(call.query.getOrDefault("studentId", "-1"));
        if (type == PARENT && user.has("children")) {
            for (JsonElement child : user.getAsJsonArray("children")) {
                if (child.getAsInt() == studentId) {
                    return studentId;
                }
            }
            throw new StubServer.ApiError(403, "Link this student first");
        }
        throw new StubServer.ApiError(403, "Only students and parents have reports");
    }

    private List<JsonObject> batchesOfStudent(int studentId) {
        List<JsonObject> batches = new ArrayList<>();
        for (JsonElement element : server.store().getAsJsonArray("batches")) {
            JsonObject batch = element.getAsJsonObject();
            for (JsonElement id : batch.getAsJsonArray("students")) {
                if (id.getAsInt() == studentId) {
                    batches.add(batch);
                }
            }
        }
        return batches;
    }

    private JsonElement dashboard(JsonObject user, StubServer.Call call) throws StubServer.ApiError {
        int studentId = studentOf(user, call);
        JsonArray batchList = new JsonArray();
        int tests = 0;
        for (JsonObject batch : batchesOfStudent(studentId)) {
            batchList.add(batch.deepCopy());
            tests += server.area(TestRoutes.class).batchTests(batch.get("batchCode").getAsString(), studentId).size();
        }
        JsonObject dashboard = new JsonObject();
        dashboard.addProperty("totalTests", tests);
        dashboard.add("batchList", batchList);
        return StubServer.wrap("data", dashboard);
    }

    private JsonElement batchTests(JsonObject user, StubServer.Call call, String batchCode) throws StubServer.ApiError {
        int studentId = studentOf(user, call);
        if (batchesOfStudent(studentId).stream().noneMatch(b -> b.get("batchCode").getAsString().equals(batchCode))) {
            throw new StubServer.ApiError(403, "Not a batch of this student");
        }
        return StubServer.wrap("data", server.area(TestRoutes.class).batchTests(batchCode, studentId));
    }

    private JsonElement attendance(JsonObject user, StubServer.Call call, int batchId) throws StubServer.ApiError {
        int studentId = studentOf(user, call);
        String month = call.query.getOrDefault("month", "");
        int page = Integer.parseInt(call.query.getOrDefault("page", "1"));
        int totalPresent = 0;
        int total = 0;
        int monthPresent = 0;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement element : server.store().getAsJsonArray("attendance")) {
            JsonObject record = element.getAsJsonObject();
            if (record.get("batchId").getAsInt() != batchId || record.get("studentId").getAsInt() != studentId) {
                continue;
            }
            boolean present = record.get("isPresent").getAsInt() == 1;
            total++;
            totalPresent += present ? 1 : 0;
            if (record.get("date").getAsString().startsWith(month)) {
                monthPresent += present ? 1 : 0;
                rows.add(row(record));
            }
        }
        rows.sort((a, b) -> b.get("attendanceDate").getAsString().compareTo(a.get("attendanceDate").getAsString()));
        JsonArray items = new JsonArray();
        int from = (page - 1) * PAGE_SIZE;
        for (int i = from; i < Math.min(rows.size(), from + PAGE_SIZE); i++) {
            items.add(rows.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalPresentCount", totalPresent);
        data.addProperty("totalAttendance", total);
        data.addProperty("monthPresentCount", monthPresent);
        data.addProperty("monthTotalCount", rows.size());
        data.add("studentAttendances", items);
        data.addProperty("hasMore", rows.size() > from + PAGE_SIZE);
        return StubServer.wrap("data", data);
    }

    private JsonObject row(JsonObject record) {
        JsonObject row = new JsonObject();
        row.add("attendanceId", record.get("attendanceId"));
        row.add("batchId", record.get("batchId"));
        row.add("classId", record.get("classId"));
        row.add("isPresent", record.get("isPresent"));
        row.add("attendanceDate", record.get("date"));
        row.add("remark", record.get("remark"));
        row.add("feedback", record.get("feedback"));
        row.addProperty("rating", record.get("rating").isJsonNull() ? 0 : Math.round(record.get("rating").getAsFloat()));
        for (JsonElement element : server.store().getAsJsonArray("classes")) {
            JsonObject lesson = element.getAsJsonObject();
            if (lesson.get("classId").getAsInt() == record.get("classId").getAsInt()) {
                row.add("subjectName", lesson.get("subjectName"));
                row.add("facultyName", lesson.get("facultyName"));
                row.add("startTime", lesson.get("start"));
                row.add("endTime", lesson.get("end"));
            }
        }
        for (JsonElement element : server.store().getAsJsonArray("topics")) {
            JsonObject topic = element.getAsJsonObject();
            if (topic.get("classId").getAsInt() == record.get("classId").getAsInt()
                    && topic.get("date").getAsString().equals(record.get("date").getAsString())) {
                row.add("topicName", topic.get("topic"));
            }
        }
        return row;
    }

    /**
     * A student rates a class of theirs (1 to 5), once.
     */
    private JsonElement feedback(JsonObject user, int attendanceId, JsonObject body) throws StubServer.ApiError {
        if (user.get("type").getAsInt() != STUDENT) {
            throw new StubServer.ApiError(403, "Only the student gives feedback");
        }
        for (JsonElement element : server.store().getAsJsonArray("attendance")) {
            JsonObject record = element.getAsJsonObject();
            if (record.get("attendanceId").getAsInt() != attendanceId) {
                continue;
            }
            if (record.get("studentId").getAsInt() != user.get("studentId").getAsInt()) {
                throw new StubServer.ApiError(403, "Not your class");
            }
            if (!record.get("rating").isJsonNull()) {
                throw new StubServer.ApiError(409, "Feedback was already given");
            }
            int rating = body.has("rating") ? body.get("rating").getAsInt() : 0;
            if (rating < 1 || rating > 5) {
                throw new StubServer.ApiError(400, "Rate the class from 1 to 5");
            }
            record.addProperty("rating", (float) rating);
            record.add("feedback", body.get("feedback"));
            return StubServer.message("Feedback saved");
        }
        throw new StubServer.ApiError(404, "Attendance not found");
    }

    // The home screens: the student's sticky course card, a batch code from a link or the user, the
    // survey a user is asked to take, and buying a course (a coupon, the gateways, the order; the
    // order stays unpaid until a gateway's payment is reported)

    private JsonElement homeScreens(StubServer.Call call) throws StubServer.ApiError {
        if (call.is("GET", "home/sticky-card")) {
            JsonObject user = call.user();
            JsonObject card = stickyCardOf(user);
            return StubServer.wrap("data", card == null || card.get("closed").getAsBoolean() ? JsonNull.INSTANCE : courseCard(user, card.getAsJsonObject("card").deepCopy()));
        } else if (call.is("POST", "home/sticky-card/close")) {
            JsonObject card = stickyCardOf(call.user());
            if (card == null) {
                throw new StubServer.ApiError(404, "There is no card to close");
            }
            card.addProperty("closed", true);
            return StubServer.message("You won't see this card again");
        } else if (call.is("GET", "home/batch-code")) {
            return batchCode(call.user(), call.query.get("code"));
        } else if (call.is("GET", "survey/")) {
            JsonElement hash = server.store().getAsJsonObject("surveys").get(call.user().get("type").getAsString());
            return StubServer.wrap("data", hash == null ? JsonNull.INSTANCE : hash.deepCopy());
        } else if (call.is("POST", "store/coupons/apply")) {
            return applyCoupon(call.user(), call.body);
        } else if (call.is("GET", "store/payment-gateways")) {
            call.user();
            return StubServer.wrap("response", server.store().get("paymentGateways").deepCopy());
        } else if (call.is("POST", "store/orders")) {
            return createOrder(call.user(), call.body);
        }
        return null;
    }

    /** The card with its course as the store sells it: the course's name, and the price to pay in paise as its details give it; none once the user has the course. */
    private JsonObject courseCard(JsonObject user, JsonObject card) throws StubServer.ApiError {
        JsonObject link = card.getAsJsonObject("card").getAsJsonObject("cta2").getAsJsonObject("deeplink");
        JsonObject model = com.google.gson.JsonParser.parseString(link.get("paramFour").getAsString()).getAsJsonObject();
        CourseStoreRoutes store = server.area(CourseStoreRoutes.class);
        JsonObject course = store.course(model.getAsJsonArray("courseList").get(0).getAsInt());
        if (store.enrolment(user, course) != null) {
            return null;
        }
        card.getAsJsonObject("card").add("title", course.get("name"));
        model.add("courseName", course.get("name"));
        model.addProperty("currentAmount", store.due(user, course) * 100);
        link.addProperty("paramFour", model.toString());
        return card;
    }

    private JsonObject stickyCardOf(JsonObject user) {
        for (JsonElement element : server.store().getAsJsonArray("stickyCards")) {
            if (element.getAsJsonObject().get("userId").getAsInt() == user.get("id").getAsInt()) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * "0" (open the batch) for one of the user's batches; 400 for another's, 404 for a code no batch has.
     */
    private JsonElement batchCode(JsonObject user, String code) throws StubServer.ApiError {
        if (code == null || code.trim().isEmpty()) {
            throw new StubServer.ApiError(400, "Enter a batch code");
        }
        for (JsonObject batch : batchesOf(user, null)) {
            if (batch.get("batchCode").getAsString().equalsIgnoreCase(code.trim())) {
                return StubServer.wrap("data", new com.google.gson.JsonPrimitive("0"));
            }
        }
        for (JsonElement element : server.store().getAsJsonArray("batches")) {
            if (element.getAsJsonObject().get("batchCode").getAsString().equalsIgnoreCase(code.trim())) {
                throw new StubServer.ApiError(400, "You are not a member of batch " + code.trim());
            }
        }
        throw new StubServer.ApiError(404, "No batch has the code " + code.trim());
    }

    /**
     * An active coupon, within its dates, for the courses (all, or those it names), for the user
     * (anyone, or the students it names), on an order of at least its minimum value, with uses
     * left overall and for the user, gives the courses' price less the coupon (in paise) when
     * courses are named; anything else comes back as the errors the app reads.
     */
    private JsonElement applyCoupon(JsonObject user, JsonObject body) {
        String code = body.has("couponCode") && !body.get("couponCode").isJsonNull() ? body.get("couponCode").getAsString() : "";
        JsonArray redemptions = server.store().getAsJsonArray("couponRedemptions");
        JsonArray courseIds = new JsonArray();
        double order = 0;
        for (JsonElement id : body.has("courseIds") ? body.getAsJsonArray("courseIds") : new JsonArray()) {
            courseIds.add(id.getAsInt());
            for (JsonElement course : server.store().getAsJsonArray("storeCatalog")) {
                if (course.getAsJsonObject().get("id").getAsInt() == id.getAsInt()) {
                    order += course.getAsJsonObject().get("price").getAsDouble() - course.getAsJsonObject().get("discount").getAsDouble();
                }
            }
        }
        long now = System.currentTimeMillis();
        for (JsonElement element : server.store().getAsJsonArray("courseCoupons")) {
            JsonObject coupon = element.getAsJsonObject();
            if (!coupon.get("code").getAsString().equalsIgnoreCase(code) || !coupon.get("active").getAsBoolean()) {
                continue;
            }
            long end = (long) CouponRoutes.number(coupon, "endDateTime", -1);
            if (CouponRoutes.number(coupon, "startDateTime", 0) > now || (end != -1 && end < now)) {
                return couponErrors("This coupon is not valid now");
            }
            boolean allStudents = !coupon.has("applicableToAllStudents") || coupon.get("applicableToAllStudents").getAsBoolean();
            if (!allStudents && (!user.has("studentId") || !coupon.getAsJsonArray("studentIds").contains(user.get("studentId")))) {
                return couponErrors("This coupon is not valid");
            }
            boolean allCourses = !coupon.has("applicableToAllCourses") || coupon.get("applicableToAllCourses").getAsBoolean();
            for (JsonElement id : courseIds) {
                if (!allCourses && !coupon.getAsJsonArray("courseIds").contains(id)) {
                    return couponErrors("This coupon is not valid for these courses");
                }
            }
            if (courseIds.size() > 0 && order < CouponRoutes.number(coupon, "minimumCartValueAllowed", 0)) {
                return couponErrors("The order is below this coupon's minimum value");
            }
            int used = 0;
            int usedByUser = 0;
            for (JsonElement redeemed : redemptions) {
                if (redeemed.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) {
                    used++;
                    usedByUser += redeemed.getAsJsonObject().get("userId").getAsInt() == user.get("id").getAsInt() ? 1 : 0;
                }
            }
            long total = (long) CouponRoutes.number(coupon, "totalLimit", -1);
            long perUser = (long) CouponRoutes.number(coupon, "userLimit", -1);
            if (total != -1 && used >= total) {
                return couponErrors("This coupon has been used up");
            } else if (perUser != -1 && usedByUser >= perUser) {
                return couponErrors("You have already used this coupon");
            }
            JsonObject redemption = new JsonObject();
            redemption.addProperty("redemptionId", "RDM" + (redemptions.size() + 1));
            redemption.addProperty("userId", user.get("id").getAsInt());
            redemption.addProperty("code", coupon.get("code").getAsString());
            redemption.add("courseIds", courseIds);
            redemptions.add(redemption);
            double off = CouponRoutes.number(coupon, "amount", 0);
            if ("PERCENTAGE".equals(StubServer.string(coupon, "discountType"))) {
                double cap = CouponRoutes.number(coupon, "maxAmount", -1);
                off = cap > 0 ? Math.min(order * off / 100, cap) : order * off / 100;
            }
            JsonObject data = new JsonObject();
            data.addProperty("redemptionId", redemption.get("redemptionId").getAsString());
            if (courseIds.size() > 0) {
                data.addProperty("amount", Math.round((order - Math.min(off, order)) * 100));
            }
            return StubServer.wrap("data", data);
        }
        return couponErrors("This coupon is not valid");
    }

    private static JsonObject couponErrors(String message) {
        JsonArray errors = new JsonArray();
        errors.add(StubServer.message(message));
        return StubServer.wrap("errors", errors);
    }

    /**
     * An unpaid order for the courses, through the gateway chosen (the default one otherwise), at
     * the price the store asks (less the coupon redeemed for it); paid on this server's complete page,
     * which a bank transfer's gateway (TAZAPAY, RAPIDPAY) hands the app as the cart's link. A course
     * the user has is not sold again.
     */
    private JsonElement createOrder(JsonObject user, JsonObject body) throws StubServer.ApiError {
        if (!body.has("courseIds") || body.getAsJsonArray("courseIds").size() == 0) {
            throw new StubServer.ApiError(400, "Choose a course to buy");
        }
        CourseStoreRoutes store = server.area(CourseStoreRoutes.class);
        for (JsonElement id : body.getAsJsonArray("courseIds")) {
            if (store.enrolment(user, store.course(id.getAsInt())) != null) {
                throw new StubServer.ApiError(400, "You have already bought this course");
            }
        }
        JsonObject gateways = server.store().getAsJsonObject("paymentGateways");
        String gateway = body.has("gatewayCode") && !body.get("gatewayCode").isJsonNull()
                ? body.get("gatewayCode").getAsString() : gateways.get("defaultGatewayCode").getAsString();
        JsonArray orders = server.store().getAsJsonArray("courseOrders");
        String orderId = "ORD" + (orders.size() + 1);
        JsonObject order = body.deepCopy();
        order.addProperty("orderId", orderId);
        order.addProperty("userId", user.get("id").getAsInt());
        order.addProperty("amount", store.owed(order));
        order.addProperty("gatewayCode", gateway);
        order.addProperty("status", "CREATED");
        orders.add(order);
        JsonObject cart = new JsonObject();
        cart.addProperty("orderId", orderId);
        cart.addProperty("gatewayCode", gateway);
        cart.addProperty("gatewayOrderId", "gw_" + orderId);
        cart.addProperty("gatewayTimeout", 900);
        cart.addProperty("completeUrl", server.url() + "store/orders/" + orderId + "/complete?o=" + orderId);
        cart.addProperty("errorUrl", server.url() + "store/orders/" + orderId + "/failed");
        if (gateway.equals("TAZAPAY") || gateway.equals("RAPIDPAY")) {
            JsonObject link = new JsonObject();
            link.addProperty("screen", "UTIL_WEBVIEW");
            link.add("paramOne", cart.get("completeUrl"));
            cart.add("deepLink", link);
        }
        return StubServer.wrap("data", cart);
    }
}
