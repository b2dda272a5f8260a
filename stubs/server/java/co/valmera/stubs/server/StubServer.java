// Stand-in for the app's backend, which can't be had here: a small HTTP server that serves the
// endpoints of the app's Retrofit interface (co.valmera.app.data.network.ApiService) under /api/,
// keeps its data in memory, starting from seed.json, and does the work behind each call. Errors come
// back as the app reads them: an HTTP status with {"message": ...}.
package co.valmera.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    private static final int TUTOR = 1;
    private static final long TOKEN_LIFETIME_MILLIS = 60 * 60 * 1000;
    private static final Pattern BATCH_ATTENDANCE = Pattern.compile("batches/(\\d+)/attendance(/topic)?");
    private static final Pattern REMARK = Pattern.compile("attendance/(\\d+)/remark");

    private final HttpServer server;
    private final JsonObject data;
    private final Gson gson = new Gson();
    /** Each area's endpoints (e.g. CouponRoutes), asked in turn before the ones below. */
    private final List<Routes> areas = new ArrayList<>();
    /** The chat's live connection, on the next port (any free one when the server's is). */
    private ChatSocket chatSocket;

    private StubServer(HttpServer server, JsonObject data) {
        this.server = server;
        this.data = data;
    }

    /**
     * Starts on port (0 for any free one) with the seed data.
     */
    public static StubServer start(int port) throws IOException {
        JsonObject seed;
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        HttpServer httpServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        StubServer stubServer = new StubServer(httpServer, seed);
        // each area's routes, one line each: stubServer.areas.add(new CouponRoutes(stubServer));
        httpServer.createContext("/store/web/", new StoreWebRoutes(stubServer)::servePage); // the store web view's pages
        httpServer.createContext("/cms/question-bank", new QuestionBankPage(stubServer)::servePage);
        httpServer.createContext("/peerchallenge/", new PeerChallengePage(stubServer)::servePage);
        PlayerRoutes playerRoutes = new PlayerRoutes(stubServer); // the online player, and its media as text
        stubServer.areas.add(playerRoutes);
        httpServer.createContext("/media/", playerRoutes::serveMedia);
        stubServer.areas.add(new StudentBatchRoutes(stubServer)); // the student's batch screen

        stubServer.areas.add(new RecommendRoutes(stubServer));
        stubServer.areas.add(new CourseEditRoutes(stubServer));
        stubServer.areas.add(new BatchScreensRoutes(stubServer));
        ChatRoutes chat = new ChatRoutes(stubServer);
        stubServer.areas.add(chat);
        stubServer.areas.add(new StoreRoutes(stubServer));
        stubServer.areas.add(new FeeRoutes(stubServer));
        stubServer.areas.add(new SettingsRoutes(stubServer));
        stubServer.areas.add(new CounsellingRoutes(stubServer));
        stubServer.areas.add(new ChatFilterRoutes(stubServer));
        stubServer.areas.add(new TestRoutes(stubServer));
        stubServer.areas.add(new BatchRoutes(stubServer));
        stubServer.areas.add(new StartRoutes(stubServer));
        stubServer.areas.add(new ParentRoutes(stubServer));
        FolderRoutes folderRoutes = new FolderRoutes(stubServer);
        stubServer.areas.add(folderRoutes);
        httpServer.createContext("/uploads/", folderRoutes::serveUpload);
        stubServer.areas.add(new GrowRoutes(stubServer));
        stubServer.areas.add(new DynamicPageRoutes(stubServer));
        stubServer.areas.add(new LiveRoutes(stubServer));
        stubServer.areas.add(new ProfileRoutes(stubServer));
        stubServer.areas.add(new HomeRoutes(stubServer));
        stubServer.areas.add(new RechargeRoutes(stubServer));
        stubServer.areas.add(new NotificationRoutes(stubServer));

        stubServer.areas.add(new ListsRoutes(stubServer));
        stubServer.areas.add(new DrawerRoutes(stubServer));
        CourseStoreRoutes courseStore = new CourseStoreRoutes(stubServer);
        stubServer.areas.add(courseStore);
        httpServer.createContext("/store/orders/", courseStore::serveOrderPage); // a home card's order's complete and failed pages
        stubServer.areas.add(new CouponRoutes(stubServer));
        stubServer.areas.add(new SignupRoutes(stubServer));
        httpServer.createContext("/api/", stubServer::handle);
        httpServer.start();
        stubServer.chatSocket = ChatSocket.start(stubServer, chat, port == 0 ? 0 : port + 1);
        return stubServer;
    }

    public static void main(String[] args) throws IOException {
        StubServer stubServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server at " + stubServer.url() + ", chat at " + stubServer.socketUrl());
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public String socketUrl() {
        return chatSocket.url();
    }

    public void stop() {
        server.stop(0);
        try {
            chatSocket.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A copy of everything the server holds now.
     */
    public synchronized JsonObject data() {
        return data.deepCopy();
    }

    /**
     * What the server holds, for the areas' routes to read and change.
     */
    JsonObject store() {
        return data;
    }

    /**
     * Adds an area's own seed file (beside seed.json) to what the server holds.
     */
    void seed(String resource) {
        try (InputStream in = StubServer.class.getResourceAsStream(resource)) {
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            merge(data, seed);
        } catch (IOException e) {
            throw new IllegalStateException(resource, e);
        }
    }

    /**
     * Adds what the seed holds: keys another area's seed also gives are joined, objects key by key
     * and lists one after the other.
     */
    private static void merge(JsonObject into, JsonObject seed) {
        for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
            JsonElement held = into.get(entry.getKey());
            if (held != null && held.isJsonObject() && entry.getValue().isJsonObject()) {
                merge(held.getAsJsonObject(), entry.getValue().getAsJsonObject());
            } else if (held != null && held.isJsonArray() && entry.getValue().isJsonArray()) {
                held.getAsJsonArray().addAll(entry.getValue().getAsJsonArray());
            } else {
                into.add(entry.getKey(), entry.getValue());
            }
        }
    }

    static class ApiError extends Exception {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /**
     * One area's endpoints.
     */
    interface Routes {
        /**
         * The answer to the call, or null when it is not one of this area's.
         */
        JsonElement route(Call call) throws ApiError;
    }

    /**
     * One request: its method, path (after /api/), query and JSON body, and the user its token names.
     */
    class Call {
        final String method;
        final String path;
        final Map<String, String> query;
        final JsonObject body;
        private final String token;

        Call(String method, String path, Map<String, String> query, JsonObject body, String token) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.token = token;
        }

        boolean is(String method, String path) {
            return this.method.equals(method) && this.path.equals(path);
        }

        /**
         * The signed-in user; 401 without a valid token.
         */
        JsonObject user() throws ApiError {
            return userFor(token);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement response;
        try {
            synchronized (this) {
                response = route(exchange);
            }
        } catch (ApiError e) {
            status = e.status;
            JsonObject error = new JsonObject();
            error.addProperty("message", e.getMessage());
            if (status == 401) {
                JsonArray errors = new JsonArray();
                errors.add(error.deepCopy());
                error.add("errors", errors);
            }
            response = error;
        } catch (RuntimeException e) {
            status = 400;
            JsonObject error = new JsonObject();
            error.addProperty("message", "Bad request: " + e.getMessage());
            response = error;
        }
        byte[] body = gson.toJson(response).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonElement route(HttpExchange exchange) throws IOException, ApiError {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        String method = exchange.getRequestMethod();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        JsonObject body = method.equals("GET") ? new JsonObject() : readBody(exchange);

        if (method.equals("POST") && path.equals("auth/refresh")) {
            return refreshToken(body);
        }
        Call call = new Call(method, path, query, body, exchange.getRequestHeaders().getFirst("Authorization"));
        for (Routes area : areas) {
            JsonElement answer = area.route(call);
            if (answer != null) {
                return answer;
            }
        }
        JsonObject user = userFor(exchange.getRequestHeaders().getFirst("Authorization"));
        Matcher batchAttendance = BATCH_ATTENDANCE.matcher(path);
        Matcher remark = REMARK.matcher(path);
        if (method.equals("GET") && path.equals("organization/details")) {
            JsonObject orgDetails = new JsonObject();
            orgDetails.add("organizationDetails", DrawerRoutes.organizationFor(data.getAsJsonObject("organization"), user, data.getAsJsonArray("batches")));
            return wrap("data", orgDetails);
        } else if (method.equals("POST") && path.equals("device/token")) {
            body.addProperty("userId", user.get("id").getAsInt());
            data.getAsJsonArray("deviceTokens").add(body);
            return message("Device registered");
        } else if (method.equals("POST") && path.equals("funnel/events")) {
            data.getAsJsonArray("funnelEvents").add(body);
            return message("Event saved");
        } else if (method.equals("GET") && path.equals("fees/settings")) {
            JsonObject settings = new JsonObject();
            settings.add("tax", data.getAsJsonObject("organization").get("tax"));
            return wrap("data", settings);
        } else if (batchAttendance.matches()) {
            requireTutor(user);
            JsonObject batch = batch(Integer.parseInt(batchAttendance.group(1)));
            if (batchAttendance.group(2) != null && method.equals("PUT")) {
                return updateTopic(batch, body);
            } else if (batchAttendance.group(2) == null && method.equals("GET")) {
                return attendance(batch, query.get("date"), Integer.parseInt(query.getOrDefault("classId", "-1")));
            } else if (batchAttendance.group(2) == null && method.equals("POST")) {
                return markAttendance(batch, body);
            } else if (batchAttendance.group(2) == null && method.equals("PUT")) {
                return updateAttendance(batch, body);
            }
        } else if (method.equals("PUT") && remark.matches()) {
            requireTutor(user);
            JsonObject record = recordById(Integer.parseInt(remark.group(1)));
            if (record == null) {
                throw new ApiError(404, "Attendance record not found");
            }
            record.add("remark", body.get("remark"));
            return message("Remark saved");
        }
        throw new ApiError(404, "No such endpoint: " + method + " " + path);
    }

    // Users and tokens

    JsonObject userFor(String token) throws ApiError {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (token != null && token.equals(string(user, "token"))) {
                if (user.has("tokenExpiryTime") && user.get("tokenExpiryTime").getAsLong() < System.currentTimeMillis()) {
                    throw new ApiError(401, "Invalid Auth Provided");
                }
                return user;
            }
        }
        throw new ApiError(401, "Invalid Auth Provided");
    }

    private JsonElement refreshToken(JsonObject body) throws ApiError {
        String refreshToken = string(body, "refreshToken");
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (refreshToken != null && refreshToken.equals(string(user, "refreshToken"))) {
                JsonObject authToken = new JsonObject();
                user.addProperty("token", "token-" + UUID.randomUUID());
                user.addProperty("tokenExpiryTime", System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS);
                authToken.add("token", user.get("token"));
                authToken.add("tokenExpiryTime", user.get("tokenExpiryTime"));
                return wrap("authToken", authToken);
            }
        }
        throw new ApiError(401, "Invalid refresh token");
    }

    private void requireTutor(JsonObject user) throws ApiError {
        if (user.get("type").getAsInt() != TUTOR) {
            throw new ApiError(403, "Only tutors can manage attendance");
        }
    }

    // Attendance

    private JsonObject batch(int batchId) throws ApiError {
        for (JsonElement element : data.getAsJsonArray("batches")) {
            if (element.getAsJsonObject().get("batchId").getAsInt() == batchId) {
                return element.getAsJsonObject();
            }
        }
        throw new ApiError(404, "Batch not found");
    }

    private JsonObject student(int studentId) {
        for (JsonElement element : data.getAsJsonArray("students")) {
            if (element.getAsJsonObject().get("studentId").getAsInt() == studentId) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The class of the batch, or for classId -1 (a day without a class) one with no details.
     */
    private JsonObject subject(JsonObject batch, int classId) throws ApiError {
        if (classId == -1) {
            JsonObject none = new JsonObject();
            none.addProperty("id", -1);
            none.addProperty("classId", -1);
            return none;
        }
        for (JsonElement element : data.getAsJsonArray("classes")) {
            JsonObject aClass = element.getAsJsonObject();
            if (aClass.get("classId").getAsInt() == classId && aClass.get("batchId").equals(batch.get("batchId"))) {
                return aClass.deepCopy();
            }
        }
        throw new ApiError(404, "Class not found");
    }

    private boolean sameClass(JsonObject entry, JsonObject batch, int classId, String date) {
        return entry.get("batchId").equals(batch.get("batchId")) && entry.get("classId").getAsInt() == classId
                && entry.get("date").getAsString().equals(date);
    }

    private Map<Integer, JsonObject> records(JsonObject batch, int classId, String date) {
        Map<Integer, JsonObject> records = new HashMap<>();
        for (JsonElement element : data.getAsJsonArray("attendance")) {
            JsonObject record = element.getAsJsonObject();
            if (sameClass(record, batch, classId, date)) {
                records.put(record.get("studentId").getAsInt(), record);
            }
        }
        return records;
    }

    private JsonObject recordById(int attendanceId) {
        for (JsonElement element : data.getAsJsonArray("attendance")) {
            if (element.getAsJsonObject().get("attendanceId").getAsInt() == attendanceId) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private String topic(JsonObject batch, int classId, String date) {
        for (JsonElement element : data.getAsJsonArray("topics")) {
            if (sameClass(element.getAsJsonObject(), batch, classId, date)) {
                return element.getAsJsonObject().get("topic").getAsString();
            }
        }
        return null;
    }

    private static String requireDate(String date) throws ApiError {
        if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}")) {
            throw new ApiError(400, "A date (yyyy-MM-dd) is required");
        }
        return date;
    }

    /**
     * Each student of the batch, with their record of that class when one was marked.
     */
    private JsonElement attendance(JsonObject batch, String date, int classId) throws ApiError {
        requireDate(date);
        JsonObject subject = subject(batch, classId);
        Map<Integer, JsonObject> records = records(batch, classId, date);
        JsonArray rows = new JsonArray();
        int present = 0;
        int rated = 0;
        double ratingSum = 0;
        for (JsonElement studentId : batch.getAsJsonArray("students")) {
            JsonObject student = student(studentId.getAsInt());
            JsonObject record = records.get(studentId.getAsInt());
            JsonObject row = new JsonObject();
            row.add("studentId", studentId);
            row.add("name", student.get("name"));
            row.addProperty("attendanceId", record == null ? -1 : record.get("attendanceId").getAsInt());
            row.addProperty("isMarked", record == null ? 0 : 1);
            row.addProperty("isPresent", record == null ? 0 : record.get("isPresent").getAsInt());
            for (String key : new String[]{"rating", "feedback", "remark"}) {
                row.add(key, record == null ? JsonNull.INSTANCE : record.get(key));
            }
            if (record != null && record.get("isPresent").getAsInt() == 1) {
                present++;
            }
            if (record != null && record.has("rating") && !record.get("rating").isJsonNull()) {
                rated++;
                ratingSum += record.get("rating").getAsDouble();
            }
            rows.add(row);
        }
        JsonObject model = new JsonObject();
        model.add("batchName", batch.get("name"));
        model.addProperty("totalStudents", rows.size());
        model.addProperty("presentCount", present);
        model.addProperty("topicName", topic(batch, classId, date));
        model.add("subject", subject);
        if (rated > 0) {
            model.addProperty("averageRating", ratingSum / rated);
        }
        model.add("attendance", rows);
        return model;
    }

    private JsonObject markAttendance(JsonObject batch, JsonObject body) throws ApiError {
        String date = requireDate(string(body, "date"));
        int classId = body.get("classId").getAsInt();
        subject(batch, classId);
        if (!records(batch, classId, date).isEmpty()) {
            throw new ApiError(409, "Attendance for this class is already marked");
        }
        for (JsonElement element : body.getAsJsonArray("attendance")) {
            JsonObject entry = element.getAsJsonObject();
            JsonObject record = newRecord(batch, classId, date, entry);
            record.add("remark", entry.get("remark"));
            data.getAsJsonArray("attendance").add(record);
            sendSms(body, batch, date, record);
        }
        String topic = string(body, "topic");
        if (topic != null) {
            saveTopic(batch, classId, date, topic);
        }
        return message("Attendance marked");
    }

    private JsonObject newRecord(JsonObject batch, int classId, String date, JsonObject entry) throws ApiError {
        int studentId = entry.get("studentId").getAsInt();
        if (!batch.getAsJsonArray("students").contains(entry.get("studentId"))) {
            throw new ApiError(400, "Student " + studentId + " is not in this batch");
        }
        int nextId = 9001;
        for (JsonElement element : data.getAsJsonArray("attendance")) {
            nextId = Math.max(nextId, element.getAsJsonObject().get("attendanceId").getAsInt() + 1);
        }
        JsonObject record = new JsonObject();
        record.addProperty("attendanceId", nextId);
        record.add("batchId", batch.get("batchId"));
        record.addProperty("classId", classId);
        record.addProperty("date", date);
        record.addProperty("studentId", studentId);
        record.add("isPresent", entry.get("isPresent"));
        record.add("rating", JsonNull.INSTANCE);
        record.add("feedback", JsonNull.INSTANCE);
        return record;
    }

    /**
     * Changes the records named; an entry whose attendanceId is -1 gets a new record.
     */
    private JsonObject updateAttendance(JsonObject batch, JsonObject body) throws ApiError {
        String date = requireDate(string(body, "date"));
        int classId = body.get("classId").getAsInt();
        for (JsonElement element : body.getAsJsonArray("attendance")) {
            JsonObject entry = element.getAsJsonObject();
            int attendanceId = entry.has("attendanceId") ? entry.get("attendanceId").getAsInt() : -1;
            JsonObject record;
            if (attendanceId == -1) {
                record = newRecord(batch, classId, date, entry);
                data.getAsJsonArray("attendance").add(record);
            } else {
                record = recordById(attendanceId);
                if (record == null || !sameClass(record, batch, classId, date)) {
                    throw new ApiError(404, "Attendance record " + attendanceId + " not found");
                }
                record.add("isPresent", entry.get("isPresent"));
            }
            record.add("remark", entry.get("remark"));
            sendSms(body, batch, date, record);
        }
        return message("Attendance updated");
    }

    private JsonObject updateTopic(JsonObject batch, JsonObject body) throws ApiError {
        String date = requireDate(string(body, "date"));
        int classId = body.get("classId").getAsInt();
        subject(batch, classId);
        saveTopic(batch, classId, date, string(body, "topic"));
        return message("Topic saved");
    }

    private void saveTopic(JsonObject batch, int classId, String date, String topic) {
        for (JsonElement element : data.getAsJsonArray("topics")) {
            if (sameClass(element.getAsJsonObject(), batch, classId, date)) {
                element.getAsJsonObject().addProperty("topic", topic);
                return;
            }
        }
        JsonObject entry = new JsonObject();
        entry.add("batchId", batch.get("batchId"));
        entry.addProperty("classId", classId);
        entry.addProperty("date", date);
        entry.addProperty("topic", topic);
        data.getAsJsonArray("topics").add(entry);
    }

    /**
     * When the request asks for it, tells the student's parent whether they were there.
     */
    private void sendSms(JsonObject body, JsonObject batch, String date, JsonObject record) {
        if (!body.has("sendSms") || !body.get("sendSms").getAsBoolean()) {
            return;
        }
        JsonObject student = student(record.get("studentId").getAsInt());
        JsonObject sms = new JsonObject();
        sms.add("to", student.get("parentMobile"));
        sms.addProperty("text", student.get("name").getAsString() + " was "
                + (record.get("isPresent").getAsInt() == 1 ? "present" : "absent") + " in "
                + batch.get("name").getAsString() + " on " + date + ".");
        data.getAsJsonArray("sms").add(sms);
    }

    // JSON

    private JsonObject readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            JsonElement element = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        }
    }

    static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    /** Sends an HTML page with its status. */
    static void html(HttpExchange exchange, int status, String page) throws IOException {
        byte[] body = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String string(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }

    static JsonObject wrap(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    static JsonObject message(String text) {
        JsonObject object = new JsonObject();
        object.addProperty("message", text);
        return object;
    }

    // Sign-up: one area's routes reach another's

    <T extends Routes> T area(Class<T> type) {
        for (Routes routes : areas) {
            if (type.isInstance(routes)) {
                return type.cast(routes);
            }
        }
        throw new IllegalStateException(type + " is not registered");
    }
}
