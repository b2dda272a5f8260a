package co.valmera.stubs.server;

import com.google.gson.JsonObject;

/**
 * The EzCred EMI partner's stand-in: for an instalment's amount it offers a lead on the first of
 * the partner's schemes, the amount (with the scheme's yearly interest) in equal monthly parts. No
 * loan is ever made and nothing is paid.
 */
final class EzCredPartner {
    private EzCredPartner() {
    }

    static JsonObject offer(int leadNumber, double amount, JsonObject scheme) {
        int months = scheme.get("tenureMonths").getAsInt();
        double total = amount * (1 + scheme.get("interestRate").getAsDouble() / 100 * months / 12);
        JsonObject lead = new JsonObject();
        lead.addProperty("leadId", "EZ-" + leadNumber);
        lead.addProperty("partnerName", "EzCred");
        lead.addProperty("schemeName", scheme.get("name").getAsString());
        lead.addProperty("amount", amount);
        lead.addProperty("tenureMonths", months);
        lead.addProperty("monthlyAmount", Math.round(total / months * 100) / 100.0);
        return lead;
    }
}
