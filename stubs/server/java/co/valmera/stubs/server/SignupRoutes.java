// The stand-in server's sign-up: a new student, parent or tutor signs up with the OTP that
// verified their mobile number or email (StartRoutes keeps the OTP sessions), and a new tutor
// books a set-up call.
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

class SignupRoutes implements StubServer.Routes {
    private final StubServer server;

    SignupRoutes(StubServer server) {
        this.server = server;
        if (!server.store().has("appointments")) {
            server.store().add("appointments", new JsonArray());
        }
    }

    @Override
    public JsonElement route(StubServer.Call call) throws StubServer.ApiError {
        if (call.is("POST", "signup")) {
            return signUp(call.body);
        } else if (call.is("POST", "signup/appointment")) {
            return appointment(call.body);
        }
        return null;
    }

    private JsonObject settings() {
        return server.store().getAsJsonObject("orgSettings").getAsJsonObject("settings");
    }

    private void requireOrganization(JsonObject body) throws StubServer.ApiError {
        if (!body.has("organizationId") || body.get("organizationId").getAsInt() != server.store().getAsJsonObject("organization").get("id").getAsInt()) {
            throw new StubServer.ApiError(404, "Organisation not found");
        }
    }

    private static String text(JsonObject body, String key) {
        String value = StubServer.string(body, key);
        return value == null ? "" : value.trim();
    }

    private JsonElement signUp(JsonObject body) throws StubServer.ApiError {
        requireOrganization(body);
        String name = text(body, "name");
        String mobile = text(body, "mobile");
        String email = text(body, "email");
        String countryCode = body.has("countryCode") && !text(body, "countryCode").isEmpty() ? text(body, "countryCode") : settings().get("countryISO").getAsString();
        int userType = body.has("userType") && !body.get("userType").isJsonNull() ? body.get("userType").getAsInt() : 2;
        if (name.isEmpty()) {
            throw new StubServer.ApiError(400, "Enter your name");
        }
        if (mobile.isEmpty() && email.isEmpty()) {
            throw new StubServer.ApiError(400, "Enter a mobile number or email address");
        }
        if (!mobile.isEmpty() && !mobile.matches("[0-9]{6,15}")) {
            throw new StubServer.ApiError(400, "Invalid mobile number");
        }
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new StubServer.ApiError(400, "Invalid email address");
        }
        if (userType < 1 || userType > 3) {
            throw new StubServer.ApiError(400, "Unknown user type");
        }
        JsonObject session = verifiedSession(body, mobile, email);
        String verified = session.get("contact").getAsString();
        if (settings().get("mobileVerificationRequired").getAsInt() == 1 && !mobile.isEmpty()
                && countryCode.equals(settings().get("countryISO").getAsString()) && !verified.equals(mobile)) {
            throw new StubServer.ApiError(400, "Verify your mobile number");
        }
        String fullMobile = mobile.isEmpty() ? null : countryCode + mobile;
        for (JsonElement element : server.store().getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if ((fullMobile != null && fullMobile.equals(StubServer.string(user, "mobile")))
                    || (!email.isEmpty() && email.equalsIgnoreCase(StubServer.string(user, "email")))) {
                throw new StubServer.ApiError(409, "An account with this mobile number or email already exists");
            }
        }
        session.addProperty("used", true);

        JsonArray users = server.store().getAsJsonArray("users");
        JsonObject user = new JsonObject();
        user.addProperty("id", nextId(users, "id", 1000));
        user.addProperty("type", userType);
        user.addProperty("name", name);
        if (fullMobile != null) {
            user.addProperty("mobile", fullMobile);
        }
        if (!email.isEmpty()) {
            user.addProperty("email", email);
        }
        if (!text(body, "imageUrl").isEmpty()) {
            user.addProperty("imageUrl", text(body, "imageUrl"));
        }
        user.addProperty("fingerprint", text(body, "fingerprint"));
        if (userType == 1) {
            user.addProperty("tutorId", nextId(users, "tutorId", 10));
        } else if (userType == 2) {
            JsonArray students = server.store().getAsJsonArray("students");
            int studentId = nextId(students, "studentId", 20);
            JsonObject student = new JsonObject();
            student.addProperty("studentId", studentId);
            student.addProperty("name", name);
            students.add(student);
            user.addProperty("studentId", studentId);
        } else {
            user.addProperty("parentId", nextId(users, "parentId", 30));
            user.add("children", new JsonArray());
        }
        users.add(user);
        return server.area(StartRoutes.class).login(user);
    }

    /**
     * The OTP session the sign-up names, when its OTP is the one sent to the mobile number or email
     * signed up with and was not used yet.
     */
    private JsonObject verifiedSession(JsonObject body, String mobile, String email) throws StubServer.ApiError {
        long sessionId = body.has("sessionId") ? body.get("sessionId").getAsLong() : -1;
        for (JsonElement element : server.store().getAsJsonArray("otpSessions")) {
            JsonObject session = element.getAsJsonObject();
            String contact = session.get("contact").getAsString();
            if (session.get("sessionId").getAsLong() == sessionId && !session.get("used").getAsBoolean()
                    && session.get("otp").getAsString().equals(text(body, "otpToken"))
                    && (contact.equals(mobile) || contact.equalsIgnoreCase(email))) {
                return session;
            }
        }
        throw new StubServer.ApiError(400, "Please verify with a new OTP");
    }

    private static int nextId(JsonArray items, String key, int floor) {
        int max = floor;
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            if (item.has(key)) {
                max = Math.max(max, item.get(key).getAsInt());
            }
        }
        return max + 1;
    }

    private JsonElement appointment(JsonObject body) throws StubServer.ApiError {
        requireOrganization(body);
        String name = text(body, "name");
        String contact = text(body, "contact");
        String date = text(body, "date");
        if (name.isEmpty() || contact.isEmpty()) {
            throw new StubServer.ApiError(400, "Enter your name");
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            format.setLenient(false);
            format.parse(date);
        } catch (ParseException e) {
            throw new StubServer.ApiError(400, "Select a date for the appointment");
        }
        JsonObject appointment = new JsonObject();
        appointment.addProperty("contact", contact);
        appointment.addProperty("name", name);
        appointment.addProperty("date", date);
        server.store().getAsJsonArray("appointments").add(appointment);
        return StubServer.message("Your appointment is booked");
    }
}
