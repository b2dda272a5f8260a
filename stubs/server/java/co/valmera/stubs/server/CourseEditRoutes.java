// Part of the stand-in for the app's backend (see StubServer): a tutor editing a course of the
// store (its overview read and saved back), the sub-categories of the store's categories (which
// CourseStoreRoutes lists) and the GST slabs a price can carry.
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CourseEditRoutes implements StubServer.Routes {
    private static final Pattern OVERVIEW = Pattern.compile("store/courses/(\\d+)/overview");
    private static final Pattern COURSE = Pattern.compile("store/courses/(\\d+)");
    private static final Pattern SUB_CATEGORIES = Pattern.compile("store/categories/(\\d+)/sub-categories");
    private final StubServer server;

    CourseEditRoutes(StubServer server) {
        this.server = server;
        server.seed("seed-course-edit.json");
    }

    @Override
    public JsonElement route(StubServer.Call call) throws StubServer.ApiError {
        Matcher overview = OVERVIEW.matcher(call.path);
        Matcher course = COURSE.matcher(call.path);
        Matcher subCategories = SUB_CATEGORIES.matcher(call.path);
        if (call.is("GET", "store/tax-slabs")) {
            call.user();
            return StubServer.wrap("data", server.store().getAsJsonArray("taxSlabs"));
        } else if (overview.matches() && call.method.equals("GET")
                && server.store().getAsJsonObject("courseOverviews").has(overview.group(1)) && call.user().has("tutorId")) {
            // its tutors edit it; what the store shows its buyers is overviewed by CourseStoreRoutes
            return StubServer.wrap("data", overview(Integer.parseInt(overview.group(1))));
        } else if (course.matches() && call.method.equals("PUT")) {
            return save(call.user(), Integer.parseInt(course.group(1)), call.body);
        } else if (subCategories.matches() && call.method.equals("GET")) {
            call.user();
            return StubServer.wrap("data", category(Integer.parseInt(subCategories.group(1))).getAsJsonArray("subCat"));
        } else if (subCategories.matches() && call.method.equals("POST")) {
            tutor(call.user());
            return addSubCategory(category(Integer.parseInt(subCategories.group(1))), StubServer.string(call.body, "name"));
        }
        return null;
    }

    private JsonArray categories() {
        return server.store().getAsJsonArray("storeCategories");
    }

    private JsonObject category(int id) throws StubServer.ApiError {
        for (JsonElement element : categories()) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        throw new StubServer.ApiError(404, "Category not found");
    }

    private JsonObject overview(int courseId) throws StubServer.ApiError {
        JsonElement found = server.store().getAsJsonObject("courseOverviews").get(String.valueOf(courseId));
        if (found == null) {
            throw new StubServer.ApiError(404, "Course not found");
        }
        return found.getAsJsonObject();
    }

    private static void tutor(JsonObject user) throws StubServer.ApiError {
        if (!user.has("tutorId")) {
            throw new StubServer.ApiError(403, "Only tutors can edit courses");
        }
    }

    /**
     * A sub-category's name is new within its category; the answer lists the one added.
     */
    private JsonObject addSubCategory(JsonObject category, String name) throws StubServer.ApiError {
        if (name == null || name.trim().isEmpty()) {
            throw new StubServer.ApiError(400, "Enter the sub-category's name");
        }
        int id = 1;
        for (JsonElement element : categories()) {
            for (JsonElement sub : element.getAsJsonObject().getAsJsonArray("subCat")) {
                JsonObject subCategory = sub.getAsJsonObject();
                if (element == category && subCategory.get("name").getAsString().equalsIgnoreCase(name.trim())) {
                    throw new StubServer.ApiError(409, "This sub-category exists already");
                }
                id = Math.max(id, subCategory.get("id").getAsInt() + 1);
            }
        }
        JsonObject added = new JsonObject();
        added.addProperty("id", id);
        added.addProperty("name", name.trim());
        category.getAsJsonArray("subCat").add(added);
        JsonArray list = new JsonArray();
        list.add(added.deepCopy());
        return StubServer.wrap("data", list);
    }

    /**
     * Writes the edited course into its overview and the store's course (storeCatalog). A course
     * with active instalments loses them when its validity or shipping changes, unless the
     * instalment plan to keep is named.
     */
    private JsonObject save(JsonObject user, int courseId, JsonObject body) throws StubServer.ApiError {
        tutor(user);
        JsonObject course = overview(courseId);
        JsonObject metadata = course.getAsJsonObject("metadata");
        if (metadata.get("isOwn").getAsInt() != 1 && metadata.get("isReselling").getAsInt() != 1) {
            throw new StubServer.ApiError(403, "This course is not yours to edit");
        }
        String name = StubServer.string(body, "name");
        if (name == null || name.trim().length() < 4) {
            throw new StubServer.ApiError(400, "The name needs at least 4 characters");
        }
        float price = body.has("price") ? body.get("price").getAsFloat() : 0;
        float discount = body.has("discount") ? body.get("discount").getAsFloat() : 0;
        if (price <= 0 || discount >= price) {
            throw new StubServer.ApiError(400, "Enter a price above the discount");
        }
        JsonObject categoryMap = body.has("categoryMap") ? body.getAsJsonObject("categoryMap") : new JsonObject();
        if (categoryMap.size() == 0) {
            throw new StubServer.ApiError(400, "At least one category is required");
        }
        JsonArray categories = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : categoryMap.entrySet()) {
            JsonObject category = category(Integer.parseInt(entry.getKey()));
            JsonObject chosen = new JsonObject();
            chosen.add("id", category.get("id"));
            chosen.add("name", category.get("name"));
            JsonArray subCat = new JsonArray();
            for (JsonElement id : entry.getValue().getAsJsonArray()) {
                for (JsonElement sub : category.getAsJsonArray("subCat")) {
                    if (sub.getAsJsonObject().get("id").equals(id)) {
                        subCat.add(sub.deepCopy());
                    }
                }
            }
            chosen.add("subCat", subCat);
            categories.add(chosen);
        }

        JsonObject duration = new JsonObject();
        duration.addProperty("isLifetime", body.has("lifetime") ? body.get("lifetime").getAsInt() : 0);
        duration.addProperty("isExpiryFixed", body.has("isExpiryFixed") ? body.get("isExpiryFixed").getAsInt() : 0);
        duration.addProperty("fixedExpiryDate", body.has("fixedExpiryDate") ? body.get("fixedExpiryDate").getAsString() : "");
        duration.addProperty("expiryDateValue", body.has("dateValue") ? body.get("dateValue").getAsInt() : 0);
        duration.addProperty("expiryDateType", body.has("dateType") ? body.get("dateType").getAsInt() : 0);
        boolean shippingChanged = body.has("isPhysicalDeliveryEnabled")
                && !body.get("isPhysicalDeliveryEnabled").equals(metadata.get("isPhysicalDeliveryEnabled"));
        JsonObject installments = course.getAsJsonObject("installments");
        if (installments.get("isInstallmentActive").getAsInt() == 1 && !body.has("installmentId")
                && (shippingChanged || !duration.equals(course.get("duration")))) {
            installments.addProperty("isInstallmentActive", 0);
        }
        course.add("duration", duration);
        course.add("categories", categories);

        JsonObject details = course.getAsJsonObject("details");
        details.addProperty("name", name.trim());
        details.add("description", body.get("description"));
        details.add("thumbnail", body.get("imageUrl"));
        metadata.addProperty("price", Math.round(price));
        metadata.addProperty("discount", Math.round(discount));
        for (String key : new String[]{"isShareable", "isDocDownloadable", "isPhysicalDeliveryEnabled", "tentativeDeliveryDays", "taxGSTValue"}) {
            if (body.has(key)) {
                metadata.add(key, body.get(key));
            }
        }
        course.getAsJsonObject("priceDetails").add("ifFeeHandledByTutor", body.get("ifFeeHandledByTutor"));
        course.getAsJsonObject("taxDetails").add("ifInclude", body.get("isTaxEnabled"));
        JsonObject restriction = course.getAsJsonObject("videoRestriction");
        restriction.add("isWebVideoAllowed", body.get("isWebVideoAllowed"));
        restriction.add("isVideoRestricted", body.get("isVideoRestricted"));
        JsonObject limits = body.getAsJsonObject("videoRestrictions");
        restriction.add("videoMaxCount", limits.get("maxCount"));
        restriction.add("videoMaxDuration", limits.get("maxDuration"));
        JsonObject shared = body.getAsJsonObject("sharedPermissions");
        for (JsonElement element : course.getAsJsonObject("createdBy").getAsJsonArray("sharedPermissions")) {
            JsonObject permission = element.getAsJsonObject();
            if (shared.has(permission.get("key").getAsString())) {
                permission.add("status", shared.get(permission.get("key").getAsString()));
            }
        }
        for (JsonElement element : server.store().getAsJsonArray("storeCatalog")) {
            JsonObject sold = element.getAsJsonObject();
            if (sold.get("id").getAsInt() == courseId) {
                for (String key : new String[]{"name", "description", "thumbnail"}) {
                    sold.add(key, details.get(key));
                }
                sold.add("price", metadata.get("price"));
                sold.add("discount", metadata.get("discount"));
            }
        }
        return StubServer.message("Course updated");
    }
}
