// Part of the stand-in for the app's backend (see StubServer): the tutor's coupons. It checks and
// keeps them (in courseCoupons, where the store's coupon apply finds them), works out their status,
// uses left and the prices after the discount from what it holds, and picks their courses and
// students from the screens' logs of checks, searches and filters.
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CouponRoutes implements StubServer.Routes {
    private static final Pattern COUPON = Pattern.compile("coupons/([^/]+)(/(availability|details|lines|status|limits|courses|students))?");
    private static final int PAGE_SIZE = 20;
    private final StubServer server;

    CouponRoutes(StubServer server) {
        this.server = server;
        server.seed("seed-coupons.json");
    }

    @Override
    public JsonElement route(StubServer.Call call) throws StubServer.ApiError {
        if (!call.path.startsWith("coupons")) {
            return null;
        }
        JsonObject user = call.user();
        if (user.get("type").getAsInt() != 1) {
            throw new StubServer.ApiError(403, "Only tutors keep coupons");
        }
        if (call.is("GET", "coupons")) {
            return listing(user, call.query.get("search"), page(call));
        } else if (call.is("POST", "coupons")) {
            JsonObject coupon = new JsonObject();
            coupon.addProperty("createdBy", user.get("id").getAsInt());
            coupon.add("courseIds", new JsonArray());
            coupon.add("studentIds", new JsonArray());
            coupon.add("history", new JsonArray());
            save(user, coupon, call.body, true);
            return couponAnswer(coupon);
        } else if (call.is("GET", "coupons/eligible/courses")) {
            return courses(call.query, page(call));
        } else if (call.is("GET", "coupons/eligible/courses/filters")) {
            return courseFilters();
        } else if (call.is("GET", "coupons/eligible/students")) {
            return students(user, call.query, page(call));
        } else if (call.is("GET", "coupons/eligible/students/filters")) {
            return studentFilters(user);
        }
        Matcher matcher = COUPON.matcher(call.path);
        if (!matcher.matches()) {
            return null;
        }
        String code = matcher.group(1).toUpperCase(Locale.ROOT);
        String part = matcher.group(3) == null ? "" : matcher.group(3);
        if (call.method.equals("GET") && part.equals("availability")) {
            JsonObject data = new JsonObject();
            data.addProperty("available", find(code) == null);
            return StubServer.wrap("data", data);
        }
        JsonObject coupon = find(code);
        if (coupon == null) {
            throw new StubServer.ApiError(404, "No coupon has the code " + code);
        }
        if (call.method.equals("GET")) {
            switch (part) {
                case "": return couponAnswer(coupon);
                case "details": return details(coupon);
                case "lines": return lines(coupon, call.query.getOrDefault("kind", ""));
                default: return null;
            }
        }
        if (!coupon.has("createdBy") || coupon.get("createdBy").getAsInt() != user.get("id").getAsInt()) {
            throw new StubServer.ApiError(403, "This coupon was created by another tutor");
        }
        if (call.is("PUT", "coupons/" + matcher.group(1))) {
            save(user, coupon, call.body, false);
            return couponAnswer(coupon);
        } else if (call.method.equals("DELETE") && part.isEmpty()) {
            if (status(coupon).equals("ACTIVE")) {
                throw new StubServer.ApiError(400, "An active coupon can't be deleted; make it inactive first");
            }
            coupons().remove(coupon);
            return action("deleted");
        } else if (call.method.equals("PUT") && part.equals("status")) {
            boolean active = call.body.get("active").getAsBoolean();
            coupon.addProperty("active", active);
            log(coupon, active ? "Made active" : "Made inactive");
            JsonObject changed = new JsonObject();
            changed.addProperty("status", true);
            changed.addProperty("result", true);
            return StubServer.wrap("data", changed);
        } else if (call.method.equals("PUT") && part.equals("limits")) {
            return limits(coupon, call.body);
        } else if (call.method.equals("PUT") && part.equals("courses")) {
            coupon.add("courseIds", pick(call.body.getAsJsonArray("appliedFiltersCourses"), true, user, "Pick at least one course"));
            coupon.addProperty("applicableToAllCourses", false);
            log(coupon, "Courses changed");
            return couponAnswer(coupon);
        } else if (call.method.equals("PUT") && part.equals("students")) {
            coupon.add("studentIds", pick(call.body.getAsJsonArray("appliedFiltersUsers"), false, user, "Pick at least one student"));
            log(coupon, "Students changed");
            return couponAnswer(coupon);
        }
        return null;
    }

    private static int page(StubServer.Call call) {
        return Integer.parseInt(call.query.getOrDefault("page", "1"));
    }

    private JsonArray coupons() {
        return server.store().getAsJsonArray("courseCoupons");
    }

    private JsonObject find(String code) {
        for (JsonElement element : coupons()) {
            if (element.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    // Creating and changing

    /**
     * Checks the whole coupon the wizard sends, then keeps it; a new one must have a free code.
     */
    private void save(JsonObject user, JsonObject coupon, JsonObject body, boolean create) throws StubServer.ApiError {
        String code = text(body, "code").trim().toUpperCase(Locale.ROOT);
        if (code.isEmpty()) {
            throw new StubServer.ApiError(400, "Enter a coupon code");
        } else if (code.length() < 5) {
            throw new StubServer.ApiError(400, "A coupon code has at least 5 characters");
        } else if (create && find(code) != null) {
            throw new StubServer.ApiError(409, "The coupon code " + code + " is taken");
        } else if (!create && !code.equals(coupon.get("code").getAsString())) {
            throw new StubServer.ApiError(400, "A coupon's code can't be changed");
        }
        if (text(body, "name").trim().length() < 3) {
            throw new StubServer.ApiError(400, "A coupon's name has at least 3 characters");
        }
        String type = text(body, "discountType");
        double amount = number(body, "amount", 0);
        if (!type.equals("FLAT") && !type.equals("PERCENTAGE")) {
            throw new StubServer.ApiError(400, "Pick a flat or percent discount");
        } else if (amount <= 0) {
            throw new StubServer.ApiError(400, "The discount must be more than 0");
        } else if (type.equals("PERCENTAGE") && amount > 100) {
            throw new StubServer.ApiError(400, "A percent discount can't be over 100");
        }
        long start = Long.parseLong(text(body, "startDateTime"));
        long end = Long.parseLong(text(body, "endDateTime"));
        if (end != -1 && end <= start) {
            throw new StubServer.ApiError(400, "The end must be after the start");
        }
        checkLimits((int) number(body, "totalLimit", 0), (int) number(body, "userLimit", 0));
        if (number(body, "minimumCartValueAllowed", 1) <= 0) {
            throw new StubServer.ApiError(400, "The minimum order value must be more than 0");
        }
        boolean allCourses = !body.has("applicableToAllCourses") || body.get("applicableToAllCourses").getAsBoolean();
        JsonArray courseIds = allCourses || !body.has("appliedFiltersCourses") || body.get("appliedFiltersCourses").isJsonNull()
                ? ids(coupon, "courseIds") : pick(body.getAsJsonArray("appliedFiltersCourses"), true, user, "Pick at least one course");
        boolean isPrivate = "PRIVATE".equals(text(body, "couponType"));
        JsonArray studentIds = !isPrivate || !body.has("appliedFiltersUsers") || body.get("appliedFiltersUsers").isJsonNull()
                ? ids(coupon, "studentIds") : pick(body.getAsJsonArray("appliedFiltersUsers"), false, user, "Pick at least one student");
        for (String key : new String[]{"name", "couponType", "discountType", "creditMode", "amount", "maxAmount", "startDateTime",
                "endDateTime", "minimumCartValueAllowed", "active", "totalLimit", "userLimit", "visible", "applicableToAllStudents",
                "applicableToAllCourses"}) {
            if (body.has(key)) {
                coupon.add(key, body.get(key).deepCopy());
            }
        }
        coupon.addProperty("code", code);
        coupon.add("courseIds", courseIds);
        coupon.add("studentIds", studentIds);
        if (create) {
            coupons().add(coupon);
        }
        log(coupon, create ? "Created" : "Edited");
    }

    private static void checkLimits(int total, int perStudent) throws StubServer.ApiError {
        if (total == 0 || perStudent == 0) {
            throw new StubServer.ApiError(400, "A usage limit can't be 0");
        } else if (perStudent == -1 && total != -1) {
            throw new StubServer.ApiError(400, "Usage per student can be unlimited only when the overall usage is");
        } else if (total != -1 && perStudent > total) {
            throw new StubServer.ApiError(400, "Usage per student can't be more than the overall usage");
        }
    }

    private JsonElement limits(JsonObject coupon, JsonObject body) throws StubServer.ApiError {
        int total = body.has("totalLimit") ? body.get("totalLimit").getAsInt() : coupon.get("totalLimit").getAsInt();
        int perStudent = body.has("userLimit") ? body.get("userLimit").getAsInt() : coupon.get("userLimit").getAsInt();
        checkLimits(total, perStudent);
        if (body.has("minimumCartValueAllowed")) {
            if (body.get("minimumCartValueAllowed").getAsDouble() <= 0) {
                throw new StubServer.ApiError(400, "The minimum order value must be more than 0");
            }
            coupon.add("minimumCartValueAllowed", body.get("minimumCartValueAllowed"));
            log(coupon, "Minimum order value set to " + whole(coupon, "minimumCartValueAllowed"));
        }
        coupon.addProperty("totalLimit", total);
        coupon.addProperty("userLimit", perStudent);
        if (body.has("totalLimit") || body.has("userLimit")) {
            log(coupon, "Usage limits set to " + limit(total) + " overall, " + limit(perStudent) + " per student");
        }
        return action("result");
    }

    private void log(JsonObject coupon, String what) {
        JsonObject entry = new JsonObject();
        entry.addProperty("at", System.currentTimeMillis());
        entry.addProperty("text", what);
        if (!coupon.has("history")) {
            coupon.add("history", new JsonArray());
        }
        coupon.getAsJsonArray("history").add(entry);
    }

    /**
     * The ids a screen's log leaves picked: checks and unchecks one by one, select-all and
     * deselect-all over what its last search and filter show.
     */
    private JsonArray pick(JsonArray events, boolean courses, JsonObject user, String noneMessage) throws StubServer.ApiError {
        Set<String> picked = new LinkedHashSet<>();
        String search = null;
        JsonObject filter = new JsonObject();
        for (JsonElement element : events == null ? new JsonArray() : events) {
            JsonObject event = element.getAsJsonObject();
            String data = event.has("data") ? event.get("data").getAsString() : "";
            switch (event.get("event").getAsString()) {
                case "CHECK": picked.add(data); break;
                case "UNCHECK": picked.remove(data); break;
                case "SEARCH": search = data; break;
                case "FILTER": filter = JsonParser.parseString(data).getAsJsonObject(); break;
                case "SELECT_ALL":
                case "DESELECT_ALL":
                    Map<String, String> query = new java.util.HashMap<>();
                    for (Map.Entry<String, JsonElement> entry : filter.entrySet()) {
                        query.put(entry.getKey(), entry.getValue().isJsonArray() ? entry.getValue().toString() : entry.getValue().getAsString());
                    }
                    if (search != null) {
                        query.put("search", search);
                    }
                    for (JsonObject item : courses ? matchingCourses(query) : matchingStudents(user, query)) {
                        String id = item.get("id").getAsString();
                        if (event.get("event").getAsString().equals("SELECT_ALL")) picked.add(id); else picked.remove(id);
                    }
                    break;
                default:
            }
        }
        if (events != null && picked.isEmpty()) {
            throw new StubServer.ApiError(400, noneMessage);
        }
        JsonArray ids = new JsonArray();
        picked.forEach(id -> ids.add(Integer.parseInt(id)));
        return ids;
    }

    // What the screens show

    /**
     * INACTIVE, EXHAUSTED (no uses left), EXPIRED, COMING SOON or ACTIVE, in that order.
     */
    private String status(JsonObject coupon) {
        long now = System.currentTimeMillis();
        long end = (long) number(coupon, "endDateTime", -1);
        if (!coupon.get("active").getAsBoolean()) {
            return "INACTIVE";
        } else if (usesLeft(coupon) == 0) {
            return "EXHAUSTED";
        } else if (end != -1 && end < now) {
            return "EXPIRED";
        } else if (number(coupon, "startDateTime", 0) > now) {
            return "COMING SOON";
        }
        return "ACTIVE";
    }

    private int used(JsonObject coupon) {
        int used = 0;
        for (JsonElement element : server.store().getAsJsonArray("couponRedemptions")) {
            if (element.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(coupon.get("code").getAsString())) {
                used++;
            }
        }
        return used;
    }

    /**
     * -1 when the coupon has no overall limit.
     */
    private int usesLeft(JsonObject coupon) {
        int total = (int) number(coupon, "totalLimit", -1);
        return total == -1 ? -1 : Math.max(total - used(coupon), 0);
    }

    private String currency() {
        return server.store().getAsJsonObject("organization").get("currencySymbol").getAsString();
    }

    private String discountText(JsonObject coupon) {
        if ("PERCENTAGE".equals(text(coupon, "discountType"))) {
            double cap = number(coupon, "maxAmount", -1);
            return whole(coupon, "amount") + "% off" + (cap > 0 ? " up to " + currency() + (long) cap : "");
        }
        return currency() + whole(coupon, "amount") + " off";
    }

    /**
     * The price after the coupon, or the price itself below its minimum order value.
     */
    private double discounted(JsonObject coupon, double price) {
        if (price < number(coupon, "minimumCartValueAllowed", 1)) {
            return price;
        }
        double off = number(coupon, "amount", 0);
        if ("PERCENTAGE".equals(text(coupon, "discountType"))) {
            off = price * off / 100;
            double cap = number(coupon, "maxAmount", -1);
            if (cap > 0) {
                off = Math.min(off, cap);
            }
        }
        return Math.max(price - off, 0);
    }

    private static JsonObject tag(String key, String value) {
        JsonObject tag = new JsonObject();
        tag.addProperty(key, value);
        return tag;
    }

    private static JsonObject label(String text, String color) {
        JsonObject label = tag("text", text);
        label.addProperty("color", color);
        return label;
    }

    private JsonObject statusTag(JsonObject coupon) {
        String status = status(coupon);
        JsonObject tag = label(status, status.equals("ACTIVE") ? "#52B062" : status.equals("COMING SOON") ? "#1E88E5" : "#9E9E9E");
        tag.addProperty("status", status);
        return tag;
    }

    private static JsonObject typeTag(JsonObject coupon) {
        String type = "PRIVATE".equals(text(coupon, "couponType")) ? "Private" : "Public";
        JsonObject tag = label(type, type.equals("Private") ? "#8E24AA" : "#00897B");
        tag.addProperty("type", type);
        return tag;
    }

    private String validity(JsonObject coupon) {
        String end = text(coupon, "endDateTime").isEmpty() ? "-1" : text(coupon, "endDateTime");
        int left = usesLeft(coupon);
        return (end.equals("-1") ? "No end date" : "Valid till " + date(Long.parseLong(end)))
                + " · " + (left == -1 ? "Unlimited uses" : left + " uses left");
    }

    private static String date(long millis) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date(millis));
    }

    private JsonElement listing(JsonObject user, String search, int page) {
        List<JsonObject> matching = new ArrayList<>();
        for (int i = coupons().size() - 1; i >= 0; i--) {
            JsonObject coupon = coupons().get(i).getAsJsonObject();
            if (search == null || coupon.get("code").getAsString().toUpperCase(Locale.ROOT).contains(search.toUpperCase(Locale.ROOT))) {
                matching.add(coupon);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject coupon : matching.subList(Math.min((page - 1) * PAGE_SIZE, matching.size()), Math.min(page * PAGE_SIZE, matching.size()))) {
            JsonObject card = new JsonObject();
            card.add("name", coupon.get("name") == null ? new JsonPrimitive(coupon.get("code").getAsString()) : coupon.get("name"));
            card.add("couponCode", tag("code", coupon.get("code").getAsString()));
            card.add("couponStatus", statusTag(coupon));
            card.add("couponType", typeTag(coupon));
            card.addProperty("discount", discountText(coupon));
            card.addProperty("validity", validity(coupon));
            card.addProperty("isEditable", coupon.has("createdBy") && coupon.get("createdBy").getAsInt() == user.get("id").getAsInt() ? 1 : 0);
            card.addProperty("orgLink", "http://shop.example/store?orgCode="
                    + server.store().getAsJsonObject("organization").get("code").getAsString() + "&coupon=" + coupon.get("code").getAsString());
            list.add(card);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("totalCount", matching.size());
        return StubServer.wrap("data", data);
    }

    private static JsonElement couponAnswer(JsonObject coupon) {
        JsonObject copy = coupon.deepCopy();
        copy.remove("history");
        return StubServer.wrap("data", StubServer.wrap("coupon", copy));
    }

    private static JsonElement action(String key) {
        JsonObject data = new JsonObject();
        data.addProperty(key, true);
        return StubServer.wrap("data", data);
    }

    private JsonElement details(JsonObject coupon) {
        JsonObject data = new JsonObject();
        data.add("name", coupon.get("name"));
        data.addProperty("amount", discountText(coupon));
        data.addProperty("discount", number(coupon, "amount", 0));
        String creator = creatorName(coupon);
        data.addProperty("createdByName", creator);
        data.addProperty("createdBy", "Created by " + creator);
        data.add("couponType", typeTag(coupon));
        data.add("couponStatus", statusTag(coupon));
        JsonObject code = tag("label", "Coupon code");
        code.addProperty("code", coupon.get("code").getAsString());
        data.add("couponCode", code);
        if (status(coupon).equals("EXHAUSTED")) {
            data.add("usageExhausted", label("All " + limit((int) number(coupon, "totalLimit", -1)) + " uses are taken", "#D32F2F"));
        }
        JsonArray counts = new JsonArray();
        counts.add(count("Usage till date", String.valueOf(used(coupon))));
        counts.add(count("Total students", bool(coupon, "applicableToAllStudents") ? "All" : String.valueOf(ids(coupon, "studentIds").size())));
        counts.add(count("Assigned courses", bool(coupon, "applicableToAllCourses") ? "All" : String.valueOf(ids(coupon, "courseIds").size())));
        counts.add(count("Minimum order value", whole(coupon, "minimumCartValueAllowed")));
        counts.add(count("Overall usage limit", limit((int) number(coupon, "totalLimit", -1))));
        counts.add(count("Usage per student", limit((int) number(coupon, "userLimit", -1))));
        data.add("counts", counts);
        data.add("startDate", coupon.get("startDateTime"));
        data.add("endDate", coupon.get("endDateTime"));
        return StubServer.wrap("data", data);
    }

    private String creatorName(JsonObject coupon) {
        for (JsonElement element : server.store().getAsJsonArray("users")) {
            if (coupon.has("createdBy") && element.getAsJsonObject().get("id").getAsInt() == coupon.get("createdBy").getAsInt()) {
                return element.getAsJsonObject().get("name").getAsString();
            }
        }
        return server.store().getAsJsonObject("organization").get("name").getAsString();
    }

    private static JsonObject count(String label, String value) {
        JsonObject count = tag("label", label);
        count.addProperty("value", value);
        return count;
    }

    private JsonElement lines(JsonObject coupon, String kind) {
        JsonArray lines = new JsonArray();
        if (kind.equals("history")) {
            for (JsonElement element : coupon.has("history") ? coupon.getAsJsonArray("history") : new JsonArray()) {
                lines.add(date(element.getAsJsonObject().get("at").getAsLong()) + ": " + element.getAsJsonObject().get("text").getAsString());
            }
        } else if (kind.equals("usage")) {
            for (JsonElement element : server.store().getAsJsonArray("couponRedemptions")) {
                JsonObject used = element.getAsJsonObject();
                if (used.get("code").getAsString().equalsIgnoreCase(coupon.get("code").getAsString())) {
                    JsonObject by = new JsonObject();
                    by.add("createdBy", used.get("userId"));
                    lines.add(creatorName(by) + " (" + used.get("redemptionId").getAsString() + ")");
                }
            }
        } else if (kind.equals("courses")) {
            for (JsonElement element : server.store().getAsJsonArray("storeCatalog")) {
                JsonObject course = element.getAsJsonObject();
                double price = course.get("price").getAsDouble();
                if (bool(coupon, "applicableToAllCourses") ? price >= number(coupon, "minimumCartValueAllowed", 1)
                        : ids(coupon, "courseIds").contains(course.get("id"))) {
                    lines.add(course.get("name").getAsString() + ": " + currency() + (long) price + " → " + currency() + Math.round(discounted(coupon, price)));
                }
            }
        } else if (kind.equals("students")) {
            for (JsonElement element : server.store().getAsJsonArray("students")) {
                if (ids(coupon, "studentIds").contains(element.getAsJsonObject().get("studentId"))) {
                    lines.add(element.getAsJsonObject().get("name").getAsString());
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("lines", lines);
        data.addProperty("minimumCartValueAllowed", number(coupon, "minimumCartValueAllowed", 1));
        return StubServer.wrap("data", data);
    }

    // The courses and students a coupon can be for

    /**
     * "[a,b]" or "a,b" as a list.
     */
    private static List<String> values(String listed) {
        List<String> values = new ArrayList<>();
        if (listed != null) {
            for (String value : listed.replace("[", "").replace("]", "").replace("\"", "").split(",")) {
                if (!value.trim().isEmpty()) values.add(value.trim());
            }
        }
        return values;
    }

    private List<JsonObject> matchingCourses(Map<String, String> query) {
        List<String> range = values(query.get("priceRange"));
        List<String> languages = values(query.get("languageId"));
        String search = query.get("search");
        Predicate<JsonObject> keep = course -> (range.size() < 2 || course.get("price").getAsDouble() >= Double.parseDouble(range.get(0))
                && course.get("price").getAsDouble() <= Double.parseDouble(range.get(1)))
                && (languages.isEmpty() || languages.contains(course.get("language").getAsString()))
                && (search == null || course.get("name").getAsString().toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT)));
        List<JsonObject> courses = new ArrayList<>();
        for (JsonElement element : server.store().getAsJsonArray("storeCatalog")) {
            if (keep.test(element.getAsJsonObject())) courses.add(element.getAsJsonObject());
        }
        return courses;
    }

    private JsonElement courses(Map<String, String> query, int page) {
        List<JsonObject> matching = matchingCourses(query);
        JsonArray courses = new JsonArray();
        matching.subList(Math.min((page - 1) * PAGE_SIZE, matching.size()), Math.min(page * PAGE_SIZE, matching.size()))
                .forEach(course -> courses.add(course.deepCopy()));
        JsonObject list = new JsonObject();
        list.add("courses", courses);
        list.addProperty("totalCount", matching.size());
        return StubServer.wrap("courseList", list);
    }

    private static JsonObject filter(String key, String name, String type, JsonArray options) {
        JsonObject filter = new JsonObject();
        filter.addProperty("key", key);
        filter.addProperty("name", name);
        filter.addProperty("type", type);
        filter.add("options", options);
        return filter;
    }

    private static JsonObject option(String id, String name) {
        JsonObject option = tag("id", id);
        option.addProperty("name", name);
        return option;
    }

    private JsonElement courseFilters() {
        JsonArray languages = new JsonArray();
        for (JsonElement element : server.store().getAsJsonObject("store").getAsJsonObject("filterOptions").getAsJsonArray("1")) {
            languages.add(option(element.getAsJsonObject().get("id").getAsString(), element.getAsJsonObject().get("name").getAsString()));
        }
        JsonArray prices = new JsonArray();
        prices.add(option("1", "0,2000000"));
        JsonObject price = filter("priceRange", "PRICE RANGE", "range", prices);
        price.addProperty("maxLimit", 2000000);
        JsonArray items = new JsonArray();
        items.add(filter("languageId", "Language", "list", languages));
        items.add(price);
        return StubServer.wrap("filterData", StubServer.wrap("filterItems", items));
    }

    private List<JsonObject> batchesOf(JsonObject user) {
        List<JsonObject> batches = new ArrayList<>();
        for (JsonElement element : server.store().getAsJsonArray("batches")) {
            if (user.has("tutorId") && element.getAsJsonObject().get("ownerId").getAsInt() == user.get("tutorId").getAsInt()) {
                batches.add(element.getAsJsonObject());
            }
        }
        return batches;
    }

    /**
     * The tutor's students, each with the courses and batches it is in; "batches"/"batchId" and
     * "courses"/"courseId" narrow them to those batches.
     */
    private List<JsonObject> matchingStudents(JsonObject user, Map<String, String> query) {
        List<String> batchIds = values(query.containsKey("batchId") ? query.get("batchId") : query.get("batches"));
        String search = query.get("search");
        List<JsonObject> students = new ArrayList<>();
        for (JsonElement element : server.store().getAsJsonArray("students")) {
            JsonObject student = element.getAsJsonObject();
            JsonArray batches = new JsonArray();
            JsonArray courses = new JsonArray();
            boolean inFilter = batchIds.isEmpty();
            for (JsonObject batch : batchesOf(user)) {
                if (batch.getAsJsonArray("students").contains(student.get("studentId"))) {
                    batches.add(batch.get("name"));
                    courses.add(batch.get("courseName"));
                    inFilter |= batchIds.contains(batch.get("batchId").getAsString());
                }
            }
            if (batches.size() > 0 && inFilter && (search == null
                    || student.get("name").getAsString().toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT)))) {
                JsonObject row = new JsonObject();
                row.add("id", student.get("studentId"));
                row.add("name", student.get("name"));
                row.add("courses", courses);
                row.add("batches", batches);
                students.add(row);
            }
        }
        return students;
    }

    private JsonElement students(JsonObject user, Map<String, String> query, int page) {
        List<JsonObject> matching = matchingStudents(user, query);
        JsonArray students = new JsonArray();
        matching.subList(Math.min((page - 1) * PAGE_SIZE, matching.size()), Math.min(page * PAGE_SIZE, matching.size()))
                .forEach(students::add);
        JsonObject data = new JsonObject();
        data.addProperty("totalCount", matching.size());
        data.add("students", students);
        return StubServer.wrap("data", data);
    }

    private JsonElement studentFilters(JsonObject user) {
        JsonArray batches = new JsonArray();
        for (JsonObject batch : batchesOf(user)) {
            batches.add(option(batch.get("batchId").getAsString(), batch.get("name").getAsString()));
        }
        JsonArray filters = new JsonArray();
        filters.add(filter("batchId", "Batches", "list", batches));
        return StubServer.wrap("data", StubServer.wrap("filters", filters));
    }

    // JSON

    private static String text(JsonObject object, String key) {
        String value = StubServer.string(object, key);
        return value == null ? "" : value;
    }

    static double number(JsonObject object, String key, double fallback) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsDouble() : fallback;
    }

    private static boolean bool(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() && object.get(key).getAsBoolean();
    }

    private static JsonArray ids(JsonObject coupon, String key) {
        return coupon.has(key) ? coupon.getAsJsonArray(key) : new JsonArray();
    }

    private static String whole(JsonObject object, String key) {
        return String.valueOf(Math.round(number(object, key, 0)));
    }

    private static String limit(int limit) {
        return limit == -1 ? "No limit" : String.valueOf(limit);
    }
}
