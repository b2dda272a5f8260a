// Part of the stand-in for the app's backend (see StubServer): a tutor recommending a course to
// the organisation's students (the students to choose from, by name and batch, a page at a time;
// the batch filter; the recommendations sent), and the answer sheets students hand in for a
// course's subjective test.
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class RecommendRoutes implements StubServer.Routes {
    private static final Pattern USERS = Pattern.compile("store/courses/(\\d+)/recommend/users");
    private static final Pattern RECOMMEND = Pattern.compile("store/courses/(\\d+)/recommend");
    private static final Pattern ANSWER_SHEETS = Pattern.compile("store/subjective-tests/(\\d+)/answer-sheets");
    private static final int PAGE_SIZE = 20;
    private static final int MAX_MESSAGE = 200;
    private final StubServer server;

    RecommendRoutes(StubServer server) {
        this.server = server;
        server.seed("seed-recommend.json");
    }

    @Override
    public JsonElement route(StubServer.Call call) throws StubServer.ApiError {
        Matcher users = USERS.matcher(call.path);
        Matcher recommend = RECOMMEND.matcher(call.path);
        Matcher sheets = ANSWER_SHEETS.matcher(call.path);
        if (call.is("GET", "store/recommend/filters")) {
            return filters(tutor(call));
        } else if (users.matches() && call.method.equals("GET")) {
            tutor(call);
            course(Integer.parseInt(users.group(1)));
            return students(call.query.getOrDefault("search", ""), ids(call.query.get("batch")),
                    Integer.parseInt(call.query.getOrDefault("page", "1")));
        } else if (recommend.matches() && call.method.equals("POST")) {
            return recommend(tutor(call), course(Integer.parseInt(recommend.group(1))), call.body);
        } else if (sheets.matches() && call.method.equals("POST")) {
            return answerSheets(call.user(), Integer.parseInt(sheets.group(1)), call.body);
        }
        return null;
    }

    private static JsonObject tutor(StubServer.Call call) throws StubServer.ApiError {
        JsonObject user = call.user();
        if (!user.has("tutorId")) {
            throw new StubServer.ApiError(403, "Only tutors can recommend courses");
        }
        return user;
    }

    private JsonObject course(int courseId) throws StubServer.ApiError {
        for (JsonElement element : server.store().getAsJsonArray("storeCatalog")) {
            if (element.getAsJsonObject().get("id").getAsInt() == courseId) {
                return element.getAsJsonObject();
            }
        }
        throw new StubServer.ApiError(404, "Course not found");
    }

    /**
     * "[1,2]" as its numbers; none for no value.
     */
    private static Set<Integer> ids(String list) {
        Set<Integer> ids = new HashSet<>();
        if (list != null) {
            for (String part : list.replaceAll("[\\[\\] ]", "").split(",")) {
                if (!part.isEmpty()) {
                    ids.add(Integer.parseInt(part));
                }
            }
        }
        return ids;
    }

    /**
     * The filter by the tutor's own batches.
     */
    private JsonObject filters(JsonObject tutor) {
        JsonArray options = new JsonArray();
        for (JsonElement element : server.store().getAsJsonArray("batches")) {
            JsonObject batch = element.getAsJsonObject();
            if (batch.get("ownerId").equals(tutor.get("tutorId"))) {
                JsonObject option = new JsonObject();
                option.add("id", batch.get("batchId"));
                option.add("name", batch.get("name"));
                options.add(option);
            }
        }
        JsonObject filter = new JsonObject();
        filter.addProperty("key", "batch");
        filter.addProperty("name", "Batch");
        filter.addProperty("type", "checkbox");
        filter.add("options", options);
        JsonArray filters = new JsonArray();
        filters.add(filter);
        return StubServer.wrap("data", StubServer.wrap("filters", filters));
    }

    /**
     * A page of the students whose names hold the search text, in any of the chosen batches when
     * some are chosen, and how many match in all.
     */
    private JsonObject students(String search, Set<Integer> batchIds, int page) {
        Set<Integer> inBatches = new HashSet<>();
        for (JsonElement element : server.store().getAsJsonArray("batches")) {
            JsonObject batch = element.getAsJsonObject();
            if (batchIds.contains(batch.get("batchId").getAsInt())) {
                for (JsonElement id : batch.getAsJsonArray("students")) {
                    inBatches.add(id.getAsInt());
                }
            }
        }
        JsonArray matching = new JsonArray();
        for (JsonElement element : server.store().getAsJsonArray("students")) {
            JsonObject student = element.getAsJsonObject();
            int id = student.get("studentId").getAsInt();
            if (student.get("name").getAsString().toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT))
                    && (batchIds.isEmpty() || inBatches.contains(id))) {
                JsonObject user = new JsonObject();
                user.addProperty("id", id);
                user.add("name", student.get("name"));
                user.add("mobile", student.get("parentMobile"));
                matching.add(user);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(matching.size(), page * PAGE_SIZE); i++) {
            list.add(matching.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("count", matching.size());
        return StubServer.wrap("data", data);
    }

    private JsonObject recommend(JsonObject tutor, JsonObject course, JsonObject body) throws StubServer.ApiError {
        String title = StubServer.string(body, "title");
        String message = StubServer.string(body, "message");
        if (title == null || title.trim().isEmpty() || message == null || message.trim().isEmpty()) {
            throw new StubServer.ApiError(400, "A title and a message are required");
        }
        if (message.length() > MAX_MESSAGE) {
            throw new StubServer.ApiError(400, "The message may have up to " + MAX_MESSAGE + " characters");
        }
        JsonArray userIds = body.has("userIds") ? body.getAsJsonArray("userIds") : new JsonArray();
        if (userIds.size() == 0) {
            throw new StubServer.ApiError(400, "Choose at least one recipient");
        }
        Set<Integer> known = new HashSet<>();
        for (JsonElement element : server.store().getAsJsonArray("students")) {
            known.add(element.getAsJsonObject().get("studentId").getAsInt());
        }
        for (JsonElement id : userIds) {
            if (!known.contains(id.getAsInt())) {
                throw new StubServer.ApiError(404, "No student " + id);
            }
        }
        JsonObject recommendation = new JsonObject();
        recommendation.add("courseId", course.get("id"));
        recommendation.add("tutorId", tutor.get("tutorId"));
        recommendation.addProperty("title", title);
        recommendation.addProperty("message", message);
        recommendation.addProperty("sendSms", body.has("sendSms") && body.get("sendSms").getAsBoolean());
        recommendation.add("userIds", userIds.deepCopy());
        server.store().getAsJsonArray("courseRecommendations").add(recommendation);
        return StubServer.message("Recommendation sent");
    }

    /**
     * A student's answer sheets (the uploaded files' urls) for their attempt at a subjective test.
     */
    private JsonObject answerSheets(JsonObject user, int testId, JsonObject body) throws StubServer.ApiError {
        if (!user.has("studentId")) {
            throw new StubServer.ApiError(403, "Only students hand in answer sheets");
        }
        JsonArray attachments = body.has("attachments") ? body.getAsJsonArray("attachments") : new JsonArray();
        if (attachments.size() == 0 || !body.has("studentTestId") || !body.has("contentId")) {
            throw new StubServer.ApiError(400, "Add at least one answer sheet");
        }
        for (JsonElement url : attachments) {
            if (url.isJsonNull() || url.getAsString().trim().isEmpty()) {
                throw new StubServer.ApiError(400, "An answer sheet was not uploaded");
            }
        }
        JsonObject sheet = new JsonObject();
        sheet.addProperty("testId", testId);
        sheet.add("studentId", user.get("studentId"));
        sheet.add("studentTestId", body.get("studentTestId"));
        sheet.add("contentId", body.get("contentId"));
        sheet.add("attachments", attachments.deepCopy());
        server.store().getAsJsonArray("answerSheets").add(sheet);
        return StubServer.message("Answer sheets submitted");
    }
}
