// Stand-in backend, the tutor's batch screens: the announcements a batch or a course
// has sent, with their own data from seed-batchscreens.json; the students' homework submissions
// (studentHomework, homeworkAnswers of seed-tests.json) as their tutor checks them; the video
// site's details of a video (a stand-in for its API, youtubeVideos) and videos added by their link
// to a batch or to the free ones; enquiries with their follow-ups, status, history and SMS.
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
    private static final Pattern YOUTUBE = Pattern.compile("youtube/videos/([\\w-]+)");
    private static final Pattern ENQUIRY = Pattern.compile("enquiries/(\\d+)(?:/(activities|status|batches|history|sms)(?:/(\\d+))?)?");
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
        } else if ((m = YOUTUBE.matcher(call.path)).matches() && call.method.equals("GET")) {
            call.user();
            return StubServer.wrap("data", youtubeVideo(m.group(1)));
        } else if (call.is("POST", "resources/videos")) {
            requireTutor(call);
            return addVideo(call.body);
        } else if (call.is("GET", "enquiries")) {
            JsonObject tutor = requireTutor(call);
            JsonArray list = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("enquiries")) {
                if (e.getAsJsonObject().get("tutorId").equals(tutor.get("tutorId"))) list.add(e.deepCopy());
            }
            return StubServer.wrap("data", list);
        } else if ((m = ENQUIRY.matcher(call.path)).matches()) {
            return enquiry(call, m);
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

    // Videos added by their link

    private JsonObject youtubeVideo(String videoId) throws StubServer.ApiError {
        for (JsonElement e : data.getAsJsonArray("youtubeVideos")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(videoId)) {
                return e.getAsJsonObject();
            }
        }
        // An id missing from youtubeVideos ends in a 404 here, unlike the YouTube Data API, whose
        // videos list answers an unknown id with success and an empty items array.
        throw new StubServer.ApiError(404, "Video not found");
    }

    /** A free video joins freeVideos with its tags; a batch's joins that batch's videos. */
    private JsonObject addVideo(JsonObject body) throws StubServer.ApiError {
        JsonObject video = youtubeVideo(StubServer.string(body, "videoId"));
        String title = StubServer.string(body, "title");
        if (title == null || title.trim().length() < 5) {
            throw new StubServer.ApiError(400, "The title needs at least 5 characters");
        }
        JsonObject added = new JsonObject();
        added.addProperty("name", title.trim());
        added.add("youtubeKey", video.get("id"));
        added.add("link", body.get("link"));
        JsonArray tags = new JsonArray();
        for (JsonElement id : body.getAsJsonArray("tagIds")) {
            for (JsonElement tag : data.getAsJsonArray("folderTags")) {
                if (tag.getAsJsonObject().get("id").equals(id)) tags.add(tag);
            }
        }
        added.add("tags", tags);
        if (body.get("isFree").getAsBoolean()) {
            JsonArray free = data.getAsJsonArray("freeVideos");
            added.addProperty("id", "v" + (200 + free.size()));
            added.addProperty("active", true);
            free.add(added);
        } else {
            JsonObject batch = null;
            for (JsonElement e : data.getAsJsonArray("batches")) {
                if (body.has("batchId") && e.getAsJsonObject().get("batchId").equals(body.get("batchId"))) batch = e.getAsJsonObject();
            }
            if (batch == null) {
                throw new StubServer.ApiError(404, "Batch not found");
            }
            if (!batch.has("videos")) batch.add("videos", new JsonArray());
            batch.getAsJsonArray("videos").add(added);
        }
        JsonObject sharing = new JsonObject();
        sharing.addProperty("featureName", "resource");
        sharing.addProperty("shareText", "Watch " + title.trim() + ": " + StubServer.string(body, "link"));
        return StubServer.wrap("data", sharing);
    }

    // Enquiries

    private JsonElement enquiry(StubServer.Call call, Matcher m) throws StubServer.ApiError {
        JsonObject tutor = requireTutor(call);
        JsonArray enquiries = data.getAsJsonArray("enquiries");
        JsonObject enquiry = null;
        for (JsonElement e : enquiries) {
            if (e.getAsJsonObject().get("id").getAsInt() == Integer.parseInt(m.group(1))
                    && e.getAsJsonObject().get("tutorId").equals(tutor.get("tutorId"))) {
                enquiry = e.getAsJsonObject();
            }
        }
        if (enquiry == null) {
            throw new StubServer.ApiError(404, "Enquiry not found");
        }
        String part = m.group(2) == null ? "" : m.group(2);
        JsonArray activities = enquiry.getAsJsonArray("activities");
        JsonArray history = enquiry.getAsJsonArray("history");
        switch (call.method + " " + part) {
            case "GET activities": {
                JsonObject model = new JsonObject();
                model.add("batchData", enquiry.get("batchData"));
                model.add("enquiryActivities", activities);
                return StubServer.wrap("data", model);
            }
            case "POST activities": {
                String type = StubServer.string(call.body, "type");
                String endTime = StubServer.string(call.body, "endTime");
                if (!Arrays.asList("call", "counselling", "demo").contains(type) || endTime == null
                        || !endTime.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")) {
                    throw new StubServer.ApiError(400, "A follow-up needs its type and time");
                }
                JsonObject activity = new JsonObject();
                activity.addProperty("id", activities.size() + 1);
                activity.addProperty("type", type);
                activity.addProperty("endTime", endTime);
                activity.addProperty("status", "pending");
                activities.add(activity);
                history.add(type + " planned for " + endTime);
                return StubServer.message("Follow-up added");
            }
            case "PUT activities": {
                String status = StubServer.string(call.body, "status");
                if (m.group(3) == null || !Arrays.asList("done", "missed").contains(status)) {
                    throw new StubServer.ApiError(400, "Mark it done or missed");
                }
                for (JsonElement e : activities) {
                    if (e.getAsJsonObject().get("id").getAsInt() == Integer.parseInt(m.group(3))) {
                        e.getAsJsonObject().addProperty("status", status);
                        history.add(e.getAsJsonObject().get("type").getAsString() + " " + status);
                        return StubServer.message("Follow-up marked");
                    }
                }
                throw new StubServer.ApiError(404, "Follow-up not found");
            }
            case "PUT status": {
                String status = StubServer.string(call.body, "status");
                if (!Arrays.asList("open", "interested", "converted", "closed").contains(status)) {
                    throw new StubServer.ApiError(400, "Unknown status");
                }
                enquiry.addProperty("status", status);
                history.add("Status changed to " + status);
                return StubServer.message("Status changed");
            }
            case "DELETE ":
                enquiries.remove(enquiry);
                return StubServer.message("Enquiry deleted");
            case "PUT ": {
                String name = StubServer.string(call.body, "name");
                if (name == null || name.trim().isEmpty()) {
                    throw new StubServer.ApiError(400, "The enquiry needs a name");
                }
                for (String key : Arrays.asList("name", "subject", "mobile", "notes")) {
                    enquiry.add(key, call.body.get(key));
                }
                history.add("Details edited");
                return StubServer.message("Enquiry saved");
            }
            case "POST batches":
                return addEnquirer(enquiry, call.body);
            case "GET history":
                return StubServer.wrap("data", history);
            case "POST sms": {
                String message = StubServer.string(call.body, "message");
                if (message == null || message.trim().isEmpty()) {
                    throw new StubServer.ApiError(400, "The message is empty");
                }
                JsonObject sms = new JsonObject();
                sms.add("to", enquiry.get("mobile"));
                sms.addProperty("text", message);
                data.getAsJsonArray("sms").add(sms);
                history.add("SMS sent: " + message);
                return StubServer.message("Message sent");
            }
            default:
                return null;
        }
    }

    /** The enquirer becomes a student (by their mobile) of each batch named. */
    private JsonObject addEnquirer(JsonObject enquiry, JsonObject body) throws StubServer.ApiError {
        String mobile = StubServer.string(body, "mobile") == null ? "" : StubServer.string(body, "mobile").replaceAll("[^0-9]", "");
        if (mobile.length() == 10) mobile = "91" + mobile;
        if (!mobile.matches("91[6-9]\\d{9}")) {
            throw new StubServer.ApiError(400, "Invalid contact number");
        }
        JsonArray students = data.getAsJsonArray("students");
        JsonObject student = null;
        int nextId = 0;
        for (JsonElement e : students) {
            nextId = Math.max(nextId, e.getAsJsonObject().get("studentId").getAsInt() + 1);
            if (mobile.equals(StubServer.string(e.getAsJsonObject(), "parentMobile"))) student = e.getAsJsonObject();
        }
        if (student == null) {
            student = new JsonObject();
            student.addProperty("studentId", nextId);
            student.add("name", body.get("name"));
            student.addProperty("parentMobile", mobile);
            students.add(student);
        }
        StringBuilder names = new StringBuilder();
        for (JsonElement id : body.getAsJsonArray("batchIds")) {
            for (JsonElement e : data.getAsJsonArray("batches")) {
                JsonObject batch = e.getAsJsonObject();
                if (batch.get("batchId").equals(id)) {
                    if (!batch.getAsJsonArray("students").contains(student.get("studentId"))) {
                        batch.getAsJsonArray("students").add(student.get("studentId"));
                    }
                    names.append(names.length() > 0 ? ", " : "").append(batch.get("name").getAsString());
                }
            }
        }
        enquiry.addProperty("batchData", "Added to " + names);
        enquiry.getAsJsonArray("history").add("Added to " + names);
        return StubServer.message("Student added");
    }
}
