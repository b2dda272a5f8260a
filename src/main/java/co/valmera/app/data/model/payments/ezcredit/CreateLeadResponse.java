package co.valmera.app.data.model.payments.ezcredit;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to an instalment (EzCredit lead) request: the partner's offer for the instalment,
 * its amount in equal monthly parts under one of the partner's schemes.
 */
public class CreateLeadResponse {
    @SerializedName("leadId")
    private String leadId;
    @SerializedName("partnerName")
    private String partnerName;
    @SerializedName("schemeName")
    private String schemeName;
    @SerializedName("amount")
    private double amount;
    @SerializedName("tenureMonths")
    private int tenureMonths;
    @SerializedName("monthlyAmount")
    private double monthlyAmount;

    public String getLeadId() {
        return leadId;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public String getSchemeName() {
        return schemeName;
    }

    public double getAmount() {
        return amount;
    }

    public int getTenureMonths() {
        return tenureMonths;
    }

    public double getMonthlyAmount() {
        return monthlyAmount;
    }
}
