// Part of the stand-in for the app's backend (see StubServer), the lists area: a batch's or a
// course's students (active and inactive members, join requests) page by page with a search, a
// student removed or made active or inactive, join requests answered one by one or all at once;
// and the chats list (the user's conversations or student groups, unreplied ones, disappearing
// groups). Reads and changes the batches and students of seed.json, with its own data from
// seed-lists.json.
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ListsRoutes implements StubServer.Routes {
    private static final Pattern BATCH_STUDENTS = Pattern.compile("batch-students/([^/]+)");
    private static final Pattern BATCH_STUDENT = Pattern.compile("batch-students/([^/]+)/(\\d+)");
    private static final Pattern REQUESTS = Pattern.compile("batch-students/([^/]+)/requests");
    private static final Pattern COURSE_STUDENTS = Pattern.compile("course-students/(\\d+)");
    private static final int PAGE_SIZE = 20;
    private static final int TUTOR = 1;

    private final StubServer server;

    ListsRoutes(StubServer server) {
        this.server = server;
        server.seed("seed-lists.json");
    }

    @Override
    public JsonElement route(StubServer.Call call) throws StubServer.ApiError {
        Matcher m;
        if ((m = REQUESTS.matcher(call.path)).matches() && call.method.equals("POST")) {
            requireTutor(call.user());
            return answerRequests(m.group(1), call.body);
        } else if ((m = BATCH_STUDENT.matcher(call.path)).matches()) {
            requireTutor(call.user());
            return changeStudent(call.method, m.group(1), Integer.parseInt(m.group(2)), call.body);
        } else if ((m = BATCH_STUDENTS.matcher(call.path)).matches() && call.method.equals("GET")) {
            requireTutor(call.user());
            JsonObject batch = batch(m.group(1));
            List<Integer> inactive = ids(codeList("batchInactiveStudents", m.group(1)));
            List<Integer> ids = new ArrayList<>();
            boolean requested = "requested".equals(call.query.get("type"));
            boolean active = !"0".equals(call.query.get("active"));
            for (int id : requested ? ids(codeList("joinRequests", m.group(1))) : ids(batch.getAsJsonArray("students"))) {
                if (requested || inactive.contains(id) != active) {
                    ids.add(id);
                }
            }
            int members = batch.getAsJsonArray("students").size();
            int inactiveCount = 0;
            for (int id : inactive) {
                inactiveCount += ids(batch.getAsJsonArray("students")).contains(id) ? 1 : 0;
            }
            return page(ids, active || requested, call, members - inactiveCount, inactiveCount);
        } else if ((m = COURSE_STUDENTS.matcher(call.path)).matches() && call.method.equals("GET")) {
            requireTutor(call.user());
            JsonArray buyers = server.store().getAsJsonObject("courseStudents").getAsJsonArray(m.group(1));
            List<Integer> ids = "requested".equals(call.query.get("type")) || buyers == null ? new ArrayList<>() : ids(buyers);
            return page(ids, true, call, ids.size(), 0);
        } else if (call.is("GET", "chats/list")) {
            return conversations(call.user(), call, "1".equals(call.query.getOrDefault("type", "1")) ? "list" : "groups");
        } else if (call.is("GET", "chats/unreplied")) {
            return conversations(call.user(), call, "unreplied");
        } else if (call.is("GET", "chats/disappearing")) {
            return conversations(call.user(), call, "disappearing");
        }
        return null;
    }

    // A batch's students

    private JsonObject page(List<Integer> ids, boolean active, StubServer.Call call, int activeCount, int inactiveCount)
            throws StubServer.ApiError {
        String query = call.query.getOrDefault("query", "").toLowerCase();
        JsonArray rows = new JsonArray();
        for (int id : ids) {
            JsonObject student = student(id);
            if (query.isEmpty() || StubServer.string(student, "name").toLowerCase().contains(query)) {
                JsonObject row = new JsonObject();
                row.addProperty("studentId", id);
                row.add("name", student.get("name"));
                row.add("mobile", student.get("parentMobile"));
                row.addProperty("id", userIdOf(id));
                row.addProperty("isStudentActive", active ? 1 : 0);
                rows.add(row);
            }
        }
        int page = Integer.parseInt(call.query.getOrDefault("page", "1"));
        JsonArray students = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
            students.add(rows.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("students", students);
        data.addProperty("activeStudentsCount", activeCount);
        data.addProperty("inactiveStudentsCount", inactiveCount);
        data.addProperty("hasMore", rows.size() > page * PAGE_SIZE);
        return StubServer.wrap("data", data);
    }

    /**
     * DELETE takes the student out of the batch; PUT with isActive 0 or 1 makes them inactive or
     * active in it.
     */
    private JsonObject changeStudent(String method, String batchCode, int studentId, JsonObject body) throws StubServer.ApiError {
        JsonArray members = batch(batchCode).getAsJsonArray("students");
        JsonArray inactive = codeList("batchInactiveStudents", batchCode);
        if (!ids(members).contains(studentId)) {
            throw new StubServer.ApiError(404, "The student is not in this batch");
        }
        if (method.equals("DELETE")) {
            remove(members, studentId);
            remove(inactive, studentId);
            return StubServer.message("Student removed from the batch");
        } else if (method.equals("PUT") && body.has("isActive")) {
            remove(inactive, studentId);
            if (body.get("isActive").getAsInt() == 0) {
                inactive.add(studentId);
            }
            return StubServer.message("Student updated");
        }
        throw new StubServer.ApiError(400, "Nothing to change");
    }

    /**
     * Accepts or declines one request (studentId), or with all every pending one; an accepted
     * student joins the batch.
     */
    private JsonObject answerRequests(String batchCode, JsonObject body) throws StubServer.ApiError {
        JsonArray members = batch(batchCode).getAsJsonArray("students");
        JsonArray requests = codeList("joinRequests", batchCode);
        boolean all = body.has("all") && body.get("all").getAsBoolean();
        boolean accept = body.has("accept") && body.get("accept").getAsBoolean();
        List<Integer> answered = all ? ids(requests) : new ArrayList<>();
        if (!all) {
            int studentId = body.has("studentId") ? body.get("studentId").getAsInt() : -1;
            if (!ids(requests).contains(studentId)) {
                throw new StubServer.ApiError(404, "No such join request");
            }
            answered.add(studentId);
        }
        if (answered.isEmpty()) {
            throw new StubServer.ApiError(400, "No join requests to answer");
        }
        for (int id : answered) {
            remove(requests, id);
            if (accept && !ids(members).contains(id)) {
                members.add(id);
            }
        }
        return StubServer.message(accept ? "Request accepted" : "Request declined");
    }

    // The chats list

    /**
     * The user's conversations of one list (the chat's own, as ChatRoutes shows them), most recent
     * first, searched by name and paged: list (chats and groups), groups (student groups), unreplied
     * (the last message is someone else's and unread), disappearing (disappearing groups).
     */
    private JsonObject conversations(JsonObject user, StubServer.Call call, String list) {
        int userId = user.get("id").getAsInt();
        String query = call.query.getOrDefault("query", "").toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : server.store().getAsJsonArray("chatConversations")) {
            JsonObject conversation = element.getAsJsonObject();
            boolean member = false;
            for (JsonElement participant : conversation.getAsJsonArray("participants")) {
                member |= participant.getAsJsonObject().get("userId").getAsInt() == userId;
            }
            JsonArray messages = ChatRoutes.visibleMessages(conversation, userId);
            // listed from its first message, or a group made here from when it is made (createdAt)
            if (!member || messages.size() == 0 && !conversation.has("createdAt")) {
                continue;
            }
            JsonObject row = ChatRoutes.view(conversation, user, server.store());
            JsonObject last = messages.size() == 0 ? null : messages.get(messages.size() - 1).getAsJsonObject();
            row.add("lastMessageDetails", ChatRoutes.lastMessageDetails(conversation, messages));
            boolean group = conversation.has("studentGroup") && conversation.get("studentGroup").getAsBoolean();
            boolean disappearing = conversation.has("disappearing") && conversation.get("disappearing").getAsBoolean();
            boolean wanted = list.equals("list") ? !group : list.equals("groups") ? group
                    : list.equals("unreplied") ? last != null && last.get("userId").getAsInt() != userId && row.get("unreadMessageCount").getAsInt() > 0
                    : disappearing;
            String name = StubServer.string(row, "conversationName");
            if (wanted && (query.isEmpty() || name != null && name.toLowerCase().contains(query))) {
                found.add(row);
            }
        }
        found.sort((a, b) -> b.getAsJsonObject("lastMessageDetails").get("lastMessageTime").getAsString()
                .compareTo(a.getAsJsonObject("lastMessageDetails").get("lastMessageTime").getAsString()));
        int page = Integer.parseInt(call.query.getOrDefault("page", "1"));
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            rows.add(found.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("conversations", rows);
        data.addProperty("hasMore", found.size() > page * PAGE_SIZE);
        JsonObject chats = server.store().getAsJsonObject("chatsList");
        data.add("headerTitle", chats.get("headerTitle"));
        if (user.get("type").getAsInt() == TUTOR && list.equals("list")) {
            data.add("studentGroups", chats.get("studentGroups"));
            data.add("bottomSheetOptions", chats.get("bottomSheetOptions"));
        }
        return StubServer.wrap("data", data);
    }

    // Helpers

    private void requireTutor(JsonObject user) throws StubServer.ApiError {
        if (user.get("type").getAsInt() != TUTOR) {
            throw new StubServer.ApiError(403, "Only tutors can manage a batch's students");
        }
    }

    private JsonObject batch(String batchCode) throws StubServer.ApiError {
        for (JsonElement element : server.store().getAsJsonArray("batches")) {
            if (batchCode.equals(StubServer.string(element.getAsJsonObject(), "batchCode"))) {
                return element.getAsJsonObject();
            }
        }
        throw new StubServer.ApiError(404, "Batch not found");
    }

    private JsonObject student(int studentId) throws StubServer.ApiError {
        for (JsonElement element : server.store().getAsJsonArray("students")) {
            if (element.getAsJsonObject().get("studentId").getAsInt() == studentId) {
                return element.getAsJsonObject();
            }
        }
        throw new StubServer.ApiError(404, "Student not found");
    }

    /**
     * The user id of the student's account, or 0 when the student has none.
     */
    private int userIdOf(int studentId) {
        for (JsonElement element : server.store().getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.has("studentId") && user.get("studentId").getAsInt() == studentId) {
                return user.get("id").getAsInt();
            }
        }
        return 0;
    }

    /**
     * The list kept for a batch under key, made empty the first time.
     */
    private JsonArray codeList(String key, String batchCode) {
        JsonObject byCode = server.store().getAsJsonObject(key);
        if (!byCode.has(batchCode)) {
            byCode.add(batchCode, new JsonArray());
        }
        return byCode.getAsJsonArray(batchCode);
    }

    private static List<Integer> ids(JsonArray array) {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement element : array) {
            ids.add(element.getAsInt());
        }
        return ids;
    }

    private static void remove(JsonArray array, int id) {
        for (int i = array.size() - 1; i >= 0; i--) {
            if (array.get(i).getAsInt() == id) {
                array.remove(i);
            }
        }
    }
}
