package co.valmera.app.data.model.bundlerecommendation;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A coupon applied to the courses of an order: its redemption, or the errors that refused it.
 */
public class CouponApplyResponse {
    @SerializedName("data")
    private Data data;
    @SerializedName("errors")
    private List<Error> errors;

    public Data getData() {
        return data;
    }

    public List<Error> getErrors() {
        return errors;
    }

    public static class Data {
        @SerializedName("redemptionId")
        private String redemptionId;
        /** The order's price less the coupon, in paise. */
        @SerializedName("amount")
        private Long amount;

        public String getRedemptionId() {
            return redemptionId;
        }

        public Long getAmount() {
            return amount;
        }
    }

    public static class Error {
        @SerializedName("message")
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
