// Part of the stand-in for the app's backend (see StubServer): the course store's courses. Their
// list with its categories and filters, a course's details and content for the user, and buying it:
// the gateway's payment of an order (HomeRoutes makes the orders) is checked against what the
// order owes, and then the user is enrolled. Prices are in rupees, amounts paid in paise.
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CourseStoreRoutes implements StubServer.Routes {
    private static final Pattern COURSE = Pattern.compile("store/courses/(\\d+)(/overview|/purchase)?");
    private static final Pattern CONTENTS = Pattern.compile("store/courses/(\\d+)/folders/(-?\\d+)/contents");
    private static final Pattern FILE = Pattern.compile("store/files/(\\d+)");
    private static final Pattern ORDER = Pattern.compile("store/orders/(\\w+)/(cart|verify)");
    private static final Pattern ORDER_PAGE = Pattern.compile("/store/orders/(\\w+)/(complete|failed)");
    private static final int PAGE_SIZE = 10;
    /** A content item's type when it is a folder (the app's ContentBaseModel.TYPE_FOLDER); a file's is 1 for a video, 2 for a document. */
    private static final int FOLDER = 3;
    private final StubServer server;

    CourseStoreRoutes(StubServer server) {
        this.server = server;
        server.seed("seed-course-store.json");
    }

    @Override
    public JsonElement route(StubServer.Call call) throws StubServer.ApiError {
        if (call.is("GET", "store/courses")) {
            return courses(call.user(), call);
        } else if (call.is("GET", "store/categories")) {
            call.user();
            return categories(call.query.containsKey("ids") ? ids(call.query.get("ids")) : null);
        } else if (call.is("GET", "store/filters")) {
            call.user();
            JsonElement filters = server.store().getAsJsonObject("storeFilters").get(call.query.getOrDefault("tabCategoryId", "-1"));
            return StubServer.wrap("data", StubServer.wrap("filters", filters == null ? new JsonArray() : filters.deepCopy()));
        } else if (call.is("GET", "store/gateways")) {
            call.user();
            return StubServer.wrap("data", StubServer.wrap("response", server.store().get("paymentGateways").deepCopy()));
        }
        Matcher course = COURSE.matcher(call.path);
        if (course.matches()) {
            JsonObject user = call.user();
            JsonObject found = course(Integer.parseInt(course.group(1)));
            if ("/purchase".equals(course.group(2)) && call.method.equals("POST")) {
                return purchase(user, found, call.body);
            }
            return StubServer.wrap("data", "/overview".equals(course.group(2)) ? overview(user, found) : detail(user, found));
        }
        Matcher contents = CONTENTS.matcher(call.path);
        if (contents.matches()) {
            return contents(call.user(), course(Integer.parseInt(contents.group(1))), Integer.parseInt(contents.group(2)),
                    "1".equals(call.query.get("free")));
        }
        Matcher file = FILE.matcher(call.path);
        if (file.matches()) {
            // A download carries no sign-in: the key of its link, given to a user who may open it, is its pass.
            JsonElement keyed = server.store().getAsJsonObject("storeFileKeys").get(String.valueOf(call.query.get("key")));
            for (JsonElement element : server.store().getAsJsonArray("storeContents")) {
                JsonObject item = element.getAsJsonObject();
                if (item.get("id").getAsString().equals(file.group(1))) {
                    if (keyed == null || !keyed.getAsString().equals(file.group(1))) {
                        throw new StubServer.ApiError(403, "This link is not valid");
                    }
                    return StubServer.wrap("data", item.get("body"));
                }
            }
            throw new StubServer.ApiError(404, "File not found");
        }
        Matcher order = ORDER.matcher(call.path);
        if (order.matches()) {
            JsonObject held = orderOf(call.user(), order.group(1));
            return order.group(2).equals("cart") ? StubServer.wrap("data", cart(held)) : verify(held, call.body);
        }
        return null;
    }

    /**
     * A page of the courses of the tab category that match the search, the categories and the
     * filters (a set of values "[a,b]", or a range "[min,max]" for a range filter).
     */
    private JsonObject courses(JsonObject user, StubServer.Call call) {
        String tab = call.query.getOrDefault("tabCategoryId", "-1");
        JsonElement tabFilters = server.store().getAsJsonObject("storeFilters").get(tab);
        String search = call.query.get("search");
        List<JsonObject> matching = new ArrayList<>();
        for (JsonElement element : server.store().getAsJsonArray("storeCatalog")) {
            JsonObject course = element.getAsJsonObject();
            boolean matches = tab.equals("-1") || course.get("tabCategoryId").getAsString().equals(tab);
            if (search != null && !course.get("name").getAsString().toLowerCase().contains(search.toLowerCase())) {
                matches = false;
            }
            if (call.query.containsKey("categoryId")) {
                Set<String> wanted = ids(call.query.get("categoryId"));
                wanted.retainAll(ids(course.get("categoryIds").toString()));
                matches &= !wanted.isEmpty();
            }
            if (tabFilters != null) {
                for (JsonElement filterElement : tabFilters.getAsJsonArray()) {
                    JsonObject filter = filterElement.getAsJsonObject();
                    String value = call.query.get(filter.get("key").getAsString());
                    if (value != null) {
                        matches &= matchesFilter(course, filter, value);
                    }
                }
            }
            if (matches) {
                matching.add(course);
            }
        }
        int page = Integer.parseInt(call.query.getOrDefault("page", "1"));
        JsonArray courses = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(matching.size(), page * PAGE_SIZE); i++) {
            courses.add(listed(user, matching.get(i)));
        }
        JsonObject list = new JsonObject();
        list.add("courses", courses);
        list.addProperty("totalCount", matching.size());
        if (call.query.containsKey("categoryId")) {
            List<String> names = new ArrayList<>();
            Set<String> wanted = ids(call.query.get("categoryId"));
            for (JsonElement element : server.store().getAsJsonArray("storeCategories")) {
                JsonArray named = new JsonArray();
                named.add(element);
                named.addAll(element.getAsJsonObject().getAsJsonArray("subCat"));
                for (JsonElement category : named) {
                    if (wanted.contains(category.getAsJsonObject().get("id").getAsString())) {
                        names.add(category.getAsJsonObject().get("name").getAsString());
                    }
                }
            }
            list.addProperty("categoryIdHeader", String.join(", ", names));
        }
        return StubServer.wrap("data", list);
    }

    private static boolean matchesFilter(JsonObject course, JsonObject filter, String value) {
        String key = filter.get("key").getAsString();
        List<String> values = new ArrayList<>(ids(value));
        if ("range".equals(filter.get("type").getAsString())) {
            List<Integer> bounds = new ArrayList<>();
            for (String part : value.replaceAll("[\\[\\] ]", "").split(",")) {
                bounds.add(Integer.parseInt(part));
            }
            int of = course.get(key).getAsInt();
            return bounds.size() == 2 && of >= bounds.get(0) && of <= bounds.get(1);
        }
        return values.contains(course.get(key).getAsString());
    }

    /**
     * "[1,2]" or "1,2" as its ids.
     */
    private static Set<String> ids(String list) {
        Set<String> ids = new HashSet<>();
        if (list != null) {
            for (String id : list.replaceAll("[\\[\\]\" ]", "").split(",")) {
                if (!id.isEmpty()) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    /**
     * Without ids, every category with its sub-categories; with ids, the sub-categories of those
     * categories.
     */
    private JsonObject categories(Set<String> parentIds) {
        JsonArray found = new JsonArray();
        for (JsonElement element : server.store().getAsJsonArray("storeCategories")) {
            JsonObject category = element.getAsJsonObject();
            if (parentIds == null) {
                found.add(category.deepCopy());
            } else if (parentIds.contains(category.get("id").getAsString())) {
                found.addAll(category.getAsJsonArray("subCat").deepCopy());
            }
        }
        return StubServer.wrap("data", found);
    }

    JsonObject course(int id) throws StubServer.ApiError {
        for (JsonElement element : server.store().getAsJsonArray("storeCatalog")) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        throw new StubServer.ApiError(404, "Course not found");
    }

    JsonObject enrolment(JsonObject user, JsonObject course) {
        for (JsonElement element : server.store().getAsJsonArray("storeEnrolments")) {
            JsonObject enrolment = element.getAsJsonObject();
            if (enrolment.get("userId").getAsInt() == user.get("id").getAsInt()
                    && enrolment.get("courseId").getAsInt() == course.get("id").getAsInt()) {
                return enrolment;
            }
        }
        return null;
    }

    private static long payable(JsonObject course) {
        return course.get("price").getAsLong() - course.get("discount").getAsLong();
    }

    private JsonObject listed(JsonObject user, JsonObject course) {
        JsonObject listed = new JsonObject();
        for (String key : new String[]{"id", "name", "thumbnail", "price", "discount"}) {
            listed.add(key, course.get(key));
        }
        listed.addProperty("totalPayableAmount", due(user, course) * 100);
        listed.addProperty("isPurchased", enrolment(user, course) == null ? 0 : 1);
        listed.addProperty("isOwn", 0);
        listed.addProperty("isReselling", 0);
        return listed;
    }

    private JsonObject detail(JsonObject user, JsonObject course) {
        JsonObject detail = listed(user, course);
        for (String key : new String[]{"description", "lifetime", "expiryDateValue", "expiryDateType", "batches", "tncUrl", "shareUrl"}) {
            detail.add(key, course.get(key));
        }
        JsonObject enrolment = enrolment(user, course);
        if (enrolment != null) {
            detail.add("receiptDate", enrolment.get("date"));
            detail.addProperty("receiptUrl", server.url() + "api/store/receipts/" + enrolment.get("paymentId").getAsString());
        }
        return detail;
    }

    private JsonObject overview(JsonObject user, JsonObject course) {
        boolean enrolled = enrolment(user, course) != null;
        JsonObject overview = new JsonObject();
        overview.add("states", course.get("states").deepCopy());
        JsonObject details = new JsonObject();
        details.add("name", course.get("name"));
        details.add("thumbnail", course.get("thumbnail"));
        details.add("description", course.get("description"));
        overview.add("details", details);
        JsonObject metadata = new JsonObject();
        metadata.addProperty("isPurchased", enrolled ? 1 : 0);
        metadata.addProperty("isRecommendedCourseAvailable", 0);
        metadata.add("isPmsEnabled", course.get("isPmsEnabled"));
        metadata.add("isPhysicalDeliveryEnabled", course.get("isPhysicalDeliveryEnabled"));
        overview.add("metadata", metadata);
        JsonObject price = new JsonObject();
        price.addProperty("isPreview", enrolled ? 0 : 1);
        price.addProperty("totalPayableAmount", due(user, course) * 100);
        overview.add("priceDetails", price);
        if (course.has("installments")) {
            overview.add("installments", installments(user, course));
        }
        return overview;
    }

    /**
     * A course sold in instalments: the user's plan, and the alert for its next part while one is
     * unpaid.
     */
    private JsonObject installments(JsonObject user, JsonObject course) {
        JsonObject installments = new JsonObject();
        JsonElement id = course.getAsJsonObject("installments").get("installmentId");
        installments.addProperty("isInstallmentEnabled", 1);
        installments.addProperty("isInstallmentActive", 1);
        installments.add("activeInstallmentId", id);
        installments.add("installmentId", id);
        JsonObject plan = plan(user, course);
        installments.addProperty("purchasedViaInstallment", plan == null ? 0 : 1);
        int next = nextPart(plan, course);
        installments.addProperty("installmentAlertState", next > 0 ? 2 : 0);
        if (next > 0) {
            JsonObject alert = new JsonObject();
            alert.addProperty("title", "Instalment " + next + " is due");
            alert.addProperty("message", "Pay ₹" + due(user, course) + " to keep the course");
            installments.add("installmentAlert", alert);
            JsonArray numbers = new JsonArray();
            numbers.add(next);
            installments.add("paidInstallmentSummary", StubServer.wrap("installmentNumbers", numbers));
        }
        return installments;
    }

    /** The user's instalment plan for the course, if they bought it so. */
    private JsonObject plan(JsonObject user, JsonObject course) {
        for (JsonElement element : server.store().getAsJsonArray("storeInstallmentPlans")) {
            JsonObject plan = element.getAsJsonObject();
            if (plan.get("userId").equals(user.get("id")) && plan.get("courseId").equals(course.get("id"))) {
                return plan;
            }
        }
        return null;
    }

    /** The number of the plan's first unpaid part, 0 when there is none. */
    private static int nextPart(JsonObject plan, JsonObject course) {
        int paid = plan == null ? -1 : plan.getAsJsonArray("paid").size();
        return plan != null && paid < course.getAsJsonObject("installments").getAsJsonArray("parts").size() ? paid + 1 : 0;
    }

    /** What the user pays now (in rupees): the next part of their plan, else the course's price. */
    long due(JsonObject user, JsonObject course) {
        int next = course.has("installments") ? nextPart(plan(user, course), course) : 0;
        return next > 0 ? course.getAsJsonObject("installments").getAsJsonArray("parts").get(next - 1).getAsLong() : payable(course);
    }

    /**
     * A folder's items; a file opens (isLocked 0) for a user enrolled in the course, in a free
     * course, or when the file is free.
     */
    private JsonObject contents(JsonObject user, JsonObject course, int folderId, boolean freeOnly) {
        JsonArray contents = new JsonArray();
        for (JsonElement element : server.store().getAsJsonArray("storeContents")) {
            JsonObject item = element.getAsJsonObject();
            if (item.get("courseId").getAsInt() != course.get("id").getAsInt() || item.get("folderId").getAsInt() != folderId
                    || (freeOnly && !item.get("isFree").getAsBoolean() && item.get("type").getAsInt() != FOLDER)) {
                continue;
            }
            JsonObject shown = new JsonObject();
            for (String key : new String[]{"id", "name", "type", "format"}) {
                shown.add(key, item.get(key));
            }
            boolean locked = isLocked(user, course, item);
            if (item.get("type").getAsInt() != FOLDER && !locked) {
                String key = java.util.UUID.randomUUID().toString();
                server.store().getAsJsonObject("storeFileKeys").add(key, item.get("id"));
                shown.addProperty("url", server.url() + "api/store/files/" + item.get("id").getAsInt() + "?key=" + key);
            }
            shown.addProperty("isLocked", locked ? 1 : 0);
            contents.add(shown);
        }
        JsonObject data = new JsonObject();
        data.addProperty("isAccessible", enrolment(user, course) != null || payable(course) == 0 ? 1 : 0);
        data.add("contents", contents);
        return StubServer.wrap("data", data);
    }

    private boolean isLocked(JsonObject user, JsonObject course, JsonObject item) {
        return item.get("type").getAsInt() != FOLDER && !item.get("isFree").getAsBoolean()
                && enrolment(user, course) == null && payable(course) > 0;
    }

    /**
     * A payment for the course itself: it must be the course's whole price, paid once.
     */
    private JsonObject purchase(JsonObject user, JsonObject course, JsonObject body) throws StubServer.ApiError {
        if (enrolment(user, course) != null) {
            throw new StubServer.ApiError(400, "You have already bought this course");
        }
        if (body.get("amount").getAsLong() != payable(course) * 100) {
            throw new StubServer.ApiError(400, "The amount paid does not match the course's price");
        }
        enrol(user, course, StubServer.string(body, "paymentId"));
        return StubServer.message("Course purchased");
    }

    private void enrol(JsonObject user, JsonObject course, String paymentId) {
        JsonObject enrolment = new JsonObject();
        enrolment.addProperty("userId", user.get("id").getAsInt());
        enrolment.addProperty("courseId", course.get("id").getAsInt());
        enrolment.addProperty("paymentId", paymentId);
        enrolment.addProperty("date", java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .format(java.time.LocalDateTime.now(java.time.ZoneOffset.UTC)));
        server.store().getAsJsonArray("storeEnrolments").add(enrolment);
    }

    private JsonObject orderOf(JsonObject user, String orderId) throws StubServer.ApiError {
        for (JsonElement element : server.store().getAsJsonArray("courseOrders")) {
            JsonObject order = element.getAsJsonObject();
            if (order.get("orderId").getAsString().equals(orderId) && order.get("userId").getAsInt() == user.get("id").getAsInt()) {
                return order;
            }
        }
        throw new StubServer.ApiError(404, "Order not found");
    }

    private static JsonObject cart(JsonObject order) {
        JsonObject cart = new JsonObject();
        cart.add("orderId", order.get("orderId"));
        cart.add("gatewayCode", order.get("gatewayCode"));
        cart.addProperty("gatewayOrderId", "gw_" + order.get("orderId").getAsString());
        cart.addProperty("gatewayTimeout", 900);
        return cart;
    }

    /**
     * The gateway's payment of an unpaid order: the amount paid must be the order's, and the order
     * no less than its courses' prices less the coupon redeemed for it. Its courses become the
     * user's.
     */
    private JsonObject verify(JsonObject order, JsonObject body) throws StubServer.ApiError {
        if (!"CREATED".equals(StubServer.string(order, "status"))) {
            throw new StubServer.ApiError(400, "This order is already paid");
        }
        long amount = order.has("amount") && !order.get("amount").isJsonNull() ? order.get("amount").getAsLong() : -1;
        if (body.get("amount").getAsLong() != amount) {
            throw new StubServer.ApiError(400, "The amount paid does not match the order");
        }
        JsonObject user = userOf(order);
        List<JsonObject> courses = new ArrayList<>();
        for (JsonElement id : order.getAsJsonArray("courseIds")) {
            courses.add(course(id.getAsInt()));
        }
        if (amount < owed(order)) {
            throw new StubServer.ApiError(400, "The amount paid is less than the price of the order");
        }
        order.addProperty("status", "PAID");
        order.add("paymentId", body.get("paymentId"));
        // An instalment's payment pays the plan's next part; the course is the user's once all are paid
        JsonObject plan = order.has("installmentId") ? plan(user, courses.get(0)) : null;
        if (plan != null && nextPart(plan, courses.get(0)) > 0) {
            plan.getAsJsonArray("paid").add(nextPart(plan, courses.get(0)));
            if (nextPart(plan, courses.get(0)) > 0) {
                return StubServer.message("Instalment paid");
            }
        }
        for (JsonObject course : courses) {
            if (enrolment(user, course) == null) {
                enrol(user, course, StubServer.string(body, "paymentId"));
            }
        }
        return StubServer.message("Payment received");
    }

    /** What the order owes (in paise): its courses' prices (an instalment's, its next part) less the coupon redeemed for it. */
    long owed(JsonObject order) throws StubServer.ApiError {
        long due = 0;
        for (JsonElement id : order.getAsJsonArray("courseIds")) {
            JsonObject course = course(id.getAsInt());
            due += (order.has("installmentId") ? due(userOf(order), course) : payable(course)) * 100;
        }
        return due - couponDiscount(order, due);
    }

    /**
     * A home card's order's pages, where the app's web view goes from the gateway: "complete" (with
     * the gateway's payment id, for the gateway's order of the order's amount) is paid as verify
     * checks it, its courses then the user's; "failed" leaves the order unpaid.
     */
    void serveOrderPage(HttpExchange exchange) throws IOException {
        Matcher page = ORDER_PAGE.matcher(exchange.getRequestURI().getPath());
        String paymentId = StubServer.query(exchange.getRequestURI().getRawQuery()).get("gatewayPaymentId");
        int status = 200;
        String text;
        synchronized (server) {
            JsonObject order = page.matches() ? PeerChallengePage.find(server.store().get("courseOrders"), "orderId", page.group(1)) : null;
            try {
                if (order == null) {
                    throw new StubServer.ApiError(404, "No such order");
                }
                JsonObject paid = new JsonObject();
                paid.add("amount", order.get("amount"));
                paid.addProperty("paymentId", paymentId);
                text = page.group(2).equals("failed") || paymentId == null || paymentId.equals("null")
                        ? "The payment failed: order " + page.group(1) + " is not paid" : verify(order, paid).get("message").getAsString();
            } catch (StubServer.ApiError e) {
                status = e.status;
                text = e.getMessage();
            }
        }
        StubServer.html(exchange, status, "<html><body><p>" + text + "</p></body></html>");
    }

    private JsonObject userOf(JsonObject order) {
        for (JsonElement element : server.store().getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("id").getAsInt() == order.get("userId").getAsInt()) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * What the coupon whose redemption the order names takes off the due amount (in paise), when
     * the user redeemed it: the coupon's flat or percentage amount, capped by its maxAmount, once
     * the order reaches its minimumCartValueAllowed.
     */
    private long couponDiscount(JsonObject order, long due) {
        String redemptionId = StubServer.string(order, "redemptionId");
        for (JsonElement element : server.store().getAsJsonArray("couponRedemptions")) {
            JsonObject redemption = element.getAsJsonObject();
            if (redemption.get("redemptionId").getAsString().equals(redemptionId)
                    && redemption.get("userId").equals(order.get("userId"))) {
                for (JsonElement entry : server.store().getAsJsonArray("courseCoupons")) {
                    JsonObject coupon = entry.getAsJsonObject();
                    if (coupon.get("code").getAsString().equalsIgnoreCase(redemption.get("code").getAsString())) {
                        if (coupon.has("minimumCartValueAllowed") && due < coupon.get("minimumCartValueAllowed").getAsDouble() * 100) {
                            return 0;
                        }
                        double off = coupon.get("amount").getAsDouble() * 100;
                        if ("PERCENTAGE".equals(StubServer.string(coupon, "discountType"))) {
                            off = due * coupon.get("amount").getAsDouble() / 100;
                            double cap = coupon.has("maxAmount") ? coupon.get("maxAmount").getAsDouble() : -1;
                            off = cap > 0 ? Math.min(off, cap * 100) : off;
                        }
                        return Math.min((long) off, due);
                    }
                }
            }
        }
        return 0;
    }
}
