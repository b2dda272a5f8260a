/*
 * Reads fee settings from the reply's "data" object. The tax is a float that stays 0 when absent.
 */
package co.valmera.app.data.model.payments.settings;

import com.google.gson.annotations.SerializedName;

public class FeeSettingsModel {
    @SerializedName("data")
    private FeeSettings feeSettings;

    public FeeSettings getFeeSettings() {
        return feeSettings;
    }

    public static class FeeSettings {
        @SerializedName("tax")
        private float tax;

        public float getTax() {
            return tax;
        }
    }
}
