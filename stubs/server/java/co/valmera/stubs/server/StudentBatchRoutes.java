// Part of the stand-in for the app's backend (see StubServer): a batch as its students and their
// parents see it: its details with its class timings, its tabs in the tutor's order, and its live
// classes. Only a member's (or a member's parent's) token opens a batch; a tutor's calls go on to
// BatchRoutes.
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class StudentBatchRoutes implements StubServer.Routes {
    private static final int TUTOR = 1;
    private static final int STUDENT = 2;
    private static final int MULTIPLE_COURSE = 3;
    private static final Pattern DETAILS = Pattern.compile("student/batches/([A-Za-z0-9]+)");
    private static final Pattern TABS = Pattern.compile("batches/([^/]+)/tabs");
    private static final Pattern LIVE = Pattern.compile("live/batches/(\\d+)");
    private static final Pattern NOTICES = Pattern.compile("student/batches/([A-Za-z0-9]+)/notices");
    private static final Pattern HOMEWORK = Pattern.compile("student/batches/(\\d+)/homework");
    private static final Pattern VIDEOS = Pattern.compile("batches/(\\d+)/videos");

    private final StubServer server;

    StudentBatchRoutes(StubServer server) {
        this.server = server;
    }

    @Override
    public JsonElement route(StubServer.Call call) throws StubServer.ApiError {
        Matcher m;
        if (!call.method.equals("GET")) {
            return null;
        } else if ((m = DETAILS.matcher(call.path)).matches()) {
            return StubServer.wrap("data", details(memberBatch(call.user(), batch("batchCode", m.group(1)))));
        } else if ((m = TABS.matcher(call.path)).matches() && call.user().get("type").getAsInt() != TUTOR) {
            return StubServer.wrap("data", StubServer.wrap("tabs", tabs(memberBatch(call.user(), batch("batchCode", m.group(1))))));
        } else if ((m = NOTICES.matcher(call.path)).matches()) {
            JsonObject batch = memberBatch(call.user(), batch("batchCode", m.group(1)));
            java.util.List<JsonObject> notices = new java.util.ArrayList<>();
            for (JsonElement element : server.store().getAsJsonArray("noticeHistory")) {
                JsonObject notice = element.getAsJsonObject();
                if (notice.has("batchCode") && notice.get("batchCode").getAsString().equalsIgnoreCase(batch.get("batchCode").getAsString())) {
                    notices.add(notice);
                }
            }
            notices.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
            JsonArray list = new JsonArray();
            notices.forEach(notice -> list.add(notice.deepCopy()));
            return StubServer.wrap("data", list);
        } else if ((m = HOMEWORK.matcher(call.path)).matches()) {
            JsonObject batch = memberBatch(call.user(), batch("batchId", m.group(1)));
            JsonArray homework = new JsonArray();
            for (JsonElement element : server.store().getAsJsonArray("studentHomework")) {
                if (element.getAsJsonObject().get("batchId").getAsInt() == batch.get("batchId").getAsInt()) {
                    homework.add(element.deepCopy());
                }
            }
            return StubServer.wrap("data", homework);
        } else if ((m = VIDEOS.matcher(call.path)).matches()) {
            // the videos its tutor added (BatchScreensRoutes keeps them)
            JsonObject batch = memberBatch(call.user(), batch("batchId", m.group(1)));
            return StubServer.wrap("data", batch.has("videos") ? batch.get("videos").deepCopy() : new JsonArray());
        } else if ((m = LIVE.matcher(call.path)).matches()) {
            JsonObject batch = batch("batchId", m.group(1));
            if (call.user().get("type").getAsInt() != TUTOR) {
                memberBatch(call.user(), batch);
            }
            // The classes its tutor went live with or scheduled for the batch (LiveRoutes keeps them)
            JsonArray classes = new JsonArray();
            for (JsonElement element : server.store().getAsJsonArray("liveSessions")) {
                JsonObject session = element.getAsJsonObject();
                if (session.get("type").getAsInt() != MULTIPLE_COURSE && session.get("entityId").getAsInt() == batch.get("batchId").getAsInt()
                        && !"ended".equals(StubServer.string(session, "status"))) {
                    JsonObject item = new JsonObject();
                    item.add("liveSessionId", session.get("liveSessionId"));
                    item.add("title", session.get("title"));
                    item.add("isAgora", session.get("isAgora"));
                    item.addProperty("isLive", "live".equals(StubServer.string(session, "status")));
                    classes.add(item);
                }
            }
            return StubServer.wrap("data", classes);
        }
        return null;
    }

    private JsonObject batch(String key, String value) throws StubServer.ApiError {
        for (JsonElement element : server.store().getAsJsonArray("batches")) {
            if (element.getAsJsonObject().get(key).getAsString().equalsIgnoreCase(value)) {
                return element.getAsJsonObject();
            }
        }
        throw new StubServer.ApiError(404, "Batch not found");
    }

    /** The batch, when the user (a student, or a parent of one) is among its students. */
    private static JsonObject memberBatch(JsonObject user, JsonObject batch) throws StubServer.ApiError {
        JsonArray students = new JsonArray();
        if (user.has("tutorId") && user.get("tutorId").equals(batch.get("ownerId"))) {
            return batch; // the batch's own tutor sees its tabs too
        } else if (user.get("type").getAsInt() == STUDENT) {
            students.add(user.get("studentId"));
        } else if (user.has("children")) {
            students = user.getAsJsonArray("children");
        }
        for (JsonElement id : batch.getAsJsonArray("students")) {
            if (students.contains(id)) {
                return batch;
            }
        }
        throw new StubServer.ApiError(403, "You are not in this batch");
    }

    private JsonObject details(JsonObject batch) {
        JsonObject details = new JsonObject();
        for (String key : new String[]{"batchId", "batchCode", "name", "ownerId", "categoryName", "courseName", "courseId",
                "createdDate", "isOnline", "videoAccess"}) {
            if (batch.has(key)) {
                details.add(key, batch.get(key));
            }
        }
        JsonArray subjects = batch.getAsJsonArray("subjects");
        if (subjects != null && subjects.size() > 0) {
            details.add("subjectName", subjects.get(0));
        }
        JsonArray timings = new JsonArray();
        for (JsonElement element : server.store().getAsJsonArray("classes")) {
            if (element.getAsJsonObject().get("batchId").getAsInt() == batch.get("batchId").getAsInt()) {
                timings.add(element.deepCopy());
            }
        }
        details.add("timings", timings);
        return details;
    }

    /** The tabs as the tutor set them (BatchRoutes keeps them on the batch), in order from 1. */
    private JsonArray tabs(JsonObject batch) {
        JsonArray tabs = new JsonArray();
        JsonArray held = batch.has("tabs") ? batch.getAsJsonArray("tabs") : BatchRoutes.defaultTabs(server.store(), batch);
        int order = 1;
        for (JsonElement element : held) {
            JsonObject tab = element.getAsJsonObject().deepCopy();
            tab.addProperty("order", order++);
            // A student's tabs are titled in capitals, as the app titles its own.
            tab.addProperty("name", tab.get("name").getAsString().toUpperCase(java.util.Locale.ROOT));
            if (!tab.has("isActive")) {
                tab.addProperty("isActive", true);
            }
            tabs.add(tab);
        }
        return tabs;
    }
}
