// Part of the stand-in for the app's backend (see StubServer): tests and their results. Each test
// assigned to a batch (a batch test) holds its paper; the students' attempts are kept, and every
// score, rank and average is worked out from the attempts held at the time of the call.
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TestRoutes implements StubServer.Routes {
    private static final int ONLINE = 2;
    private static final Pattern LEADERBOARD = Pattern.compile("tests/(\\d+)/leaderboard");
    private static final Pattern COURSE_LEADERBOARD = Pattern.compile("courses/(\\d+)/contents/(\\d+)/leaderboard");
    private static final Pattern BATCH_SETTINGS = Pattern.compile("tests/batches/(\\d+)/settings");
    private static final Pattern BATCH_SUBJECTS = Pattern.compile("tests/batches/(\\d+)/subjects");
    private static final Pattern LINK = Pattern.compile("batchtests/(\\d+)/link");
    private static final Pattern PAPER = Pattern.compile("cms/tests/(\\d+)");
    private static final Pattern SUBMIT = Pattern.compile("cms/tests/(\\d+)/submit");
    private static final Pattern HOMEWORK = Pattern.compile("students/homework/(\\d+)(/answers)?");
    private static final Pattern STATS = Pattern.compile("batchtests/(\\d+)/stats");
    private static final Pattern STUDENT_STATS = Pattern.compile("student/batchtests/(\\d+)/stats");
    private static final Pattern MARKS = Pattern.compile("batchtests/(\\d+)/marks");
    private static final Pattern BATCH_TEST = Pattern.compile("batchtests/(\\d+)");
    private static final String[] GRADES = {"A", "B", "C", "D", "E"};

    private final StubServer server;
    private final JsonObject data;

    TestRoutes(StubServer server) {
        this.server = server;
        this.data = server.store();
        server.seed("seed-tests.json");
    }

    @Override
    public JsonElement route(StubServer.Call call) throws StubServer.ApiError {
        Matcher matcher;
        if (call.method.equals("GET") && (matcher = LEADERBOARD.matcher(call.path)).matches()) {
            return leaderboard(call.user(), Integer.parseInt(matcher.group(1)), call.query);
        } else if (call.method.equals("GET") && (matcher = COURSE_LEADERBOARD.matcher(call.path)).matches()) {
            return courseLeaderboard(call.user(), Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)), call.query);
        } else if (call.is("GET", "batchtests")) {
            requireTutor(call.user());
            return StubServer.wrap("data", batchTests(call.query.get("batchCode"), null));
        } else if (call.is("GET", "tests/subjects")) {
            requireTutor(call.user());
            return subjects(batchByCode(call.query.get("batchCode")));
        } else if (call.is("GET", "tests/chapters")) {
            requireTutor(call.user());
            return StubServer.wrap("data", names(catalog("testSubjects", call.query.get("subjectId"), null).getAsJsonArray("chapters")));
        } else if (call.is("GET", "tests/topics")) {
            requireTutor(call.user());
            return StubServer.wrap("data", names(chapter(call.query.get("chapterId")).getAsJsonArray("topics")));
        } else if (call.method.equals("GET") && (matcher = BATCH_SETTINGS.matcher(call.path)).matches()) {
            requireTutor(call.user());
            return batchSettings(batchById(Integer.parseInt(matcher.group(1))));
        } else if (call.method.equals("PUT") && (matcher = BATCH_SUBJECTS.matcher(call.path)).matches()) {
            requireTutor(call.user());
            return updateSubjects(batchById(Integer.parseInt(matcher.group(1))), call.body);
        } else if (call.is("POST", "tests")) {
            requireTutor(call.user());
            return createTest(call.user(), call.body);
        } else if (call.is("GET", "tests/grades")) {
            requireTutor(call.user());
            return StubServer.wrap("data", data.getAsJsonArray("gradeBands").deepCopy());
        } else if (call.is("PUT", "tests/grades")) {
            requireTutor(call.user());
            return saveGrades(call.body);
        } else if (call.is("GET", "tests/students")) {
            return students(call.user(), call.query);
        } else if (call.method.equals("POST") && (matcher = LINK.matcher(call.path)).matches()) {
            return testLink(call.user(), batchTest(Integer.parseInt(matcher.group(1))));
        } else if (call.method.equals("GET") && (matcher = PAPER.matcher(call.path)).matches()) {
            return paper(session(call.query.get("act"), Integer.parseInt(matcher.group(1))));
        } else if ((matcher = HOMEWORK.matcher(call.path)).matches()) {
            JsonObject user = call.user();
            JsonObject homework = homework(user, Integer.parseInt(matcher.group(1)));
            if (matcher.group(2) == null && call.method.equals("GET")) {
                return homeworkDetail(user, homework);
            } else if (matcher.group(2) != null && call.method.equals("PUT")) {
                return submitAnswers(user, homework, call.body);
            }
        } else if (call.method.equals("POST") && (matcher = SUBMIT.matcher(call.path)).matches()) {
            return submit(session(StubServer.string(call.body, "act"), Integer.parseInt(matcher.group(1))), call.body);
        } else if (call.method.equals("GET") && (matcher = STATS.matcher(call.path)).matches()) {
            requireTutor(call.user());
            return stats(batchTest(Integer.parseInt(matcher.group(1))), call.query);
        } else if (call.method.equals("GET") && (matcher = STUDENT_STATS.matcher(call.path)).matches()) {
            return studentStats(HomeRoutes.studentOf(call.user(), call), batchTest(Integer.parseInt(matcher.group(1))));
        } else if (call.method.equals("PUT") && (matcher = MARKS.matcher(call.path)).matches()) {
            requireTutor(call.user());
            return uploadMarks(batchTest(Integer.parseInt(matcher.group(1))), call.body);
        } else if (call.method.equals("PUT") && (matcher = BATCH_TEST.matcher(call.path)).matches()) {
            requireTutor(call.user());
            return updateTest(batchTest(Integer.parseInt(matcher.group(1))), call.body);
        } else if (call.method.equals("DELETE") && (matcher = BATCH_TEST.matcher(call.path)).matches()) {
            requireTutor(call.user());
            return deleteTest(batchTest(Integer.parseInt(matcher.group(1))), call.query.get("batchCode"));
        }
        return null;
    }

    // Tests and attempts

    private JsonObject batchTest(int batchTestId) throws StubServer.ApiError {
        for (JsonElement element : data.getAsJsonArray("tests")) {
            if (element.getAsJsonObject().get("batchTestId").getAsInt() == batchTestId) {
                return element.getAsJsonObject();
            }
        }
        throw new StubServer.ApiError(404, "Test not found");
    }

    private JsonObject batch(JsonObject test) throws StubServer.ApiError {
        for (JsonElement element : data.getAsJsonArray("batches")) {
            if (element.getAsJsonObject().get("batchId").equals(test.get("batchId"))) {
                return element.getAsJsonObject();
            }
        }
        throw new StubServer.ApiError(404, "Batch not found");
    }

    private List<JsonObject> attempts(JsonObject test) {
        List<JsonObject> attempts = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("testAttempts")) {
            if (element.getAsJsonObject().get("batchTestId").equals(test.get("batchTestId"))) {
                attempts.add(element.getAsJsonObject());
            }
        }
        return attempts;
    }

    private List<JsonObject> attemptsOf(JsonObject test, int studentId) {
        List<JsonObject> attempts = new ArrayList<>();
        for (JsonObject attempt : attempts(test)) {
            if (attempt.get("studentId").getAsInt() == studentId) {
                attempts.add(attempt);
            }
        }
        return attempts;
    }

    private int studentId(JsonObject user) throws StubServer.ApiError {
        if (!user.has("studentId")) {
            throw new StubServer.ApiError(403, "Only students can take tests");
        }
        return user.get("studentId").getAsInt();
    }

    private String studentName(int studentId) {
        for (JsonElement element : data.getAsJsonArray("students")) {
            if (element.getAsJsonObject().get("studentId").getAsInt() == studentId) {
                return element.getAsJsonObject().get("name").getAsString();
            }
        }
        return null;
    }

    /**
     * The batch's tests as their lists show them; for a student (studentId not null) with the
     * marks of their last attempt, or null.
     */
    JsonArray batchTests(String batchCode, Integer studentId) {
        JsonArray rows = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("tests")) {
            JsonObject test = element.getAsJsonObject();
            if (!test.get("batchCode").getAsString().equalsIgnoreCase(batchCode)
                    || studentId != null && test.has("students") && !test.getAsJsonArray("students").contains(new com.google.gson.JsonPrimitive(studentId))) {
                continue;
            }
            JsonObject row = new JsonObject();
            for (String key : new String[]{"batchTestId", "testId", "batchId", "batchCode", "testName", "tutorName", "testType",
                    "onlineTestType", "startTime", "endTime", "resultTime", "numberOfAttempts", "cmsStart", "cmsEnd"}) {
                row.add(key, test.get(key));
            }
            // the window the timetable gives it
            String[] window = HomeRoutes.window(test, LocalDate.now().toString());
            row.addProperty("startTime", window[0]);
            row.addProperty("endTime", window[1]);
            row.addProperty("maxMarks", maxMarks(test));
            if (studentId != null) {
                // the student's lists read a time with its zone (UTC, as the tests keep it)
                for (String key : new String[]{"startTime", "endTime", "resultTime"}) {
                    String time = StubServer.string(row, key);
                    if (time != null && !time.endsWith("Z")) {
                        row.addProperty(key, time + ".000Z");
                    }
                }
                List<JsonObject> mine = attemptsOf(test, studentId);
                row.add("scoredMarks", mine.isEmpty() ? com.google.gson.JsonNull.INSTANCE : mine.get(mine.size() - 1).get("scoredMarks"));
                row.addProperty("isAttempted", mine.isEmpty() ? 0 : 1);
                // what the student reads as the attempts left: -1 without a limit
                long allowed = test.get("numberOfAttempts").getAsLong();
                row.addProperty("numberOfAttempts", allowed == -1 ? -1 : Math.max(0, allowed - mine.size()));
            }
            rows.add(row);
        }
        return rows;
    }

    private double maxMarks(JsonObject test) {
        if (test.getAsJsonArray("sections").size() == 0) {
            return number(test, "maxMarks");
        }
        int questions = 0;
        for (JsonElement section : test.getAsJsonArray("sections")) {
            questions += section.getAsJsonObject().getAsJsonArray("questions").size();
        }
        return questions * test.getAsJsonObject("marks").get("positive").getAsDouble();
    }

    private void requireTutor(JsonObject user) throws StubServer.ApiError {
        if (user.get("type").getAsInt() != 1) {
            throw new StubServer.ApiError(403, "Only tutors can manage tests");
        }
    }

    /**
     * A page (from 1) of the batch's students, those whose name contains the query if one is given.
     */
    private JsonElement students(JsonObject user, Map<String, String> query) throws StubServer.ApiError {
        requireTutor(user);
        JsonObject batch = null;
        for (JsonElement element : data.getAsJsonArray("batches")) {
            if (element.getAsJsonObject().get("batchCode").getAsString().equalsIgnoreCase(query.getOrDefault("batchCode", ""))) {
                batch = element.getAsJsonObject();
            }
        }
        if (batch == null) {
            throw new StubServer.ApiError(404, "Batch not found");
        }
        String search = query.getOrDefault("query", "").toLowerCase();
        List<JsonObject> matches = new ArrayList<>();
        for (JsonElement studentId : batch.getAsJsonArray("students")) {
            String name = studentName(studentId.getAsInt());
            if (name.toLowerCase().contains(search)) {
                JsonObject student = new JsonObject();
                student.add("studentId", studentId);
                student.addProperty("name", name);
                matches.add(student);
            }
        }
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        int pageSize = Integer.parseInt(query.getOrDefault("pageSize", "20"));
        JsonArray students = new JsonArray();
        for (int i = (page - 1) * pageSize; i < Math.min(matches.size(), page * pageSize); i++) {
            students.add(matches.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("students", students);
        answer.addProperty("totalStudents", batch.getAsJsonArray("students").size());
        answer.addProperty("hasMore", page * pageSize < matches.size());
        return answer;
    }

    // Ranks

    /**
     * Each student's best attempt of the batch tests given, best score first; a tie on marks goes
     * to the shorter time, and equal marks and time share a rank.
     */
    private List<JsonObject> ranks(List<JsonObject> attempts) {
        Comparator<JsonObject> better = Comparator.comparingDouble((JsonObject row) -> -row.get("scoredMarks").getAsDouble())
                .thenComparingInt(row -> row.get("timeTaken").getAsInt());
        Map<Integer, JsonObject> best = new LinkedHashMap<>();
        for (JsonObject attempt : attempts) {
            best.merge(attempt.get("studentId").getAsInt(), attempt, (a, b) -> better.compare(b, a) < 0 ? b : a);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject attempt : best.values()) {
            JsonObject row = new JsonObject();
            row.add("studentId", attempt.get("studentId"));
            row.addProperty("name", studentName(attempt.get("studentId").getAsInt()));
            row.add("scoredMarks", attempt.get("scoredMarks"));
            row.add("timeTaken", attempt.get("timeTaken"));
            rows.add(row);
        }
        rows.sort(better);
        for (int i = 0; i < rows.size(); i++) {
            JsonObject row = rows.get(i);
            JsonObject previous = i == 0 ? null : rows.get(i - 1);
            boolean tie = previous != null && previous.get("scoredMarks").getAsDouble() == row.get("scoredMarks").getAsDouble()
                    && previous.get("timeTaken").getAsInt() == row.get("timeTaken").getAsInt();
            row.addProperty("rank", tie ? previous.get("rank").getAsInt() : i + 1);
        }
        return rows;
    }

    /**
     * The batch test's ranks (type BATCH), or those of every batch that has the test (INSTITUTE).
     */
    private JsonElement leaderboard(JsonObject user, int testId, Map<String, String> query) throws StubServer.ApiError {
        String type = query.getOrDefault("type", "BATCH");
        List<JsonObject> tests = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("tests")) {
            JsonObject test = element.getAsJsonObject();
            boolean sameBatchTest = !query.containsKey("batchTestId") || query.get("batchTestId").equals("-1")
                    || test.get("batchTestId").getAsString().equals(query.get("batchTestId"));
            if (test.get("testId").getAsInt() == testId && (type.equals("INSTITUTE") || sameBatchTest)) {
                tests.add(test);
            }
        }
        if (tests.isEmpty()) {
            throw new StubServer.ApiError(404, "Test not found");
        }
        if (type.equals("BATCH") && tests.size() > 1) {
            throw new StubServer.ApiError(400, "A batchTestId is needed for a test given to several batches");
        }
        List<JsonObject> attempts = new ArrayList<>();
        for (JsonObject test : tests) {
            attempts.addAll(attempts(test));
        }
        return board(user, attempts, tests.get(0).get("testName"), maxMarks(tests.get(0)), query);
    }

    /**
     * The ranks of the attempts given, up to the limit asked (-1 for all), the user's own and the
     * average of the marks ranked.
     */
    private JsonElement board(JsonObject user, List<JsonObject> attempts, JsonElement name, double maxMarks,
                              Map<String, String> query) {
        List<JsonObject> ranks = ranks(attempts);
        int limit = Integer.parseInt(query.getOrDefault("limit", "-1"));
        Integer self = user.has("studentId") ? user.get("studentId").getAsInt() : null;
        JsonArray rows = new JsonArray();
        JsonElement mine = JsonNull.INSTANCE;
        double total = 0;
        for (JsonObject row : ranks) {
            boolean isSelf = self != null && row.get("studentId").getAsInt() == self;
            row.addProperty("isSelf", isSelf);
            total += row.get("scoredMarks").getAsDouble();
            if (isSelf) {
                mine = row;
            }
            if (limit < 0 || rows.size() < limit) {
                rows.add(row);
            }
        }
        JsonObject board = new JsonObject();
        board.add("testName", name);
        board.addProperty("maxMarks", maxMarks);
        board.addProperty("totalStudents", ranks.size());
        board.addProperty("avgMarks", ranks.isEmpty() ? 0 : total / ranks.size());
        board.add("myRank", mine);
        board.add("ranks", rows);
        return StubServer.wrap("data", board);
    }

    /**
     * The ranks of a subjective test in a course (one of its contents), from the marks its
     * answers were given.
     */
    private JsonElement courseLeaderboard(JsonObject user, int courseId, int contentId, Map<String, String> query)
            throws StubServer.ApiError {
        for (JsonElement element : data.getAsJsonArray("courseTests")) {
            JsonObject content = element.getAsJsonObject();
            if (content.get("courseId").getAsInt() == courseId && content.get("contentId").getAsInt() == contentId) {
                List<JsonObject> attempts = new ArrayList<>();
                for (JsonElement attempt : content.getAsJsonArray("attempts")) {
                    attempts.add(attempt.getAsJsonObject());
                }
                return board(user, attempts, content.get("name"), content.get("maxMarks").getAsDouble(), query);
            }
        }
        throw new StubServer.ApiError(404, "Test not found");
    }

    // Taking a test

    /**
     * Opens the test for the signed-in student while they have attempts left (numberOfAttempts -1
     * is unlimited): a new session whose token the test paper and its submission carry.
     */
    private JsonElement testLink(JsonObject user, JsonObject test) throws StubServer.ApiError {
        int studentId = studentId(user);
        if (test.get("testType").getAsInt() == 1) {
            throw new StubServer.ApiError(400, "An offline test is not taken in the app");
        }
        if (!studentsOf(test).contains(studentId)) {
            throw new StubServer.ApiError(403, "This test is not for you");
        }
        long allowed = test.get("numberOfAttempts").getAsLong();
        if (allowed != -1 && attemptsOf(test, studentId).size() >= allowed) {
            throw new StubServer.ApiError(400, "No attempts left for this test");
        }
        JsonObject session = new JsonObject();
        session.addProperty("act", "act-" + UUID.randomUUID());
        session.add("batchTestId", test.get("batchTestId"));
        session.addProperty("studentId", studentId);
        data.getAsJsonArray("testSessions").add(session);
        JsonObject link = new JsonObject();
        link.add("testId", test.get("testId"));
        link.add("onlineTestType", test.get("onlineTestType"));
        link.add("isNative", test.get("isNative"));
        link.addProperty("url", server.url() + "cms/test/" + test.get("testId").getAsInt() + "?act=" + session.get("act").getAsString());
        link.add("cmsAccessToken", session.get("act"));
        return StubServer.wrap("testLink", link);
    }

    private JsonObject session(String act, int testId) throws StubServer.ApiError {
        for (JsonElement element : data.getAsJsonArray("testSessions")) {
            JsonObject session = element.getAsJsonObject();
            if (session.get("act").getAsString().equals(act)) {
                if (batchTest(session.get("batchTestId").getAsInt()).get("testId").getAsInt() != testId) {
                    break;
                }
                return session;
            }
        }
        throw new StubServer.ApiError(401, "This test session is not valid");
    }

    /**
     * The paper without its answers.
     */
    private JsonElement paper(JsonObject session) throws StubServer.ApiError {
        if (session.has("submitted")) {
            throw new StubServer.ApiError(409, "This attempt is already submitted");
        }
        JsonObject test = batchTest(session.get("batchTestId").getAsInt());
        JsonObject paper = new JsonObject();
        paper.add("testName", test.get("testName"));
        paper.add("duration", test.get("duration"));
        JsonArray sections = new JsonArray();
        for (JsonElement element : test.getAsJsonArray("sections")) {
            JsonObject section = element.getAsJsonObject().deepCopy();
            for (JsonElement question : section.getAsJsonArray("questions")) {
                question.getAsJsonObject().remove("answer");
            }
            sections.add(section);
        }
        paper.add("sections", sections);
        return StubServer.wrap("data", paper);
    }

    /**
     * Scores the answers ({questionId: option index}): marks.positive for each right one, less
     * marks.negative for each wrong one; the session ends with it.
     */
    private JsonElement submit(JsonObject session, JsonObject body) throws StubServer.ApiError {
        if (session.has("submitted")) {
            throw new StubServer.ApiError(409, "This attempt is already submitted");
        }
        JsonObject test = batchTest(session.get("batchTestId").getAsInt());
        JsonObject answers = body.has("answers") ? body.getAsJsonObject("answers") : new JsonObject();
        JsonObject marks = test.getAsJsonObject("marks");
        double scored = 0;
        int correct = 0;
        for (JsonElement sectionElement : test.getAsJsonArray("sections")) {
            for (JsonElement element : sectionElement.getAsJsonObject().getAsJsonArray("questions")) {
                JsonObject question = element.getAsJsonObject();
                JsonElement answer = answers.get(question.get("id").getAsString());
                if (answer == null || answer.isJsonNull()) {
                    continue;
                }
                if (answer.getAsInt() == question.get("answer").getAsInt()) {
                    correct++;
                    scored += marks.get("positive").getAsDouble();
                } else {
                    scored -= marks.get("negative").getAsDouble();
                }
            }
        }
        int attemptId = 7001;
        for (JsonElement element : data.getAsJsonArray("testAttempts")) {
            attemptId = Math.max(attemptId, element.getAsJsonObject().get("attemptId").getAsInt() + 1);
        }
        JsonObject attempt = new JsonObject();
        attempt.addProperty("attemptId", attemptId);
        attempt.add("batchTestId", test.get("batchTestId"));
        attempt.add("studentId", session.get("studentId"));
        attempt.add("answers", answers);
        attempt.addProperty("scoredMarks", scored);
        attempt.addProperty("timeTaken", body.has("timeTaken") ? body.get("timeTaken").getAsInt() : 0);
        data.getAsJsonArray("testAttempts").add(attempt);
        session.addProperty("submitted", true);
        JsonObject result = new JsonObject();
        result.addProperty("scoredMarks", scored);
        result.addProperty("maxMarks", maxMarks(test));
        result.addProperty("correct", correct);
        result.addProperty("message", "Test submitted");
        return result;
    }

    // Homework

    private JsonObject homework(JsonObject user, int homeworkId) throws StubServer.ApiError {
        int studentId = studentId(user);
        for (JsonElement element : data.getAsJsonArray("studentHomework")) {
            JsonObject homework = element.getAsJsonObject();
            if (homework.get("homeworkId").getAsInt() == homeworkId) {
                if (!batch(homework).getAsJsonArray("students").contains(new com.google.gson.JsonPrimitive(studentId))) {
                    throw new StubServer.ApiError(403, "This homework is not for your batch");
                }
                return homework;
            }
        }
        throw new StubServer.ApiError(404, "Homework not found");
    }

    private JsonObject submission(JsonObject homework, int studentId) {
        for (JsonElement element : data.getAsJsonArray("homeworkAnswers")) {
            JsonObject submission = element.getAsJsonObject();
            if (submission.get("homeworkId").equals(homework.get("homeworkId")) && submission.get("studentId").getAsInt() == studentId) {
                return submission;
            }
        }
        return null;
    }

    private boolean isClosed(JsonObject homework) {
        return LocalDate.now().isAfter(LocalDate.parse(homework.get("dueDate").getAsString()));
    }

    /**
     * The homework with the student's own answers and remarks; its status (the tutor's, once saved)
     * and the count of students who submitted come from the submissions held.
     */
    private JsonElement homeworkDetail(JsonObject user, JsonObject homework) throws StubServer.ApiError {
        JsonObject mine = submission(homework, studentId(user));
        int submissions = 0;
        for (JsonElement element : data.getAsJsonArray("homeworkAnswers")) {
            if (element.getAsJsonObject().get("homeworkId").equals(homework.get("homeworkId"))) {
                submissions++;
            }
        }
        JsonObject detail = homework.deepCopy();
        detail.remove("batchId");
        detail.addProperty("submissions", submissions);
        detail.addProperty("totalStudents", batch(homework).getAsJsonArray("students").size());
        detail.addProperty("isClosed", isClosed(homework));
        String status = mine == null ? null : StubServer.string(mine, "status");
        detail.addProperty("status", mine == null ? "Pending" : status != null ? status.substring(0, 1).toUpperCase() + status.substring(1)
                : mine.get("remarks").isJsonNull() ? "Submitted" : "Checked");
        detail.add("submittedOn", mine == null ? JsonNull.INSTANCE : mine.get("submittedOn"));
        detail.add("remarks", mine == null ? JsonNull.INSTANCE : mine.get("remarks"));
        detail.add("remarkAttachments", mine == null ? new JsonArray() : mine.get("remarkAttachments"));
        detail.add("answers", mine == null ? new JsonArray() : mine.get("answers"));
        return StubServer.wrap("data", detail);
    }

    /**
     * The student's written answers in place of those sent before; their files stay. A rejected
     * homework takes none.
     */
    private JsonElement submitAnswers(JsonObject user, JsonObject homework, JsonObject body) throws StubServer.ApiError {
        if (isClosed(homework)) {
            throw new StubServer.ApiError(400, "Submissions for this homework are closed");
        }
        JsonObject mine = submission(homework, studentId(user));
        if (mine != null && "rejected".equals(StubServer.string(mine, "status"))) {
            throw new StubServer.ApiError(400, "A rejected homework can not be submitted again");
        }
        JsonArray written = body.has("answers") ? body.getAsJsonArray("answers") : new JsonArray();
        if (written.size() == 0) {
            throw new StubServer.ApiError(400, "Add an answer to submit");
        }
        if (mine == null) {
            mine = new JsonObject();
            mine.add("homeworkId", homework.get("homeworkId"));
            mine.add("studentId", user.get("studentId"));
            mine.add("answers", new JsonArray());
            mine.add("remarks", JsonNull.INSTANCE);
            mine.add("remarkAttachments", new JsonArray());
            data.getAsJsonArray("homeworkAnswers").add(mine);
        }
        JsonArray answers = new JsonArray();
        for (JsonElement answer : mine.getAsJsonArray("answers")) {
            if (!"text".equals(StubServer.string(answer.getAsJsonObject(), "type"))) {
                answers.add(answer);
            }
        }
        for (JsonElement answer : written) {
            JsonObject text = new JsonObject();
            text.addProperty("type", "text");
            text.add("text", answer.getAsJsonObject().get("text"));
            answers.add(text);
        }
        mine.add("answers", answers);
        mine.addProperty("submittedOn", LocalDate.now().toString());
        return StubServer.message("Homework submitted");
    }

    // Giving tests

    private JsonObject batchById(int batchId) throws StubServer.ApiError {
        for (JsonElement element : data.getAsJsonArray("batches")) {
            if (element.getAsJsonObject().get("batchId").getAsInt() == batchId) {
                return element.getAsJsonObject();
            }
        }
        throw new StubServer.ApiError(404, "Batch not found");
    }

    private JsonObject batchByCode(String batchCode) throws StubServer.ApiError {
        for (JsonElement element : data.getAsJsonArray("batches")) {
            if (element.getAsJsonObject().get("batchCode").getAsString().equalsIgnoreCase(String.valueOf(batchCode))) {
                return element.getAsJsonObject();
            }
        }
        throw new StubServer.ApiError(404, "Batch not found");
    }

    /**
     * The entry of the list with that id, or, with no id, that name.
     */
    private JsonObject catalog(String list, String id, String name) throws StubServer.ApiError {
        for (JsonElement element : data.getAsJsonArray(list)) {
            JsonObject entry = element.getAsJsonObject();
            if (id != null ? entry.get("id").getAsString().equals(id) : entry.get("name").getAsString().equalsIgnoreCase(name)) {
                return entry;
            }
        }
        throw new StubServer.ApiError(404, "Not found");
    }

    private JsonObject chapter(String chapterId) throws StubServer.ApiError {
        for (JsonElement subject : data.getAsJsonArray("testSubjects")) {
            for (JsonElement chapter : subject.getAsJsonObject().getAsJsonArray("chapters")) {
                if (chapter.getAsJsonObject().get("id").getAsString().equals(chapterId)) {
                    return chapter.getAsJsonObject();
                }
            }
        }
        throw new StubServer.ApiError(404, "Chapter not found");
    }

    private static JsonArray names(JsonArray entries) {
        JsonArray names = new JsonArray();
        for (JsonElement element : entries) {
            JsonObject name = new JsonObject();
            name.add("id", element.getAsJsonObject().get("id"));
            name.add("name", element.getAsJsonObject().get("name"));
            names.add(name);
        }
        return names;
    }

    /**
     * The batch's subjects that tests can be set in.
     */
    private JsonElement subjects(JsonObject batch) throws StubServer.ApiError {
        JsonArray subjects = new JsonArray();
        for (JsonElement name : batch.getAsJsonArray("subjects")) {
            JsonObject subject = catalog("testSubjects", null, name.getAsString());
            JsonObject entry = new JsonObject();
            entry.add("id", subject.get("id"));
            entry.add("name", subject.get("name"));
            subjects.add(entry);
        }
        return StubServer.wrap("data", subjects);
    }

    /**
     * The batch's owner (the user who is its tutor), what co-owners may change (nothing here) and
     * its subjects.
     */
    private JsonElement batchSettings(JsonObject batch) throws StubServer.ApiError {
        JsonArray owners = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.has("tutorId") && user.get("tutorId").equals(batch.get("ownerId"))) {
                JsonObject owner = new JsonObject();
                owner.add("id", user.get("id"));
                owners.add(owner);
            }
        }
        JsonObject settings = new JsonObject();
        settings.add("owner", owners);
        settings.add("batchCoownerSettings", new JsonArray());
        settings.add("subjects", subjects(batch).getAsJsonObject().get("data"));
        return StubServer.wrap("data", settings);
    }

    /**
     * Subjects the test catalog knows; others are refused.
     */
    private JsonElement updateSubjects(JsonObject batch, JsonObject body) throws StubServer.ApiError {
        JsonArray subjects = new JsonArray();
        for (JsonElement name : body.getAsJsonArray("subjects")) {
            subjects.add(catalog("testSubjects", null, name.getAsString()).get("name"));
        }
        batch.add("subjects", subjects);
        return StubServer.message("Batch updated");
    }


    private static double number(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsDouble() : 0;
    }

    /**
     * Gives a test to the batch and the students picked (all but those left out, when all are
     * selected). It needs a name; an offline test its maximum marks; an online test its end, after
     * its start; a practice test its marks and question paper.
     */
    private JsonElement createTest(JsonObject user, JsonObject body) throws StubServer.ApiError {
        String name = StubServer.string(body, "testName");
        if (name == null || name.trim().isEmpty()) {
            throw new StubServer.ApiError(400, "A test needs a name");
        }
        JsonObject batch = batchByCode(StubServer.string(body, "batchCode"));
        int type = body.get("testType").getAsInt();
        if (type == 1 && number(body, "maxMarks") <= 0) {
            throw new StubServer.ApiError(400, "An offline test needs its maximum marks");
        }
        String start = StubServer.string(body, "startTime");
        String end = StubServer.string(body, "endTime");
        if (type == ONLINE && end == null) {
            throw new StubServer.ApiError(400, "An online test needs its end time");
        }
        if (start != null && end != null && !end.isEmpty() && end.compareTo(start) <= 0) {
            throw new StubServer.ApiError(400, "The end time must be after the start time");
        }
        // the bank's range stands in for a practice test's paper
        if (type == 3 && (number(body, "maxMarks") <= 0 || !body.has("cmsStart")
                && (!body.has("attachments") || body.getAsJsonArray("attachments").size() == 0))) {
            throw new StubServer.ApiError(400, "A practice test needs its marks and question paper");
        }
        JsonArray students = new JsonArray();
        boolean all = !body.has("isAllSelected") || body.get("isAllSelected").getAsInt() != 0;
        for (JsonElement studentId : batch.getAsJsonArray("students")) {
            boolean leftOut = body.has("unselectedIds") && !body.get("unselectedIds").isJsonNull()
                    && body.getAsJsonArray("unselectedIds").contains(studentId);
            boolean picked = body.has("selectedIds") && !body.get("selectedIds").isJsonNull()
                    && body.getAsJsonArray("selectedIds").contains(studentId);
            if (all ? !leftOut : picked) {
                students.add(studentId);
            }
        }
        if (students.size() == 0) {
            throw new StubServer.ApiError(400, "Pick at least one student");
        }
        int batchTestId = 801;
        int testId = 41;
        for (JsonElement element : data.getAsJsonArray("tests")) {
            batchTestId = Math.max(batchTestId, element.getAsJsonObject().get("batchTestId").getAsInt() + 1);
            testId = Math.max(testId, element.getAsJsonObject().get("testId").getAsInt() + 1);
        }
        JsonObject test = body.deepCopy();
        test.addProperty("batchTestId", batchTestId);
        test.addProperty("testId", testId);
        test.add("batchId", batch.get("batchId"));
        test.add("students", students);
        test.addProperty("tutorName", user.get("name").getAsString());
        if (!test.has("numberOfAttempts") || test.get("numberOfAttempts").getAsLong() == 0) {
            test.addProperty("numberOfAttempts", 1);
        }
        test.addProperty("isNative", 1);
        test.addProperty("duration", 0);
        JsonArray sections = type == ONLINE || type == 3 && number(body, "cmsStart") > 0 ? paperOf(body) : new JsonArray();
        JsonObject marks = body.has("marks") ? body.getAsJsonObject("marks").deepCopy() : new JsonObject();
        if (!marks.has("positive")) {
            // a paper from the bank's range shares the practice test's marks among its questions
            marks.addProperty("positive", type == 3 && sections.size() > 0
                    ? number(body, "maxMarks") / sections.get(0).getAsJsonObject().getAsJsonArray("questions").size() : 1);
        }
        if (!marks.has("negative")) {
            marks.addProperty("negative", number(body, "negativeMarks"));
        }
        test.add("marks", marks);
        test.add("sections", sections);
        test.addProperty("createdAt", LocalDateTime.now().withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
        data.getAsJsonArray("tests").add(test);
        return StubServer.wrap("data", test);
    }

    /**
     * An online test's paper: the question bank's questions on the chosen topic (or, without one,
     * on the chosen chapter), in one section named after it; a practice test's: the bank's
     * questions numbered cmsStart to cmsEnd, as the bank's page numbers them.
     */
    private JsonArray paperOf(JsonObject body) throws StubServer.ApiError {
        boolean range = number(body, "cmsStart") > 0;
        boolean byTopic = number(body, "topicId") > 0;
        String key = byTopic ? "topicId" : "chapterId";
        JsonArray questions = new JsonArray();
        JsonArray bank = data.getAsJsonArray("questionBank");
        for (int i = 1; i <= bank.size(); i++) {
            JsonObject question = bank.get(i - 1).getAsJsonObject().deepCopy();
            if (range ? i >= number(body, "cmsStart") && i <= number(body, "cmsEnd")
                    : question.get(key).getAsInt() == (int) number(body, key)) {
                question.remove("chapterId");
                question.remove("topicId");
                questions.add(question);
            }
        }
        if (range && (questions.size() == 0 || questions.size() != number(body, "cmsEnd") - number(body, "cmsStart") + 1)) {
            throw new StubServer.ApiError(400, "The bank holds questions 1 to " + bank.size());
        } else if (questions.size() == 0) {
            throw new StubServer.ApiError(400, "The question bank has no questions on this topic");
        }
        JsonObject section = new JsonObject();
        section.add("name", range ? new com.google.gson.JsonPrimitive("Question bank") : body.get(byTopic ? "topicName" : "chapterName"));
        section.add("questions", questions);
        JsonArray sections = new JsonArray();
        sections.add(section);
        return sections;
    }

    // A test's results: every figure is worked out from the attempts held (an offline test's
    // uploaded marks are held as attempts too)

    /**
     * The students the test was given to.
     */
    private List<Integer> studentsOf(JsonObject test) throws StubServer.ApiError {
        JsonArray ids = test.has("students") ? test.getAsJsonArray("students") : batch(test).getAsJsonArray("students");
        List<Integer> students = new ArrayList<>();
        for (JsonElement id : ids) {
            students.add(id.getAsInt());
        }
        return students;
    }

    private JsonObject best(List<JsonObject> attempts) {
        JsonObject best = null;
        for (JsonObject attempt : attempts) {
            if (best == null || attempt.get("scoredMarks").getAsDouble() > best.get("scoredMarks").getAsDouble()) {
                best = attempt;
            }
        }
        return best;
    }

    /**
     * The first of the organisation's grade bands whose least percentage the marks reach; the last
     * band's below that.
     */
    private String grade(double marks, double maxMarks) {
        double percent = maxMarks <= 0 ? 0 : marks * 100 / maxMarks;
        JsonObject band = null;
        for (JsonElement element : data.getAsJsonArray("gradeBands")) {
            band = element.getAsJsonObject();
            if (percent >= band.get("minPercent").getAsDouble()) {
                break;
            }
        }
        return band.get("grade").getAsString();
    }

    /**
     * New least percentages for the grades, in their order: each below the one before it, the
     * last 0.
     */
    private JsonElement saveGrades(JsonObject body) throws StubServer.ApiError {
        JsonArray bands = data.getAsJsonArray("gradeBands");
        JsonArray given = body.getAsJsonArray("grades");
        if (given == null || given.size() != bands.size()) {
            throw new StubServer.ApiError(400, "Every grade needs its least percentage");
        }
        double above = 100.01;
        for (int i = 0; i < given.size(); i++) {
            double least = given.get(i).getAsJsonObject().get("minPercent").getAsDouble();
            if (least >= above || least < 0 || (i == given.size() - 1 && least != 0)) {
                throw new StubServer.ApiError(400, "Each grade needs a lower percentage than the one above it, down to 0");
            }
            above = least;
        }
        for (int i = 0; i < given.size(); i++) {
            bands.get(i).getAsJsonObject().add("minPercent", given.get(i).getAsJsonObject().get("minPercent"));
        }
        return StubServer.message("Grades saved");
    }

    /**
     * The attempt's marks in each section of the paper, from its answers.
     */
    private JsonArray sections(JsonObject test, JsonObject attempt) {
        JsonArray sections = new JsonArray();
        if (attempt == null || !attempt.has("answers")) {
            return sections;
        }
        JsonObject marks = test.getAsJsonObject("marks");
        for (JsonElement element : test.getAsJsonArray("sections")) {
            JsonObject section = element.getAsJsonObject();
            double scored = 0;
            JsonArray questions = section.getAsJsonArray("questions");
            for (JsonElement question : questions) {
                JsonElement answer = attempt.getAsJsonObject("answers").get(question.getAsJsonObject().get("id").getAsString());
                if (answer != null && !answer.isJsonNull()) {
                    scored += answer.getAsInt() == question.getAsJsonObject().get("answer").getAsInt()
                            ? marks.get("positive").getAsDouble() : -marks.get("negative").getAsDouble();
                }
            }
            JsonObject row = new JsonObject();
            row.add("sectionName", section.get("name"));
            row.addProperty("scoredMarks", scored);
            row.addProperty("maxMarks", questions.size() * marks.get("positive").getAsDouble());
            sections.add(row);
        }
        return sections;
    }

    private String solutionUrl(JsonObject test, JsonObject attempt) {
        return test.get("testType").getAsInt() == 1 || attempt == null ? null
                : server.url() + "cms/solutions/" + test.get("batchTestId").getAsInt() + "?attemptId=" + attempt.get("attemptId").getAsInt();
    }

    /**
     * The rank the marks would have among the other students' best attempts.
     */
    private int rankOf(JsonObject test, int studentId, double marks) {
        int rank = 1;
        for (JsonObject row : ranks(attempts(test))) {
            if (row.get("studentId").getAsInt() != studentId && row.get("scoredMarks").getAsDouble() > marks) {
                rank++;
            }
        }
        return rank;
    }

    /**
     * The batch test's results and a page of its students (best attempt each, absent ones without
     * marks), in rank order or sorted by "name" or "scoredMarks" as asked.
     */
    private JsonElement stats(JsonObject test, Map<String, String> query) throws StubServer.ApiError {
        double max = maxMarks(test);
        List<JsonObject> rows = new ArrayList<>();
        double total = 0;
        long time = 0;
        int appeared = 0;
        Map<String, Integer> grades = new LinkedHashMap<>();
        for (String grade : GRADES) {
            grades.put(grade, 0);
        }
        for (int studentId : studentsOf(test)) {
            JsonObject best = best(attemptsOf(test, studentId));
            JsonObject row = new JsonObject();
            row.addProperty("studentId", studentId);
            row.addProperty("name", studentName(studentId));
            if (best != null) {
                double marks = best.get("scoredMarks").getAsDouble();
                appeared++;
                total += marks;
                time += best.get("timeTaken").getAsLong();
                grades.merge(grade(marks, max), 1, Integer::sum);
                row.addProperty("marks", marks);
                row.addProperty("grade", grade(marks, max));
                row.addProperty("rank", rankOf(test, studentId, marks));
                row.addProperty("solutionUrl", solutionUrl(test, best));
                row.add("sectionsList", sections(test, best));
            }
            rows.add(row);
        }
        String sortKey = query.get("sortKey");
        boolean ascending = !"false".equals(query.get("asc"));
        Comparator<JsonObject> order = "name".equals(sortKey)
                ? Comparator.comparing(row -> row.get("name").getAsString())
                : Comparator.comparingDouble(row -> row.has("marks") ? row.get("marks").getAsDouble() : -1);
        if (sortKey == null) {
            order = order.reversed();
        } else if (!ascending) {
            order = order.reversed();
        }
        rows.sort(order);
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        int pageSize = Integer.parseInt(query.getOrDefault("pageSize", "20"));
        JsonArray students = new JsonArray();
        for (int i = (page - 1) * pageSize; i < Math.min(rows.size(), page * pageSize); i++) {
            students.add(rows.get(i));
        }
        JsonObject stats = new JsonObject();
        stats.addProperty("appearedStudents", appeared);
        stats.addProperty("totalStudents", rows.size());
        stats.addProperty("maxMarks", max);
        stats.addProperty("avgMarks", appeared == 0 ? 0 : total / appeared);
        stats.addProperty("avgTimeTaken", appeared == 0 ? 0 : time / appeared);
        stats.addProperty("avgGrade", appeared == 0 ? null : grade(total / appeared, max));
        JsonObject counts = new JsonObject();
        grades.forEach(counts::addProperty);
        stats.add("grades", counts);
        stats.addProperty("isEditable", attempts(test).isEmpty() ? 1 : 0);
        stats.addProperty("isAllSelected", test.has("isAllSelected") ? test.get("isAllSelected").getAsInt() : 1);
        stats.add("selectedStudentsIds", test.has("selectedIds") ? test.get("selectedIds") : new JsonArray());
        stats.add("unselectedStudentsIds", test.has("unselectedIds") ? test.get("unselectedIds") : new JsonArray());
        stats.addProperty("isSectionsEnabled", 0);
        stats.addProperty("hasMore", page * pageSize < rows.size());
        stats.add("students", students);
        JsonObject details = new JsonObject();
        details.add("testId", test.get("testId"));
        details.add("batchId", test.get("batchId"));
        details.addProperty("numberOfQuestions", test.has("numberOfQuestions") ? test.get("numberOfQuestions").getAsInt() : 0);
        details.add("marks", test.get("marks"));
        JsonArray papers = new JsonArray();
        if (test.has("attachments")) {
            for (JsonElement url : test.getAsJsonArray("attachments")) {
                JsonObject paper = new JsonObject();
                paper.add("url", url);
                papers.add(paper);
            }
        }
        details.add("practiceTestUrls", papers);
        stats.add("testDetails", details);
        return StubServer.wrap("data", stats);
    }

    private JsonObject attemptStats(JsonObject test, JsonObject attempt, int studentId) {
        double max = maxMarks(test);
        List<JsonObject> ranks = ranks(attempts(test));
        JsonObject stats = new JsonObject();
        double marks = attempt.get("scoredMarks").getAsDouble();
        stats.addProperty("scoredMarks", marks);
        stats.addProperty("maxMarks", max);
        stats.addProperty("studentObtainedGrade", grade(marks, max));
        stats.addProperty("rank", rankOf(test, studentId, marks));
        double total = 0;
        long time = 0;
        for (JsonObject row : ranks) {
            total += row.get("scoredMarks").getAsDouble();
            time += row.get("timeTaken").getAsLong();
        }
        stats.add("maxScoredMarks", ranks.get(0).get("scoredMarks"));
        stats.addProperty("avgGrade", grade(total / ranks.size(), max));
        if (test.get("testType").getAsInt() != 1) {
            stats.addProperty("studentTimeTaken", attempt.get("timeTaken").getAsString());
            stats.addProperty("avgTimeTaken", String.valueOf(time / ranks.size()));
        }
        stats.addProperty("solutionUrl", solutionUrl(test, attempt));
        stats.add("sectionsList", sections(test, attempt));
        return stats;
    }

    /**
     * The first and last attempts (the last once there are two) of the signed-in student, or of
     * the parent's child the call names, how to challenge friends to the test and, once they have
     * marks, their score card to share.
     */
    private JsonElement studentStats(int studentId, JsonObject test) throws StubServer.ApiError {
        if (!studentsOf(test).contains(studentId)) {
            throw new StubServer.ApiError(403, "This test is not for you");
        }
        List<JsonObject> mine = attemptsOf(test, studentId);
        JsonObject stats = new JsonObject();
        stats.add("testId", test.get("testId"));
        stats.addProperty("limit", 10);
        stats.add("resultTime", test.get("resultTime"));
        stats.addProperty("isUnlimitedAttempts", test.get("numberOfAttempts").getAsLong() == -1);
        if (!mine.isEmpty()) {
            JsonObject first = attemptStats(test, mine.get(0), studentId);
            stats.add("firstAttempt", first);
            if (mine.size() > 1) {
                stats.add("lastAttempt", attemptStats(test, mine.get(mine.size() - 1), studentId));
            }
            JsonObject share = new JsonObject();
            share.addProperty("shareText", "I scored " + mine.get(mine.size() - 1).get("scoredMarks").getAsDouble() + "/"
                    + maxMarks(test) + " in " + test.get("testName").getAsString() + "!");
            share.add("templateData", new JsonObject());
            stats.add("shareabilityData", share);
        }
        if (test.get("testType").getAsInt() != 1) {
            JsonObject deeplink = new JsonObject();
            deeplink.addProperty("screen", "PEER_CHALLENGE");
            deeplink.addProperty("paramOne", server.url() + "peerchallenge/" + test.get("batchTestId").getAsInt() + "?hash={hash}");
            JsonObject challenge = new JsonObject();
            challenge.addProperty("text", "Challenge more friends");
            challenge.add("deeplink", deeplink);
            stats.add("challengeFriendCTA", challenge);
            if (!mine.isEmpty()) {
                stats.add("canWinCard", canWinCard(test));
            }
        }
        return StubServer.wrap("data", stats);
    }

    /**
     * What a student who has taken the test wins by challenging friends: its maximum marks in
     * points for each friend who scores less, half of them for each who scores more, none for one
     * who never takes it.
     */
    private JsonObject canWinCard(JsonObject test) {
        int points = (int) Math.round(maxMarks(test));
        JsonObject how = new JsonObject();
        how.addProperty("ifWon", points);
        how.addProperty("ifLost", points / 2);
        how.addProperty("whenNotAttempted", 0);
        JsonObject card = new JsonObject();
        card.addProperty("text", "Win up to " + points + " points for each friend you challenge");
        card.add("how", how);
        return card;
    }

    /**
     * An offline test's marks, each between 0 and its maximum; null (absent) takes a student's
     * marks away. A student's marks may also come as the marks of their sections, added up.
     */
    private JsonElement uploadMarks(JsonObject test, JsonObject body) throws StubServer.ApiError {
        if (test.get("testType").getAsInt() != 1) {
            throw new StubServer.ApiError(400, "An online test's marks come from its attempts");
        }
        double max = maxMarks(test);
        Map<Integer, Double> marks = new LinkedHashMap<>();
        for (JsonElement element : body.getAsJsonArray("marks")) {
            JsonObject mark = element.getAsJsonObject();
            int studentId = mark.get("studentId").getAsInt();
            if (!studentsOf(test).contains(studentId)) {
                throw new StubServer.ApiError(400, "This test was not given to student " + studentId);
            }
            JsonElement value = mark.has("marks") ? mark.get("marks") : mark.get("scoredMarks");
            Double given = value == null || value.isJsonNull() ? null : value.getAsDouble();
            Double before = marks.get(studentId);
            if (before != null && given != null) {
                given += before;
            } else if (before != null) {
                given = before;
            }
            marks.put(studentId, given);
        }
        for (Map.Entry<Integer, Double> mark : marks.entrySet()) {
            if (mark.getValue() != null && (mark.getValue() < 0 || mark.getValue() > max)) {
                throw new StubServer.ApiError(400, "Marks must be between 0 and " + max);
            }
        }
        JsonArray attempts = data.getAsJsonArray("testAttempts");
        for (Map.Entry<Integer, Double> mark : marks.entrySet()) {
            for (JsonObject old : attemptsOf(test, mark.getKey())) {
                attempts.remove(old);
            }
            if (mark.getValue() != null) {
                int attemptId = 7001;
                for (JsonElement element : attempts) {
                    attemptId = Math.max(attemptId, element.getAsJsonObject().get("attemptId").getAsInt() + 1);
                }
                JsonObject attempt = new JsonObject();
                attempt.addProperty("attemptId", attemptId);
                attempt.add("batchTestId", test.get("batchTestId"));
                attempt.addProperty("studentId", mark.getKey());
                attempt.addProperty("scoredMarks", mark.getValue());
                attempt.addProperty("timeTaken", 0);
                attempts.add(attempt);
            }
        }
        return StubServer.message("Marks uploaded");
    }

    /**
     * The test's details, timings, students and, for a practice test, its marks and paper, as
     * edited; an end must come after the start.
     */
    private JsonElement updateTest(JsonObject test, JsonObject body) throws StubServer.ApiError {
        String name = body.has("testName") ? StubServer.string(body, "testName") : StubServer.string(test, "testName");
        if (name == null || name.trim().isEmpty()) {
            throw new StubServer.ApiError(400, "A test needs a name");
        }
        String start = body.has("startTime") ? StubServer.string(body, "startTime") : StubServer.string(test, "startTime");
        String end = body.has("endTime") ? StubServer.string(body, "endTime") : StubServer.string(test, "endTime");
        if (start != null && end != null && !end.isEmpty() && end.compareTo(start) <= 0) {
            throw new StubServer.ApiError(400, "The end time must be after the start time");
        }
        JsonArray paper = number(body, "cmsStart") > 0 ? paperOf(body) : null;
        for (String key : new String[]{"testName", "startTime", "endTime", "resultTime", "resultCheck", "sendSMS", "resultSMS",
                "numberOfAttempts", "maxMarks", "numberOfQuestions", "attachments", "marks", "cmsStart", "cmsEnd"}) {
            if (body.has(key)) {
                test.add(key, body.get(key));
            }
        }
        if (paper != null) {
            test.add("sections", paper);
        }
        return StubServer.message("Test updated");
    }

    /**
     * The test goes, with its attempts and marks.
     */
    private JsonElement deleteTest(JsonObject test, String batchCode) throws StubServer.ApiError {
        if (!batch(test).get("batchCode").getAsString().equalsIgnoreCase(String.valueOf(batchCode))) {
            throw new StubServer.ApiError(400, "The test is not in this batch");
        }
        for (JsonObject attempt : attempts(test)) {
            data.getAsJsonArray("testAttempts").remove(attempt);
        }
        data.getAsJsonArray("tests").remove(test);
        return StubServer.message("Test deleted");
    }
}
