/*
 * Gson puts the balance and pricing under "data" in the common envelope. With perSmsCost 25, 100
 * SMS come to 2500 hundredths, that is 25.00, and a tax of 18 adds 4.50, for 29.50.
 */
package co.valmera.app.data.model.sms;

import com.google.gson.annotations.SerializedName;

import co.valmera.app.data.model.base.BaseResponseModel;

/**
 * A tutor's SMS balance and the price of more: perSmsCost is in hundredths of the currency unit,
 * tax a percentage.
 */
public class SmsDetailsModel extends BaseResponseModel {
    @SerializedName("data")
    private SmsDetailsData data;

    public SmsDetailsData getData() {
        return data;
    }

    public static class SmsDetailsData {
        @SerializedName("smsLeft")
        private int smsLeft;
        @SerializedName("minimumSMS")
        private int minimumSMS;
        @SerializedName("perSmsCost")
        private int perSmsCost;
        /**
         * A boxed Float is null when the key is absent, so unboxing it without a check throws
         * NullPointerException; the int fields fall back to 0 instead.
         */
        @SerializedName("tax")
        private Float tax;
        @SerializedName("text")
        private String text;

        public int getSmsLeft() {
            return smsLeft;
        }

        public int getMinimumSMS() {
            return minimumSMS;
        }

        public int getPerSmsCost() {
            return perSmsCost;
        }

        public Float getTax() {
            return tax;
        }

        public String getText() {
            return text;
        }
    }
}
