// The stand-in server's fee, payment and coin endpoints (see StubServer): fee records and their
// instalments, what is due and paid, reminders, recorded and online payments, EMI schemes, and a
// user's coins. Totals and tax are worked out here from the records held, as the backend would.
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Requests are matched in route by method and path, in the order of its branches, and a call no
 * branch handles gives null. All state lives in the JsonObject the server's store returns after
 * seeding, and handlers change its arrays in place, so a payment or a new instalment shows in
 * every later answer. Visibility runs through canSee: record, visible and instalment keep only
 * what the user may see, so an unseen record or instalment answers 404 as if it were missing.
 * Amounts come from withTax, which adds the record's tax percentage only for tax type 3 and rounds
 * to two decimals, and sums are rounded again. Lists are paged ten at a time.
 */
class FeeRoutes implements StubServer.Routes {
    private static final int TUTOR = 1;
    private static final int STUDENT = 2;
    private static final int PARENT = 3;
    private static final int FEES_EXCLUDING_TAX = 3;
    private static final int PAGE_SIZE = 10;
    private static final Pattern STUDENT_FEES = Pattern.compile("fees/students/(\\d+)/(summary|transactions)");
    private static final Pattern RECORD_PAYMENT = Pattern.compile("fees/transactions/(\\d+)/payment");
    private static final Pattern RECEIPT = Pattern.compile("fees/receipts/(\\d+)");
    private static final Pattern FEE_RECORD = Pattern.compile("fees/records/(\\d+)(/instalments(/(\\d+))?)?");

    private final StubServer server;
    private final JsonObject data;

    FeeRoutes(StubServer server) {
        this.server = server;
        server.seed("seed-fees.json");
        this.data = server.store();
    }

    @Override
    public JsonElement route(StubServer.Call call) throws StubServer.ApiError {
        Matcher studentFees = STUDENT_FEES.matcher(call.path);
        Matcher recordPayment = RECORD_PAYMENT.matcher(call.path);
        Matcher feeRecord = FEE_RECORD.matcher(call.path);
        Matcher receipt = RECEIPT.matcher(call.path);
        if (call.is("GET", "fees/unpaid/summary")) {
            return unpaidSummary(call);
        } else if (call.is("GET", "fees/unpaid/transactions")) {
            return unpaidTransactions(call);
        } else if (call.is("GET", "fees/batches")) {
            return batches(requireTutor(call));
        } else if (call.is("POST", "fees/reminders")) {
            return sendReminder(requireTutor(call), call.body);
        } else if (call.method.equals("GET") && studentFees.matches()) {
            JsonObject user = call.user();
            int studentId = Integer.parseInt(studentFees.group(1));
            List<JsonObject> instalments = visible(user, studentId);
            return studentFees.group(2).equals("summary") ? studentSummary(instalments)
                    : studentTransactions(instalments, call.query.get("status"));
        } else if (call.method.equals("POST") && recordPayment.matches()) {
            return recordPayment(requireTutor(call), Integer.parseInt(recordPayment.group(1)), call.body);
        } else if (call.is("POST", "fees/payments")) {
            return onlinePayment(call.user(), call.body);
        } else if (feeRecord.matches()) {
            JsonObject tutor = requireTutor(call);
            JsonObject record = record(tutor, Integer.parseInt(feeRecord.group(1)));
            if (call.method.equals("GET") && feeRecord.group(2) == null) {
                return recordResponse(record);
            } else if (call.method.equals("POST") && feeRecord.group(2) != null && feeRecord.group(4) == null) {
                return addInstalment(record, call.body);
            } else if (call.method.equals("PUT") && feeRecord.group(4) != null) {
                return updateInstalment(record, Integer.parseInt(feeRecord.group(4)), call.body);
            }
        } else if (call.method.equals("GET") && receipt.matches()) {
            return receipt(Integer.parseInt(receipt.group(1)));
        } else if (call.is("POST", "fees/instalment")) {
            return lead(call.user(), call.body);
        } else if (call.is("GET", "fees/ezcredit/schemes")) {
            requireTutor(call);
            return StubServer.wrap("schemes", data.getAsJsonArray("ezCreditSchemes").deepCopy());
        } else if (call.is("GET", "credits/history")) {
            return creditHistory(call.user(), Integer.parseInt(call.query.getOrDefault("page", "1")));
        } else if (call.is("POST", "credits/redeem")) {
            return redeem(call.user(), call.body);
        } else if (call.is("GET", "credits/info")) {
            call.user();
            return data.getAsJsonObject("creditInfo").deepCopy();
        }
        return null;
    }

    /**
     * Now, as the app's dates are written.
     */
    private static String now() {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC).format(Instant.now());
    }

    private static JsonObject requireTutor(StubServer.Call call) throws StubServer.ApiError {
        JsonObject user = call.user();
        if (user.get("type").getAsInt() != TUTOR) {
            throw new StubServer.ApiError(403, "Only tutors can manage fees");
        }
        return user;
    }

    // Records and instalments

    /**
     * The students whose fees the user may see: a tutor's own students, a student's self, a
     * parent's children.
     */
    private boolean canSee(JsonObject user, JsonObject record) {
        int type = user.get("type").getAsInt();
        int studentId = record.get("studentId").getAsInt();
        if (type == TUTOR) {
            return user.has("tutorId") && record.get("tutorId").getAsInt() == user.get("tutorId").getAsInt();
        } else if (type == STUDENT) {
            return user.has("studentId") && user.get("studentId").getAsInt() == studentId;
        } else if (type == PARENT) {
            return user.has("children") && user.getAsJsonArray("children").contains(record.get("studentId"));
        }
        return false;
    }

    private JsonObject record(JsonObject user, int id) throws StubServer.ApiError {
        for (JsonElement element : data.getAsJsonArray("feeRecords")) {
            JsonObject record = element.getAsJsonObject();
            if (record.get("id").getAsInt() == id && canSee(user, record)) {
                return record;
            }
        }
        throw new StubServer.ApiError(404, "Fee record not found");
    }

    private JsonObject recordOf(JsonObject instalment) {
        for (JsonElement element : data.getAsJsonArray("feeRecords")) {
            if (element.getAsJsonObject().get("id").equals(instalment.get("feeRecordId"))) {
                return element.getAsJsonObject();
            }
        }
        throw new IllegalStateException("Instalment without a record");
    }

    private List<JsonObject> instalmentsOf(JsonObject record) {
        List<JsonObject> instalments = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("instalments")) {
            if (element.getAsJsonObject().get("feeRecordId").equals(record.get("id"))) {
                instalments.add(element.getAsJsonObject());
            }
        }
        return instalments;
    }

    /**
     * The instalments the user may see, of one student or (studentId -1) of all.
     */
    private List<JsonObject> visible(JsonObject user, int studentId) {
        List<JsonObject> instalments = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("instalments")) {
            JsonObject record = recordOf(element.getAsJsonObject());
            if (canSee(user, record) && (studentId == -1 || record.get("studentId").getAsInt() == studentId)) {
                instalments.add(element.getAsJsonObject());
            }
        }
        return instalments;
    }

    private JsonObject instalment(JsonObject user, int id) throws StubServer.ApiError {
        for (JsonObject instalment : visible(user, -1)) {
            if (instalment.get("id").getAsInt() == id) {
                return instalment;
            }
        }
        throw new StubServer.ApiError(404, "Instalment not found");
    }

    private static boolean isPaid(JsonObject instalment) {
        return instalment.get("isPaid").getAsInt() == 1;
    }

    private static boolean isActive(JsonObject instalment) {
        return instalment.get("isActive").getAsInt() == 1;
    }

    private static LocalDate dueDay(JsonObject instalment) {
        return Instant.parse(instalment.get("dueDate").getAsString()).atZone(ZoneOffset.UTC).toLocalDate();
    }

    /**
     * The amount with its tax: tax is added on top only when the fee excludes it.
     */
    private double withTax(JsonObject instalment) {
        JsonObject record = recordOf(instalment);
        double amount = instalment.get("discountedAmount").getAsDouble();
        if (record.get("taxType").getAsInt() == FEES_EXCLUDING_TAX) {
            amount += amount * record.get("taxValue").getAsDouble() / 100.0;
        }
        return Math.round(amount * 100) / 100.0;
    }

    private String studentName(int studentId) {
        for (JsonElement element : data.getAsJsonArray("students")) {
            if (element.getAsJsonObject().get("studentId").getAsInt() == studentId) {
                return element.getAsJsonObject().get("name").getAsString();
            }
        }
        return null;
    }

    private String tutorName(int tutorId) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.has("tutorId") && user.get("tutorId").getAsInt() == tutorId) {
                return user.get("name").getAsString();
            }
        }
        return null;
    }

    /**
     * An instalment as the fee screens list it (the app's FeeTransaction).
     */
    private JsonObject transaction(JsonObject instalment) {
        JsonObject record = recordOf(instalment);
        JsonObject transaction = new JsonObject();
        transaction.add("id", instalment.get("id"));
        transaction.add("userFeeId", record.get("id"));
        transaction.add("transactionName", record.get("name"));
        transaction.add("instalmentNumber", instalment.get("instalmentNumber"));
        JsonObject student = new JsonObject();
        student.add("id", record.get("studentId"));
        student.addProperty("name", studentName(record.get("studentId").getAsInt()));
        transaction.add("student", student);
        JsonObject tutor = new JsonObject();
        tutor.addProperty("name", tutorName(record.get("tutorId").getAsInt()));
        transaction.add("tutor", tutor);
        for (String key : new String[]{"dueDate", "discountedAmount", "remarks", "isActive", "isPaid", "paymentMode",
                "receiptDate"}) {
            transaction.add(key, instalment.has(key) ? instalment.get(key) : JsonNull.INSTANCE);
        }
        for (String key : new String[]{"taxType", "taxValue", "handlingFeePercentage", "handlingFeePayerType"}) {
            transaction.add(key, record.get(key));
        }
        transaction.addProperty("receiptUrl",
                isPaid(instalment) ? server.url() + "api/fees/receipts/" + instalment.get("id").getAsInt() : null);
        transaction.addProperty("ezEMIActive", record.get("ezEMIAvailable").getAsInt() == 1 && isActive(instalment) ? 1 : 0);
        return transaction;
    }

    /**
     * The EMI partner's offer for an instalment the user may see that can be paid by EMI (its
     * record's EMI on, active, unpaid); the request is kept.
     */
    private JsonObject lead(JsonObject user, JsonObject body) throws StubServer.ApiError {
        for (JsonElement element : data.getAsJsonArray("instalments")) {
            JsonObject instalment = element.getAsJsonObject();
            if (body.has("instalmentId") && instalment.get("id").equals(body.get("instalmentId")) && canSee(user, recordOf(instalment))) {
                if (recordOf(instalment).get("ezEMIAvailable").getAsInt() != 1 || !isActive(instalment) || isPaid(instalment)) {
                    throw new StubServer.ApiError(400, "This instalment can't be paid by EMI");
                }
                body.addProperty("userId", user.get("id").getAsInt());
                JsonArray requests = data.getAsJsonArray("instalmentRequests");
                requests.add(body);
                return EzCredPartner.offer(requests.size(), withTax(instalment), data.getAsJsonArray("ezCreditSchemes").get(0).getAsJsonObject());
            }
        }
        throw new StubServer.ApiError(404, "Instalment not found");
    }

    // What is due

    /**
     * The unpaid instalments the user may see, due within the dates given (yyyy-MM-dd, both
     * included), of the batches given, whose fee name (or, for a tutor, student name) holds the
     * search text.
     */
    private List<JsonObject> unpaid(JsonObject user, StubServer.Call call) {
        String start = call.query.get("startDate");
        String end = call.query.get("endDate");
        Set<Integer> batchIds = new HashSet<>();
        String batches = call.query.get("batchIds");
        if (batches != null && !batches.isEmpty()) {
            for (String id : batches.split(",")) {
                batchIds.add(Integer.parseInt(id.trim()));
            }
        }
        String search = call.query.get("search");
        List<JsonObject> unpaid = new ArrayList<>();
        for (JsonObject instalment : visible(user, -1)) {
            JsonObject record = recordOf(instalment);
            LocalDate due = dueDay(instalment);
            boolean inRange = (start == null || !due.isBefore(LocalDate.parse(start)))
                    && (end == null || !due.isAfter(LocalDate.parse(end)));
            boolean inBatch = batchIds.isEmpty() || batchIds.contains(record.get("batchId").getAsInt());
            boolean found = search == null || contains(record.get("name").getAsString(), search)
                    || (user.get("type").getAsInt() == TUTOR && contains(studentName(record.get("studentId").getAsInt()), search));
            if (!isPaid(instalment) && inRange && inBatch && found) {
                unpaid.add(instalment);
            }
        }
        unpaid.sort((a, b) -> a.get("dueDate").getAsString().compareTo(b.get("dueDate").getAsString()));
        return unpaid;
    }

    private static boolean contains(String text, String part) {
        return text != null && text.toLowerCase().contains(part.toLowerCase());
    }

    private JsonElement unpaidSummary(StubServer.Call call) throws StubServer.ApiError {
        double amount = 0;
        for (JsonObject instalment : unpaid(call.user(), call)) {
            if (isActive(instalment)) {
                amount += withTax(instalment);
            }
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("amount", Math.round(amount * 100) / 100.0);
        return StubServer.wrap("unpaidSummary", summary);
    }

    private JsonElement unpaidTransactions(StubServer.Call call) throws StubServer.ApiError {
        List<JsonObject> unpaid = unpaid(call.user(), call);
        int page = Integer.parseInt(call.query.getOrDefault("page", "1"));
        JsonArray transactions = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(unpaid.size(), page * PAGE_SIZE); i++) {
            transactions.add(transaction(unpaid.get(i)));
        }
        JsonObject response = StubServer.wrap("transactions", transactions);
        response.addProperty("hasMore", page * PAGE_SIZE < unpaid.size());
        return response;
    }

    private JsonElement batches(JsonObject tutor) {
        JsonArray batches = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("batches")) {
            JsonObject batch = element.getAsJsonObject();
            if (batch.get("ownerId").getAsInt() == tutor.get("tutorId").getAsInt()) {
                JsonObject item = new JsonObject();
                item.add("batchId", batch.get("batchId"));
                item.add("name", batch.get("name"));
                batches.add(item);
            }
        }
        return StubServer.wrap("batches", batches);
    }

    /**
     * Reminds the student (through their parent's number) of an active instalment not yet paid.
     */
    private JsonElement sendReminder(JsonObject tutor, JsonObject body) throws StubServer.ApiError {
        JsonObject instalment = instalment(tutor, body.get("transactionId").getAsInt());
        JsonObject record = recordOf(instalment);
        if (record.get("id").getAsInt() != body.get("userFeeId").getAsInt()) {
            throw new StubServer.ApiError(400, "The instalment is not of this fee record");
        } else if (!isActive(instalment) || isPaid(instalment)) {
            throw new StubServer.ApiError(409, "Reminders go only for active instalments not yet paid");
        }
        JsonObject reminder = new JsonObject();
        reminder.add("transactionId", instalment.get("id"));
        reminder.add("studentId", record.get("studentId"));
        reminder.add("senderId", body.get("senderId"));
        reminder.addProperty("text", "Reminder: " + record.get("name").getAsString() + ", instalment "
                + instalment.get("instalmentNumber").getAsInt() + " of " + withTax(instalment) + " is due.");
        data.getAsJsonArray("feeReminders").add(reminder);
        return StubServer.message("Reminder sent");
    }

    // One student's payments

    private JsonElement studentSummary(List<JsonObject> instalments) {
        double paid = 0;
        double unpaid = 0;
        for (JsonObject instalment : instalments) {
            if (isPaid(instalment)) {
                paid += withTax(instalment);
            } else if (isActive(instalment)) {
                unpaid += withTax(instalment);
            }
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("totalPaid", Math.round(paid * 100) / 100.0);
        summary.addProperty("totalUnpaid", Math.round(unpaid * 100) / 100.0);
        return summary;
    }

    /**
     * status UNPAID: due before today and not paid; UPCOMING: due from today on, not paid; PAID;
     * none: all.
     */
    private JsonElement studentTransactions(List<JsonObject> instalments, String status) {
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        JsonArray transactions = new JsonArray();
        for (JsonObject instalment : instalments) {
            boolean matches = status == null
                    || (status.equals("PAID") && isPaid(instalment))
                    || (status.equals("UNPAID") && !isPaid(instalment) && dueDay(instalment).isBefore(today))
                    || (status.equals("UPCOMING") && !isPaid(instalment) && !dueDay(instalment).isBefore(today));
            if (matches) {
                transactions.add(transaction(instalment));
            }
        }
        JsonObject response = StubServer.wrap("transactions", transactions);
        response.addProperty("hasMore", false);
        return response;
    }

    // Payments

    private void markPaid(JsonObject instalment, String mode, String receiptDate, JsonElement remarks) {
        instalment.addProperty("isPaid", 1);
        instalment.addProperty("paymentMode", mode);
        instalment.addProperty("receiptDate", receiptDate);
        if (remarks != null && !remarks.isJsonNull() && !remarks.getAsString().isEmpty()) {
            instalment.add("remarks", remarks);
        }
    }

    /**
     * A paid instalment's receipt. Its address is its key, as a shared link's would be.
     */
    private JsonElement receipt(int instalmentId) throws StubServer.ApiError {
        for (JsonElement element : data.getAsJsonArray("instalments")) {
            JsonObject instalment = element.getAsJsonObject();
            if (instalment.get("id").getAsInt() == instalmentId && isPaid(instalment)) {
                JsonObject receipt = transaction(instalment);
                receipt.addProperty("amountPaid", withTax(instalment));
                return receipt;
            }
        }
        throw new StubServer.ApiError(404, "No receipt for this instalment");
    }

    private JsonElement recordPayment(JsonObject tutor, int instalmentId, JsonObject body) throws StubServer.ApiError {
        JsonObject instalment = instalment(tutor, instalmentId);
        String mode = StubServer.string(body, "paymentMode");
        if (mode == null || mode.isEmpty()) {
            throw new StubServer.ApiError(400, "A payment mode is required");
        } else if (!isActive(instalment)) {
            throw new StubServer.ApiError(409, "Make the instalment active first");
        } else if (isPaid(instalment)) {
            throw new StubServer.ApiError(409, "This instalment is already paid");
        }
        String receiptDate = StubServer.string(body, "receiptDate");
        markPaid(instalment, mode, receiptDate != null ? receiptDate : now(), body.get("remarks"));
        return StubServer.message("Payment recorded");
    }

    /**
     * A payment made through the gateway: the amount (paise, handling fee apart) must be what the
     * instalments come to with tax, and a gateway payment id is used once only.
     */
    private JsonElement onlinePayment(JsonObject user, JsonObject body) throws StubServer.ApiError {
        String paymentId = StubServer.string(body, "razorpayPaymentId");
        if (paymentId == null || paymentId.isEmpty()) {
            throw new StubServer.ApiError(400, "A gateway payment id is required");
        }
        for (JsonElement element : data.getAsJsonArray("feePayments")) {
            if (paymentId.equals(StubServer.string(element.getAsJsonObject(), "razorpayPaymentId"))) {
                throw new StubServer.ApiError(409, "This payment is already recorded");
            }
        }
        List<JsonObject> instalments = new ArrayList<>();
        double due = 0;
        for (JsonElement id : body.getAsJsonArray("transactionIds")) {
            JsonObject instalment = instalment(user, id.getAsInt());
            if (isPaid(instalment) || !isActive(instalment)
                    || recordOf(instalment).get("studentId").getAsInt() != body.get("studentId").getAsInt()) {
                throw new StubServer.ApiError(409, "Instalment " + id.getAsInt() + " can't be paid");
            }
            instalments.add(instalment);
            due += withTax(instalment);
        }
        if (instalments.isEmpty() || body.get("amount").getAsLong() != Math.round(due * 100)) {
            throw new StubServer.ApiError(400, "The amount paid is not what is due");
        }
        for (JsonObject instalment : instalments) {
            markPaid(instalment, "Online", now(), null);
        }
        data.getAsJsonArray("feePayments").add(body.deepCopy());
        return StubServer.message("Payment recorded");
    }

    // Editing a record's instalments

    private JsonElement recordResponse(JsonObject record) {
        JsonObject feeRecord = new JsonObject();
        for (String key : new String[]{"id", "name", "dateOfJoining", "taxType", "taxValue", "ezEMIAvailable"}) {
            feeRecord.add(key, record.get(key));
        }
        feeRecord.addProperty("studentName", studentName(record.get("studentId").getAsInt()));
        JsonArray instalments = new JsonArray();
        for (JsonObject instalment : instalmentsOf(record)) {
            instalments.add(instalment.deepCopy());
        }
        feeRecord.add("instalments", instalments);
        return StubServer.wrap("feeRecord", feeRecord);
    }

    private void applyInstalment(JsonObject record, JsonObject instalment, JsonObject body) throws StubServer.ApiError {
        if (!body.has("discountedAmount") || body.get("discountedAmount").getAsDouble() <= 0) {
            throw new StubServer.ApiError(400, "The amount must be more than 0");
        }
        String dueDate = StubServer.string(body, "dueDate");
        if (dueDate == null || Instant.parse(dueDate).isBefore(Instant.parse(record.get("dateOfJoining").getAsString()))) {
            throw new StubServer.ApiError(400, "The due date can't be before the date of joining");
        }
        instalment.add("discountedAmount", body.get("discountedAmount"));
        instalment.addProperty("dueDate", dueDate);
        instalment.add("remarks", body.has("remarks") ? body.get("remarks") : JsonNull.INSTANCE);
        instalment.addProperty("isActive", body.has("isActive") ? body.get("isActive").getAsInt() : 1);
    }

    private JsonElement addInstalment(JsonObject record, JsonObject body) throws StubServer.ApiError {
        int nextId = 801;
        for (JsonElement element : data.getAsJsonArray("instalments")) {
            nextId = Math.max(nextId, element.getAsJsonObject().get("id").getAsInt() + 1);
        }
        JsonObject instalment = new JsonObject();
        instalment.addProperty("id", nextId);
        instalment.add("feeRecordId", record.get("id"));
        instalment.addProperty("instalmentNumber", instalmentsOf(record).size() + 1);
        instalment.addProperty("isPaid", 0);
        applyInstalment(record, instalment, body);
        data.getAsJsonArray("instalments").add(instalment);
        return recordResponse(record);
    }

    private JsonElement updateInstalment(JsonObject record, int instalmentId, JsonObject body) throws StubServer.ApiError {
        for (JsonObject instalment : instalmentsOf(record)) {
            if (instalment.get("id").getAsInt() == instalmentId) {
                if (isPaid(instalment)) {
                    throw new StubServer.ApiError(409, "A paid instalment can't be changed");
                }
                applyInstalment(record, instalment, body);
                return recordResponse(record);
            }
        }
        throw new StubServer.ApiError(404, "Instalment not found");
    }

    // Coins

    private List<JsonObject> creditsOf(JsonObject user) {
        List<JsonObject> credits = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("credits")) {
            if (element.getAsJsonObject().get("userId").equals(user.get("id"))) {
                credits.add(element.getAsJsonObject());
            }
        }
        credits.sort((a, b) -> b.get("createdAt").getAsString().compareTo(a.get("createdAt").getAsString()));
        return credits;
    }

    private static int balance(List<JsonObject> credits) {
        int balance = 0;
        for (JsonObject credit : credits) {
            balance += credit.get("amount").getAsInt();
        }
        return balance;
    }

    /**
     * The newest entries first, a page at a time, with the balance and the redeem settings.
     */
    private JsonElement creditHistory(JsonObject user, int page) {
        List<JsonObject> credits = creditsOf(user);
        JsonArray history = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(credits.size(), page * PAGE_SIZE); i++) {
            JsonObject entry = credits.get(i).deepCopy();
            entry.remove("userId");
            history.add(entry);
        }
        JsonObject settings = data.getAsJsonObject("creditSettings");
        JsonObject response = new JsonObject();
        response.addProperty("credits", String.valueOf(balance(credits)));
        response.add("history", history);
        response.addProperty("hasMore", page * PAGE_SIZE < credits.size());
        response.add("creditsEnabled", settings.get("enabled"));
        response.add("minRedeemCoins", settings.get("minRedeemCoins"));
        response.add("redeemMessage", settings.get("redeemMessage"));
        return response;
    }

    private JsonElement redeem(JsonObject user, JsonObject body) throws StubServer.ApiError {
        JsonObject settings = data.getAsJsonObject("creditSettings");
        int coins = body.get("credits").getAsInt();
        int balance = balance(creditsOf(user));
        if (settings.get("enabled").getAsInt() != 1) {
            throw new StubServer.ApiError(403, "Coins can't be redeemed");
        } else if (coins < settings.get("minRedeemCoins").getAsInt() || coins > balance) {
            throw new StubServer.ApiError(400, "Redeem between " + settings.get("minRedeemCoins").getAsInt()
                    + " and " + balance + " coins");
        }
        JsonObject entry = new JsonObject();
        entry.add("userId", user.get("id"));
        entry.addProperty("amount", -coins);
        entry.addProperty("type", "debit");
        entry.addProperty("action", "Redeemed for SMS");
        entry.addProperty("createdAt", now());
        data.getAsJsonArray("credits").add(entry);
        int sms = coins * settings.get("smsPerCoin").getAsInt();
        JsonObject smsCredit = new JsonObject();
        smsCredit.add("userId", user.get("id"));
        smsCredit.addProperty("sms", sms);
        data.getAsJsonArray("smsCredits").add(smsCredit);
        JsonObject response = new JsonObject();
        response.addProperty("creditSpent", coins);
        response.addProperty("smsAmount", sms);
        return response;
    }
}
