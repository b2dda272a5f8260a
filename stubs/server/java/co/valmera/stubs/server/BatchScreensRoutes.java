// Stand-in backend, the tutor's batch screens of issue 7: the announcements a batch or a course
// has sent, with their own data from seed-batchscreens.json; the students' homework submissions
// (studentHomework, homeworkAnswers of seed-tests.json) as their tutor checks them.
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class BatchScreensRoutes implements StubServer.Routes {
    private static final Pattern NOTICE = Pattern.compile("(batches|courses)/([^/]+)/notices/(\\d+)");
    private static final Pattern SUBMISSIONS = Pattern.compile("homework/(\\d+)/submissions(?:/(\\d+)(/remind)?)?");

    private final JsonObject data;

    BatchScreensRoutes(StubServer server) {
        server.seed("seed-batchscreens.json");
        this.data = server.store();
    }

    @Override
    public JsonElement route(StubServer.Call call) throws StubServer.ApiError {
        Matcher m;
        if ((m = NOTICE.matcher(call.path)).matches() && (call.method.equals("PUT") || call.method.equals("DELETE"))) {
            JsonObject tutor = requireTutor(call);
            String key = m.group(1).equals("batches") ? "batchCode" : "courseId";
            JsonArray history = data.getAsJsonArray("noticeHistory");
            for (int i = 0; i < history.size(); i++) {
                JsonObject notice = history.get(i).getAsJsonObject();
                if (notice.get("id").getAsInt() == Integer.parseInt(m.group(3)) && notice.has(key)
                        && notice.get(key).getAsString().equalsIgnoreCase(m.group(2))) {
                    if (key.equals("courseId") && notice.get("createdByUser").getAsInt() != tutor.get("id").getAsInt()) {
                        throw new StubServer.ApiError(403, "Only its writer can change this announcement");
                    }
                    if (call.method.equals("DELETE")) {
                        history.remove(i);
                        return StubServer.message("Announcement deleted");
                    }
                    String description = StubServer.string(call.body, "description");
                    if (description == null || description.trim().isEmpty()) {
                        throw new StubServer.ApiError(400, "The announcement is empty");
                    }
                    notice.addProperty("description", description);
                    return StubServer.message("Announcement edited");
                }
            }
            throw new StubServer.ApiError(404, "Announcement not found");
        } else if ((m = SUBMISSIONS.matcher(call.path)).matches()) {
            requireTutor(call);
            JsonObject homework = homework(Integer.parseInt(m.group(1)));
            if (m.group(2) == null && call.method.equals("GET")) {
                return StubServer.wrap("data", submissions(homework));
            }
            int studentId = Integer.parseInt(m.group(2));
            if (m.group(3) != null && call.method.equals("POST")) {
                return remind(homework, studentId);
            } else if (m.group(3) == null && call.method.equals("GET")) {
                return StubServer.wrap("data", submission(homework, studentId));
            } else if (m.group(3) == null && call.method.equals("PUT")) {
                return check(homework, studentId, call.body);
            }
        }
        return null;
    }

    private static JsonObject requireTutor(StubServer.Call call) throws StubServer.ApiError {
        JsonObject user = call.user();
        if (user.get("type").getAsInt() != 1) {
            throw new StubServer.ApiError(403, "Only tutors can do this");
        }
        return user;
    }

    // Homework

    private JsonObject homework(int homeworkId) throws StubServer.ApiError {
        for (JsonElement e : data.getAsJsonArray("studentHomework")) {
            if (e.getAsJsonObject().get("homeworkId").getAsInt() == homeworkId) {
                return e.getAsJsonObject();
            }
        }
        throw new StubServer.ApiError(404, "Homework not found");
    }

    private JsonObject student(int studentId) throws StubServer.ApiError {
        for (JsonElement e : data.getAsJsonArray("students")) {
            if (e.getAsJsonObject().get("studentId").getAsInt() == studentId) {
                return e.getAsJsonObject();
            }
        }
        throw new StubServer.ApiError(404, "Student not found");
    }

    private JsonArray batchStudents(JsonObject homework) throws StubServer.ApiError {
        for (JsonElement e : data.getAsJsonArray("batches")) {
            if (e.getAsJsonObject().get("batchId").equals(homework.get("batchId"))) {
                return e.getAsJsonObject().getAsJsonArray("students");
            }
        }
        throw new StubServer.ApiError(404, "Batch not found");
    }

    /** The student's answers to the homework, or null when they have not submitted. */
    private JsonObject answersOf(JsonObject homework, int studentId) {
        for (JsonElement e : data.getAsJsonArray("homeworkAnswers")) {
            JsonObject answer = e.getAsJsonObject();
            if (answer.get("homeworkId").equals(homework.get("homeworkId")) && answer.get("studentId").getAsInt() == studentId) {
                return answer;
            }
        }
        return null;
    }

    private static String status(JsonObject answers) {
        if (answers == null) return "pending";
        return answers.has("status") ? answers.get("status").getAsString() : "submitted";
    }

    private static String color(String status) {
        switch (status) {
            case "approved": return "#2E7D32";
            case "rejected": return "#C62828";
            case "submitted": return "#1565C0";
            default: return "#9E9E9E";
        }
    }

    private static long millis(String date) {
        return LocalDate.parse(date).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }

    /** Files as the app reads them: fileName and url; a written answer is named by its text. */
    private static JsonArray files(JsonArray items) {
        JsonArray files = new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            JsonObject file = new JsonObject();
            file.addProperty("fileName", item.has("text") ? StubServer.string(item, "text") : StubServer.string(item, "name"));
            file.addProperty("url", item.has("url") ? StubServer.string(item, "url") : "");
            files.add(file);
        }
        return files;
    }

    private JsonObject submissions(JsonObject homework) throws StubServer.ApiError {
        JsonObject result = new JsonObject();
        for (String key : Arrays.asList("name", "tutorName", "dueDate", "notes")) {
            result.add(key, homework.get(key));
        }
        result.add("attachments", files(homework.getAsJsonArray("attachments")));
        JsonArray students = new JsonArray();
        for (JsonElement id : batchStudents(homework)) {
            JsonObject answers = answersOf(homework, id.getAsInt());
            JsonObject row = new JsonObject();
            row.add("id", id);
            row.add("name", student(id.getAsInt()).get("name"));
            row.addProperty("attachments", answers == null ? 0 : answers.getAsJsonArray("answers").size());
            row.addProperty("late", answers != null && answers.get("submittedOn").getAsString()
                    .compareTo(homework.get("dueDate").getAsString()) > 0 ? 1 : 0);
            row.addProperty("status", status(answers));
            row.addProperty("statusColor", color(status(answers)));
            students.add(row);
        }
        result.add("students", students);
        return result;
    }

    private JsonObject submission(JsonObject homework, int studentId) throws StubServer.ApiError {
        if (!batchStudents(homework).contains(new com.google.gson.JsonPrimitive(studentId))) {
            throw new StubServer.ApiError(404, "Not a student of this batch");
        }
        JsonObject answers = answersOf(homework, studentId);
        String status = status(answers);
        JsonObject detail = new JsonObject();
        detail.add("studentName", student(studentId).get("name"));
        detail.add("answers", answers == null ? new JsonArray() : files(answers.getAsJsonArray("answers")));
        if (answers != null) {
            detail.addProperty("submittedOn", millis(answers.get("submittedOn").getAsString()));
            detail.add("tutorRemarks", answers.get("remarks"));
            detail.add("remarksAttachments", files(answers.getAsJsonArray("remarkAttachments")));
        }
        detail.addProperty("submissionDate", millis(homework.get("dueDate").getAsString()));
        detail.addProperty("status", status);
        detail.addProperty("statusColor", color(status));
        detail.addProperty("statusValueToShow", status.substring(0, 1).toUpperCase() + status.substring(1));
        detail.addProperty("showOnPendingState", 0);
        return detail;
    }

    /** The tutor's status and remarks on a submission; with sendSMS the student's parent is told. */
    private JsonObject check(JsonObject homework, int studentId, JsonObject body) throws StubServer.ApiError {
        JsonObject answers = answersOf(homework, studentId);
        if (answers == null) {
            throw new StubServer.ApiError(400, "The student has not submitted this homework");
        }
        String status = StubServer.string(body, "status");
        if (!Arrays.asList("submitted", "approved", "rejected").contains(status)) {
            throw new StubServer.ApiError(400, "Choose a status");
        }
        JsonArray remarkAttachments = new JsonArray();
        for (JsonElement e : body.getAsJsonArray("remarkAttachments")) {
            JsonObject file = new JsonObject();
            file.add("name", e.getAsJsonObject().get("filename"));
            file.add("url", e.getAsJsonObject().get("attachment"));
            remarkAttachments.add(file);
        }
        answers.addProperty("status", status);
        answers.add("remarks", body.get("remarks"));
        answers.add("remarkAttachments", remarkAttachments);
        if (body.get("sendSMS").getAsBoolean()) {
            sms(studentId, homework.get("name").getAsString() + ": " + status);
        }
        return StubServer.message("Status saved");
    }

    private JsonObject remind(JsonObject homework, int studentId) throws StubServer.ApiError {
        if (answersOf(homework, studentId) != null) {
            throw new StubServer.ApiError(409, "The student has already submitted this homework");
        }
        sms(studentId, "Please submit the homework " + homework.get("name").getAsString());
        return StubServer.message("Reminder sent");
    }

    private void sms(int studentId, String text) throws StubServer.ApiError {
        JsonObject sms = new JsonObject();
        sms.add("to", student(studentId).get("parentMobile"));
        sms.addProperty("text", text);
        data.getAsJsonArray("sms").add(sms);
    }
}
