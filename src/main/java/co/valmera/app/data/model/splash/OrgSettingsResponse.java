package co.valmera.app.data.model.splash;

import com.google.gson.annotations.SerializedName;

/**
 * The organisation's settings for this device, kept in the preferences.
 */
public class OrgSettingsResponse {
    @SerializedName("data")
    private OrgSettings data;

    public OrgSettings getData() {
        return data;
    }

    public static class OrgSettings {
        @SerializedName("countryCode")
        private String countryCode;
        @SerializedName("defaultLanguage")
        private String defaultLanguage;

        public String getCountryCode() {
            return countryCode;
        }

        public String getDefaultLanguage() {
            return defaultLanguage;
        }
    }
}
