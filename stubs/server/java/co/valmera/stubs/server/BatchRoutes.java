// Stand-in backend, the tutor's batch screens: a batch's tabs, its co-owners (faculty) and the
// organisation's caretakers. Reads and changes the batches, students and users of seed.json, with
// its own data from seed-batch.json.
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class BatchRoutes implements StubServer.Routes {
    private static final Pattern TABS = Pattern.compile("batches/([^/]+)/tabs");
    private static final Pattern FACULTY = Pattern.compile("batches/([^/]+)/faculty(?:/(\\d+))?");
    private static final Pattern SUBJECTS = Pattern.compile("batches/(\\d+)/subjects");
    private static final Pattern CLASSES = Pattern.compile("batches/(\\d+)/classes(?:/(\\d+))?");
    private static final Pattern ADD_CONTACTS = Pattern.compile(
            "batches/([^/]+)/(students|faculty-contacts)|students/(\\d+)/parents|caretakers/(payment|enquiry)/contacts");
    private static final Pattern BATCH = Pattern.compile("batches/([A-Za-z0-9]+)(/students)?");
    private static final Pattern BATCH_CODE = Pattern.compile("batch-codes/([^/]+)");
    private static final Pattern COURSES = Pattern.compile("categories/(\\d+)/courses|courses/(\\d+)/subjects");
    private static final Pattern SEND_NOTICE = Pattern.compile("notices/([^/]+)/send");
    private static final Pattern CARETAKERS = Pattern.compile("caretakers/(payment|enquiry|assignee)(?:/(\\d+))?");

    private final StubServer server;
    private final JsonObject data;

    BatchRoutes(StubServer server) {
        this.server = server;
        server.seed("seed-batch.json");
        this.data = server.store();
    }

    @Override
    public JsonElement route(StubServer.Call call) throws StubServer.ApiError {
        Matcher m;
        if ((m = TABS.matcher(call.path)).matches()) {
            requireTutor(call);
            JsonObject batch = batchByCode(m.group(1));
            if (call.method.equals("GET")) {
                JsonObject settings = new JsonObject();
                settings.add("tabs", tabs(batch));
                return StubServer.wrap("data", settings);
            }
            return updateTabs(batch, call.body);
        } else if ((m = SEND_NOTICE.matcher(call.path)).matches() && call.method.equals("POST")) {
            return sendNotice(requireTutor(call), m.group(1), call.body);
        } else if (call.is("POST", "notices")) {
            return draftNotice(requireTutor(call), call.body);
        } else if (call.is("POST", "batches")) {
            return createBatch(requireTutor(call), call.body);
        } else if ((m = BATCH.matcher(call.path)).matches() && call.method.equals("GET")) {
            requireTutor(call);
            JsonObject batch = batchByCode(m.group(1));
            if (m.group(2) == null) {
                // the batch with its classes' timings
                JsonObject answer = batch.deepCopy();
                JsonArray timings = new JsonArray();
                for (JsonElement c : data.getAsJsonArray("classes")) {
                    if (c.getAsJsonObject().get("batchId").equals(batch.get("batchId"))) {
                        timings.add(c);
                    }
                }
                answer.add("timings", timings);
                return StubServer.wrap("data", answer);
            }
            JsonArray students = new JsonArray();
            for (JsonElement id : batch.getAsJsonArray("students")) {
                JsonObject student = studentById(id.getAsInt());
                JsonObject row = new JsonObject();
                row.add("studentId", id);
                row.add("name", student.get("name"));
                students.add(row);
            }
            return StubServer.wrap("data", StubServer.wrap("students", students));
        } else if ((m = BATCH_CODE.matcher(call.path)).matches() && call.method.equals("GET")) {
            requireTutor(call);
            JsonObject answer = new JsonObject();
            answer.addProperty("available", codeIsFree(m.group(1)));
            return answer;
        } else if (call.is("GET", "categories")) {
            requireTutor(call);
            JsonArray list = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("categories")) {
                list.add(nameId(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject().get("name").getAsString()));
            }
            return StubServer.wrap("data", list);
        } else if ((m = COURSES.matcher(call.path)).matches() && call.method.equals("GET")) {
            requireTutor(call);
            JsonArray list = new JsonArray();
            for (JsonElement category : data.getAsJsonArray("categories")) {
                for (JsonElement course : category.getAsJsonObject().getAsJsonArray("courses")) {
                    JsonObject c = course.getAsJsonObject();
                    if (m.group(1) != null && category.getAsJsonObject().get("id").getAsInt() == Integer.parseInt(m.group(1))) {
                        list.add(nameId(c.get("id").getAsInt(), c.get("name").getAsString()));
                    } else if (m.group(2) != null && c.get("id").getAsInt() == Integer.parseInt(m.group(2))) {
                        for (JsonElement name : c.getAsJsonArray("subjects")) {
                            list.add(subjectByName(name.getAsString()));
                        }
                    }
                }
            }
            return StubServer.wrap("data", list);
        } else if ((m = ADD_CONTACTS.matcher(call.path)).matches() && call.method.equals("POST") && call.body.has("contacts")) {
            requireTutor(call);
            return addContacts(m, call.body);
        } else if ((m = SUBJECTS.matcher(call.path)).matches() && call.method.equals("GET")) {
            requireTutor(call);
            JsonArray list = new JsonArray();
            for (JsonElement name : batchById(Integer.parseInt(m.group(1))).getAsJsonArray("subjects")) {
                list.add(subjectByName(name.getAsString()));
            }
            return StubServer.wrap("data", list);
        } else if ((m = CLASSES.matcher(call.path)).matches()) {
            requireTutor(call);
            JsonObject batch = batchById(Integer.parseInt(m.group(1)));
            if (call.method.equals("POST") && m.group(2) == null) {
                return createClasses(batch, call.body);
            } else if (call.method.equals("PUT") && m.group(2) != null) {
                return updateClass(batch, Integer.parseInt(m.group(2)), call.body);
            }
        } else if ((m = FACULTY.matcher(call.path)).matches() && call.method.equals("GET") && m.group(2) == null) {
            requireTutor(call);
            JsonArray list = new JsonArray();
            for (JsonElement tutorId : faculty(batchByCode(m.group(1)))) {
                JsonObject tutor = tutorById(tutorId.getAsInt());
                JsonObject member = nameId(tutor.get("tutorId").getAsInt(), tutor.get("name").getAsString());
                member.add("tutorId", tutor.get("tutorId"));
                member.add("mobile", tutor.get("mobile"));
                member.add("email", tutor.get("email"));
                list.add(member);
            }
            return StubServer.wrap("data", list);
        } else if ((m = FACULTY.matcher(call.path)).matches()) {
            requireTutor(call);
            if (call.method.equals("POST") && m.group(2) == null) {
                return addFaculty(batchByCode(m.group(1)), call.body);
            } else if (call.method.equals("DELETE") && m.group(2) != null) {
                JsonObject batch = batchById(Integer.parseInt(m.group(1)));
                if (!coOwners(batch).remove(new com.google.gson.JsonPrimitive(Integer.parseInt(m.group(2))))) {
                    throw new StubServer.ApiError(404, "Not a co-owner of this batch");
                }
                return StubServer.message("Co-owner removed");
            }
        } else if ((m = CARETAKERS.matcher(call.path)).matches()) {
            requireTutor(call);
            JsonArray list = data.getAsJsonObject("caretakers").getAsJsonArray(m.group(1));
            if (call.method.equals("POST") && m.group(2) == null) {
                JsonObject tutor = tutorFor(call.body);
                for (JsonElement e : list) {
                    if (e.getAsJsonObject().get("tutorId").equals(tutor.get("tutorId"))) {
                        throw new StubServer.ApiError(409, "Already added");
                    }
                }
                list.add(tutor);
                return StubServer.message("Added");
            } else if (call.method.equals("DELETE") && m.group(2) != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getAsJsonObject().get("tutorId").getAsInt() == Integer.parseInt(m.group(2))) {
                        list.remove(i);
                        return StubServer.message("Removed");
                    }
                }
                throw new StubServer.ApiError(404, "No such caretaker");
            }
        }
        return null;
    }

    // Users and batches

    private JsonObject requireTutor(StubServer.Call call) throws StubServer.ApiError {
        JsonObject user = call.user();
        if (user.get("type").getAsInt() != 1) {
            throw new StubServer.ApiError(403, "Only tutors can manage batches");
        }
        return user;
    }

    JsonObject batchByCode(String code) throws StubServer.ApiError {
        for (JsonElement e : data.getAsJsonArray("batches")) {
            if (e.getAsJsonObject().get("batchCode").getAsString().equalsIgnoreCase(code)) {
                return e.getAsJsonObject();
            }
        }
        throw new StubServer.ApiError(404, "Batch not found");
    }

    JsonObject batchById(int batchId) throws StubServer.ApiError {
        for (JsonElement e : data.getAsJsonArray("batches")) {
            if (e.getAsJsonObject().get("batchId").getAsInt() == batchId) {
                return e.getAsJsonObject();
            }
        }
        throw new StubServer.ApiError(404, "Batch not found");
    }

    private static JsonArray listOf(JsonObject object, String key) {
        if (!object.has(key)) {
            object.add(key, new JsonArray());
        }
        return object.getAsJsonArray(key);
    }

    private static JsonArray coOwners(JsonObject batch) {
        return listOf(batch, "coOwners");
    }

    /**
     * A mobile with the country code in front, as the server keeps it: 10 digits get 91.
     */
    static String fullMobile(String mobile) {
        String digits = mobile == null ? "" : mobile.replaceAll("[^0-9]", "");
        return digits.length() == 10 ? "91" + digits : digits;
    }

    /**
     * The tutor with that mobile, made a tutor of the organisation when they were not yet one.
     */
    JsonObject tutorFor(JsonObject contact) throws StubServer.ApiError {
        String name = StubServer.string(contact, "name");
        String mobile = fullMobile(StubServer.string(contact, "mobile"));
        if (name == null || name.trim().isEmpty() || mobile.length() < 11) {
            throw new StubServer.ApiError(400, "A name and a valid mobile are required");
        }
        JsonArray users = data.getAsJsonArray("users");
        int nextId = 0;
        int nextTutorId = 0;
        for (JsonElement e : users) {
            JsonObject user = e.getAsJsonObject();
            nextId = Math.max(nextId, user.get("id").getAsInt() + 1);
            if (user.has("tutorId")) {
                nextTutorId = Math.max(nextTutorId, user.get("tutorId").getAsInt() + 1);
            }
            if (mobile.equals(StubServer.string(user, "mobile"))) {
                if (!user.has("tutorId")) {
                    throw new StubServer.ApiError(409, "This mobile belongs to a student or parent");
                }
                return tutorModel(user);
            }
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", nextId);
        user.addProperty("type", 1);
        user.addProperty("name", name.trim());
        user.addProperty("mobile", mobile);
        user.addProperty("email", StubServer.string(contact, "email"));
        user.addProperty("tutorId", nextTutorId);
        users.add(user);
        return tutorModel(user);
    }

    private static JsonObject tutorModel(JsonObject user) {
        JsonObject tutor = new JsonObject();
        tutor.add("tutorId", user.get("tutorId"));
        tutor.add("name", user.get("name"));
        tutor.add("mobile", user.get("mobile"));
        tutor.add("email", user.get("email"));
        return tutor;
    }

    // Tabs

    /**
     * The tabs a batch starts with: the organisation's, and attendance for a batch that takes it
     * (one with attendance marked).
     */
    static JsonArray defaultTabs(JsonObject data, JsonObject batch) {
        JsonArray tabs = data.getAsJsonArray("batchTabs").deepCopy();
        for (JsonElement e : data.getAsJsonArray("attendance")) {
            if (e.getAsJsonObject().get("batchId").equals(batch.get("batchId"))) {
                JsonObject attendance = new JsonObject();
                attendance.addProperty("tabId", "ATTENDANCE");
                attendance.addProperty("name", "Attendance");
                tabs.add(attendance);
                break;
            }
        }
        return tabs;
    }

    private JsonArray tabs(JsonObject batch) {
        if (!batch.has("tabs")) {
            JsonArray tabs = new JsonArray();
            int id = 1;
            for (JsonElement e : defaultTabs(data, batch)) {
                JsonObject tab = e.getAsJsonObject().deepCopy();
                tab.addProperty("id", id++);
                tab.addProperty("isActive", true);
                tabs.add(tab);
            }
            batch.add("tabs", tabs);
        }
        return batch.getAsJsonArray("tabs");
    }

    /**
     * Each entry {id, order (from 1), isActive} moves and switches that tab; the others keep their
     * places after them.
     */
    private JsonObject updateTabs(JsonObject batch, JsonObject body) throws StubServer.ApiError {
        JsonArray tabs = tabs(batch);
        JsonObject[] ordered = new JsonObject[tabs.size()];
        JsonArray rest = new JsonArray();
        java.util.Set<Integer> named = new java.util.HashSet<>();
        for (JsonElement e : body.getAsJsonArray("tabsColl")) {
            named.add(e.getAsJsonObject().get("id").getAsInt());
        }
        for (JsonElement t : tabs) {
            if (!named.contains(t.getAsJsonObject().get("id").getAsInt())) {
                rest.add(t);
            }
        }
        for (JsonElement e : body.getAsJsonArray("tabsColl")) {
            JsonObject entry = e.getAsJsonObject();
            JsonObject tab = null;
            for (JsonElement t : tabs) {
                if (t.getAsJsonObject().get("id").equals(entry.get("id"))) {
                    tab = t.getAsJsonObject();
                }
            }
            int order = entry.get("order").getAsInt();
            if (tab == null || order < 1 || order > ordered.length || ordered[order - 1] != null) {
                throw new StubServer.ApiError(400, "Invalid tab order");
            }
            tab.add("isActive", entry.get("isActive"));
            ordered[order - 1] = tab;
        }
        JsonArray result = new JsonArray();
        int next = 0;
        for (JsonObject tab : ordered) {
            result.add(tab != null ? tab : rest.get(next++));
        }
        batch.add("tabs", result);
        return StubServer.message("Tabs saved");
    }

    // Co-owners

    private JsonObject addFaculty(JsonObject batch, JsonObject contact) throws StubServer.ApiError {
        JsonObject tutor = tutorFor(contact);
        if (batch.get("ownerId").equals(tutor.get("tutorId")) || coOwners(batch).contains(tutor.get("tutorId"))) {
            throw new StubServer.ApiError(409, "Already a faculty of this batch");
        }
        coOwners(batch).add(tutor.get("tutorId"));
        JsonObject added = new JsonObject();
        added.add("id", tutor.get("tutorId"));
        added.add("name", tutor.get("name"));
        JsonObject response = StubServer.message("Co-owner added");
        response.add("data", added);
        return response;
    }

    // Subjects and classes

    static JsonObject nameId(int id, String name) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("name", name);
        return item;
    }

    private JsonObject subjectByName(String name) {
        JsonArray subjects = data.getAsJsonArray("subjects");
        for (JsonElement e : subjects) {
            if (e.getAsJsonObject().get("name").getAsString().equalsIgnoreCase(name)) {
                return e.getAsJsonObject();
            }
        }
        JsonObject subject = nameId(subjects.size() + 1, name);
        subjects.add(subject);
        return subject;
    }

    private JsonObject subjectById(int id) throws StubServer.ApiError {
        for (JsonElement e : data.getAsJsonArray("subjects")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new StubServer.ApiError(400, "Please select a subject");
    }

    JsonObject tutorById(int tutorId) throws StubServer.ApiError {
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (user.has("tutorId") && user.get("tutorId").getAsInt() == tutorId) {
                return user;
            }
        }
        throw new StubServer.ApiError(404, "Tutor not found");
    }

    /**
     * The batch's owner, then its co-owners.
     */
    private JsonArray faculty(JsonObject batch) {
        JsonArray ids = new JsonArray();
        ids.add(batch.get("ownerId"));
        ids.addAll(coOwners(batch));
        return ids;
    }

    private JsonObject classFields(JsonObject batch, JsonObject aClass, JsonObject body, String start, String end)
            throws StubServer.ApiError {
        if (start == null || end == null || !start.matches("\\d{2}:\\d{2}:\\d{2}") || !end.matches("\\d{2}:\\d{2}:\\d{2}")
                || end.compareTo(start) <= 0) {
            throw new StubServer.ApiError(400, "The end time must be after the start time");
        }
        JsonObject subject = subjectById(body.get("subjectId").getAsInt());
        int facultyId = body.get("facultyId").getAsInt();
        if (!faculty(batch).contains(new com.google.gson.JsonPrimitive(facultyId))) {
            throw new StubServer.ApiError(400, "The faculty does not teach this batch");
        }
        aClass.add("subjectId", subject.get("id"));
        aClass.add("subjectName", subject.get("name"));
        aClass.addProperty("facultyId", facultyId);
        aClass.add("facultyName", tutorById(facultyId).get("name"));
        aClass.addProperty("start", start);
        aClass.addProperty("end", end);
        return aClass;
    }

    /**
     * One class a week on each day given, at each of its timings.
     */
    private JsonObject createClasses(JsonObject batch, JsonObject body) throws StubServer.ApiError {
        JsonArray classes = data.getAsJsonArray("classes");
        JsonArray created = new JsonArray();
        int nextId = 0;
        int nextClassId = 0;
        for (JsonElement e : classes) {
            nextId = Math.max(nextId, e.getAsJsonObject().get("id").getAsInt() + 1);
            nextClassId = Math.max(nextClassId, e.getAsJsonObject().get("classId").getAsInt() + 1);
        }
        if (!body.has("days") || body.getAsJsonArray("days").size() == 0) {
            throw new StubServer.ApiError(400, "Please select at least one day");
        }
        for (JsonElement d : body.getAsJsonArray("days")) {
            JsonObject day = d.getAsJsonObject();
            for (JsonElement t : day.getAsJsonArray("timings")) {
                JsonObject aClass = new JsonObject();
                aClass.addProperty("id", nextId++);
                aClass.addProperty("classId", nextClassId++);
                aClass.add("batchId", batch.get("batchId"));
                aClass.add("dayNumber", day.get("dayNumber"));
                aClass.add("day", day.get("day"));
                created.add(classFields(batch, aClass, body, StubServer.string(t.getAsJsonObject(), "start"),
                        StubServer.string(t.getAsJsonObject(), "end")));
            }
        }
        classes.addAll(created);
        return StubServer.message(created.size() + " classes created");
    }

    private JsonObject updateClass(JsonObject batch, int timingId, JsonObject body) throws StubServer.ApiError {
        for (JsonElement e : data.getAsJsonArray("classes")) {
            JsonObject aClass = e.getAsJsonObject();
            if (aClass.get("id").getAsInt() == timingId && aClass.get("batchId").equals(batch.get("batchId"))) {
                JsonObject changed = classFields(batch, aClass.deepCopy(), body, StubServer.string(body, "start"),
                        StubServer.string(body, "end"));
                for (String key : changed.keySet()) {
                    aClass.add(key, changed.get(key));
                }
                return StubServer.message("Class updated");
            }
        }
        throw new StubServer.ApiError(404, "Class not found");
    }

    // Adding people from contacts or by hand

    private static JsonObject refused(JsonObject contact, String reason) {
        JsonObject error = contact.deepCopy();
        error.addProperty("error", reason);
        return error;
    }

    /**
     * Adds each contact where the path says (a batch's students or faculty, a student's parents, the
     * caretakers); a contact that can't be added goes to the error list with the reason.
     */
    private JsonObject addContacts(Matcher m, JsonObject body) throws StubServer.ApiError {
        JsonArray added = new JsonArray();
        JsonArray addedUsers = new JsonArray();
        JsonArray errors = new JsonArray();
        JsonObject batch = m.group(1) != null ? batchByCode(m.group(1)) : null;
        JsonObject child = m.group(3) != null ? studentById(Integer.parseInt(m.group(3))) : null;
        for (JsonElement e : body.getAsJsonArray("contacts")) {
            JsonObject contact = e.getAsJsonObject();
            String name = StubServer.string(contact, "name");
            String mobile = fullMobile(StubServer.string(contact, "mobile"));
            if (name == null || name.trim().length() < 3) {
                errors.add(refused(contact, "The name should have at least 3 characters"));
            } else if (!mobile.matches("91[6-9][0-9]{9}")) {
                errors.add(refused(contact, "Invalid mobile number"));
            } else if (m.group(4) != null || "faculty-contacts".equals(m.group(2))) {
                JsonObject tutor = tutorFor(contact);
                if (batch != null) {
                    if (faculty(batch).contains(tutor.get("tutorId"))) {
                        errors.add(refused(contact, "Already a faculty of this batch"));
                        continue;
                    }
                    coOwners(batch).add(tutor.get("tutorId"));
                } else {
                    data.getAsJsonObject("caretakers").getAsJsonArray(m.group(4)).add(tutor);
                }
                added.add(tutor);
                addedUsers.add(nameId(tutor.get("tutorId").getAsInt(), tutor.get("name").getAsString()));
            } else {
                JsonObject user = userByMobile(mobile);
                int type = child != null ? 3 : 2;
                if (user != null && user.get("type").getAsInt() != type) {
                    errors.add(refused(contact, "This mobile belongs to another kind of user"));
                    continue;
                }
                if (user == null) {
                    user = newUser(type, name.trim(), mobile, StubServer.string(contact, "email"));
                }
                if (child != null) {
                    listOf(user, "children").add(child.get("studentId"));
                    child.addProperty("parentMobile", mobile);
                } else if (batch.getAsJsonArray("students").contains(user.get("studentId"))) {
                    errors.add(refused(contact, "Already in this batch"));
                    continue;
                } else {
                    batch.getAsJsonArray("students").add(user.get("studentId"));
                }
                JsonObject student = new JsonObject();
                student.add("studentId", child != null ? child.get("studentId") : user.get("studentId"));
                student.add("name", user.get("name"));
                student.add("mobile", user.get("mobile"));
                added.add(student);
                addedUsers.add(nameId(user.get("id").getAsInt(), user.get("name").getAsString()));
            }
        }
        JsonObject response = StubServer.message(added.size() + " added");
        response.add("data", added);
        response.add("addedUsers", addedUsers);
        if (errors.size() > 0) {
            JsonObject header = new JsonObject();
            header.addProperty("text1", errors.size() + " contacts could not be added. Correct them, or ask help and support.");
            header.addProperty("text2", "help and support");
            JsonObject cta = new JsonObject();
            cta.addProperty("type", "UPDATE");
            cta.addProperty("text", "Update");
            cta.addProperty("color", "#1E5AA8");
            JsonObject footer = new JsonObject();
            footer.addProperty("description", "Correct the mobile numbers above and add them again.");
            footer.add("cta1", cta);
            JsonObject errorModel = new JsonObject();
            errorModel.add("errorList", errors);
            errorModel.add("header", header);
            errorModel.add("footer", footer);
            response.add("errors", errorModel);
        }
        return response;
    }

    private JsonObject userByMobile(String mobile) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (mobile.equals(StubServer.string(e.getAsJsonObject(), "mobile"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject studentById(int studentId) throws StubServer.ApiError {
        for (JsonElement e : data.getAsJsonArray("students")) {
            if (e.getAsJsonObject().get("studentId").getAsInt() == studentId) {
                return e.getAsJsonObject();
            }
        }
        throw new StubServer.ApiError(404, "Student not found");
    }

    /**
     * A new student (type 2, also listed in students) or parent (type 3).
     */
    private JsonObject newUser(int type, String name, String mobile, String email) {
        JsonArray users = data.getAsJsonArray("users");
        int nextId = 0;
        int nextRoleId = 0;
        String role = type == 2 ? "studentId" : "parentId";
        for (JsonElement e : users) {
            nextId = Math.max(nextId, e.getAsJsonObject().get("id").getAsInt() + 1);
            if (e.getAsJsonObject().has(role)) {
                nextRoleId = Math.max(nextRoleId, e.getAsJsonObject().get(role).getAsInt() + 1);
            }
        }
        if (type == 2) {
            for (JsonElement e : data.getAsJsonArray("students")) {
                nextRoleId = Math.max(nextRoleId, e.getAsJsonObject().get("studentId").getAsInt() + 1);
            }
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", nextId);
        user.addProperty("type", type);
        user.addProperty("name", name);
        user.addProperty("mobile", mobile);
        user.addProperty("email", email);
        user.addProperty(role, nextRoleId);
        users.add(user);
        if (type == 2) {
            JsonObject student = new JsonObject();
            student.addProperty("studentId", nextRoleId);
            student.addProperty("name", name);
            student.add("parentMobile", com.google.gson.JsonNull.INSTANCE);
            data.getAsJsonArray("students").add(student);
        }
        return user;
    }

    // Creating batches

    private boolean codeIsFree(String code) {
        for (JsonElement e : data.getAsJsonArray("batches")) {
            if (e.getAsJsonObject().get("batchCode").getAsString().equalsIgnoreCase(code)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A new batch of the signed-in tutor; a copy (originalBatchCode) takes the students picked from
     * the original.
     */
    private JsonObject createBatch(JsonObject tutor, JsonObject body) throws StubServer.ApiError {
        String name = StubServer.string(body, "name");
        String code = StubServer.string(body, "batchCode");
        if (name == null || name.trim().length() < 5) {
            throw new StubServer.ApiError(400, "The batch name should have at least 5 characters");
        }
        if (code == null || !code.matches("[A-Za-z0-9]{4,}")) {
            throw new StubServer.ApiError(400, "The batch code should have at least 4 letters or digits");
        }
        if (!codeIsFree(code)) {
            throw new StubServer.ApiError(409, "This batch code is taken");
        }
        JsonArray students = new JsonArray();
        if (body.has("students")) {
            JsonArray original = batchByCode(StubServer.string(body, "originalBatchCode")).getAsJsonArray("students");
            for (JsonElement id : body.getAsJsonArray("students")) {
                if (!original.contains(id)) {
                    throw new StubServer.ApiError(400, "Student " + id + " is not in the original batch");
                }
                students.add(id);
            }
        }
        JsonArray subjects = new JsonArray();
        if (body.has("subjects")) {
            for (JsonElement subject : body.getAsJsonArray("subjects")) {
                subjects.add(subject.isJsonObject() ? subject.getAsJsonObject().get("name") : subject);
            }
        }
        int batchId = 0;
        for (JsonElement e : data.getAsJsonArray("batches")) {
            batchId = Math.max(batchId, e.getAsJsonObject().get("batchId").getAsInt() + 1);
        }
        JsonObject batch = new JsonObject();
        batch.addProperty("batchId", batchId);
        batch.addProperty("batchCode", code.toUpperCase(java.util.Locale.US));
        batch.addProperty("name", name.trim());
        batch.add("ownerId", tutor.get("tutorId"));
        for (String key : new String[]{"categoryName", "courseName", "createdDate"}) {
            if (body.has(key)) batch.add(key, body.get(key));
        }
        batch.add("subjects", subjects);
        batch.add("students", students);
        data.getAsJsonArray("batches").add(batch);
        JsonObject response = StubServer.message("Batch created");
        response.add("data", batch);
        return response;
    }

    // Announcements

    /**
     * Sends a drafted announcement to the students of the batches named and to the people named;
     * with sendSms, each student's parent gets it by SMS too.
     */
    private JsonObject sendNotice(JsonObject tutor, String noticeId, JsonObject body) throws StubServer.ApiError {
        JsonObject notice = null;
        for (JsonElement e : data.getAsJsonArray("notices")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(noticeId)) {
                notice = e.getAsJsonObject();
            }
        }
        if (notice == null || !notice.get("tutorId").equals(tutor.get("tutorId"))) {
            throw new StubServer.ApiError(404, "Announcement not found");
        }
        if (notice.has("sent") && notice.get("sent").getAsBoolean()) {
            throw new StubServer.ApiError(409, "This announcement was already sent");
        }
        JsonArray recipients = new JsonArray();
        for (JsonElement batchId : body.getAsJsonArray("batchIds")) {
            for (JsonElement studentId : batchById(batchId.getAsInt()).getAsJsonArray("students")) {
                if (!recipients.contains(studentId)) recipients.add(studentId);
            }
        }
        for (JsonElement studentId : body.getAsJsonArray("studentIds")) {
            JsonElement id = new com.google.gson.JsonPrimitive(studentId.getAsInt());
            studentById(id.getAsInt());
            if (!recipients.contains(id)) recipients.add(id);
        }
        if (recipients.size() == 0 && body.getAsJsonArray("tutorIds").size() == 0 && body.getAsJsonArray("adminIds").size() == 0) {
            throw new StubServer.ApiError(400, "Please choose who gets the announcement");
        }
        notice.add("recipients", recipients);
        notice.add("tutorIds", body.get("tutorIds"));
        notice.add("attachments", body.get("attachments"));
        notice.addProperty("sent", true);
        for (JsonElement batchId : body.getAsJsonArray("batchIds")) {
            int id = 0;
            for (JsonElement e : data.getAsJsonArray("noticeHistory")) {
                id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
            }
            JsonObject listed = new JsonObject();
            listed.addProperty("id", id + 1);
            listed.add("batchCode", batchById(batchId.getAsInt()).get("batchCode"));
            listed.add("description", notice.get("title"));
            listed.addProperty("time", System.currentTimeMillis());
            listed.add("tutorName", tutor.get("name"));
            listed.add("createdByUser", tutor.get("id"));
            listed.addProperty("isEditable", 1);
            listed.add("attachments", body.get("attachments"));
            data.getAsJsonArray("noticeHistory").add(listed);
        }
        if (body.get("sendSms").getAsBoolean()) {
            for (JsonElement studentId : recipients) {
                JsonObject sms = new JsonObject();
                sms.add("to", studentById(studentId.getAsInt()).get("parentMobile"));
                sms.add("text", notice.get("title"));
                data.getAsJsonArray("sms").add(sms);
            }
        }
        JsonObject response = StubServer.message("Announcement sent");
        response.add("data", notice);
        return response;
    }

    /**
     * A tutor's new announcement, kept as a draft until the send service sends it.
     */
    private JsonObject draftNotice(JsonObject tutor, JsonObject body) throws StubServer.ApiError {
        String title = StubServer.string(body, "title");
        if (title == null || title.trim().isEmpty()) {
            throw new StubServer.ApiError(400, "The announcement is empty");
        }
        JsonObject notice = new JsonObject();
        notice.addProperty("id", "draft-" + (data.getAsJsonArray("notices").size() + 1));
        notice.add("tutorId", tutor.get("tutorId"));
        notice.addProperty("title", title.trim());
        notice.addProperty("sent", false);
        data.getAsJsonArray("notices").add(notice);
        return StubServer.wrap("data", notice);
    }
}
