/*
 * Gson fills OrgSettings under "data". It builds the nested class through its implicit no-arg
 * constructor, so a key missing from the JSON keeps the field's initializer value. The flags are
 * ints, where 1 means on, rather than booleans. Every field has a setter, so the stored copy can
 * be changed after parsing.
 */
package co.valmera.app.data.model.splash;

import com.google.gson.annotations.SerializedName;

/**
 * The organisation's settings for this device, kept in the preferences: how its users log in
 * (mobile 0 or email 1), the flags of the login screens, the OTP's help texts and retry limit,
 * and the country and language the app starts in.
 */
public class OrgSettingsResponse {
    @SerializedName("data")
    private OrgSettings data;

    public OrgSettings getData() {
        return data;
    }

    /**
     * Lets a caller replace the whole settings object, for example with one read back from the
     * preferences.
     */
    public void setData(OrgSettings data) {
        this.data = data;
    }

    public static class OrgSettings {
        @SerializedName("toShowAlternateOption")
        private int toShowAlternateOption = 0;
        @SerializedName("guestLoginEnabled")
        private int guestLoginEnabled = 0;
        @SerializedName("loginType")
        private int loginType = 0;
        @SerializedName("deviceCountry")
        private String deviceCountry = null;
        /**
         * The JSON key is "isManualOTP" but the field is manualOTP; it defaults to 1, unlike most
         * of the other flags.
         */
        @SerializedName("isManualOTP")
        private int manualOTP = 1;
        @SerializedName("parentLoginAvailable")
        private int parentLoginAvailable = 1;
        @SerializedName("retryViaCallEnabled")
        private int retryViaCallEnabled = 0;
        @SerializedName("mobileVerificationRequired")
        private int mobileVerificationRequired = 0;
        /**
         * These two defaults apply only when the keys are absent; countryISO holds digits without
         * a plus sign here.
         */
        @SerializedName("countryISO")
        private String countryISO = "91";
        @SerializedName("countryCode")
        private String countryCode = "IN";
        /**
         * A language code, "en" when the server sends none.
         */
        @SerializedName("defaultLanguage")
        private String defaultLanguage = "en";
        /**
         * Null means no pattern was given, so check it before compiling it with
         * java.util.regex.Pattern.
         */
        @SerializedName("mobileRegex")
        private String mobileRegex = null;
        @SerializedName("isTruecallerEnabled")
        private int truecallerEnabled = 0;
        /**
         * Defaults to 3 when the key is absent.
         */
        @SerializedName("retryOtpCount")
        private int retryOtpCount = 3;
        /**
         * The OTP texts default to null, so a screen needs its own fallback text.
         */
        @SerializedName("otpDescriptionForMobile")
        private String otpDescriptionForMobile = null;
        @SerializedName("otpDescriptionForEmail")
        private String otpDescriptionForEmail = null;
        @SerializedName("otpHeading")
        private String otpHeading = null;
        /** The countries its users sign up from, sorted by name. */
        @SerializedName("countryResponse")
        private java.util.ArrayList<co.valmera.app.data.model.signups.CountryResponse> countryResponse;

        /**
         * Unlike the other fields this list has no initializer, so it returns null when the key is
         * absent.
         */
        public java.util.ArrayList<co.valmera.app.data.model.signups.CountryResponse> getCountryResponse() {
            return countryResponse;
        }

        public int getToShowAlternateOption() {
            return toShowAlternateOption;
        }

        public void setToShowAlternateOption(int toShowAlternateOption) {
            this.toShowAlternateOption = toShowAlternateOption;
        }

        public int getGuestLoginEnabled() {
            return guestLoginEnabled;
        }

        public void setGuestLoginEnabled(int guestLoginEnabled) {
            this.guestLoginEnabled = guestLoginEnabled;
        }

        public int getLoginType() {
            return loginType;
        }

        public void setLoginType(int loginType) {
            this.loginType = loginType;
        }

        public String getDeviceCountry() {
            return deviceCountry;
        }

        public void setDeviceCountry(String deviceCountry) {
            this.deviceCountry = deviceCountry;
        }

        /**
         * Despite the "is" prefix this returns an int, so test it against 1.
         */
        public int isManualOTP() {
            return manualOTP;
        }

        public void setManualOTP(int manualOTP) {
            this.manualOTP = manualOTP;
        }

        public int getParentLoginAvailable() {
            return parentLoginAvailable;
        }

        public void setParentLoginAvailable(int parentLoginAvailable) {
            this.parentLoginAvailable = parentLoginAvailable;
        }

        public int getRetryViaCallEnabled() {
            return retryViaCallEnabled;
        }

        public void setRetryViaCallEnabled(int retryViaCallEnabled) {
            this.retryViaCallEnabled = retryViaCallEnabled;
        }

        public int getMobileVerificationRequired() {
            return mobileVerificationRequired;
        }

        public void setMobileVerificationRequired(int mobileVerificationRequired) {
            this.mobileVerificationRequired = mobileVerificationRequired;
        }

        public String getCountryISO() {
            return countryISO;
        }

        public void setCountryISO(String countryISO) {
            this.countryISO = countryISO;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public String getDefaultLanguage() {
            return defaultLanguage;
        }

        public void setDefaultLanguage(String defaultLanguage) {
            this.defaultLanguage = defaultLanguage;
        }

        public String getMobileRegex() {
            return mobileRegex;
        }

        public void setMobileRegex(String mobileRegex) {
            this.mobileRegex = mobileRegex;
        }

        /**
         * Returns the int flag, with 0 when absent, not a boolean.
         */
        public int isTruecallerEnabled() {
            return truecallerEnabled;
        }

        public void setTruecallerEnabled(int truecallerEnabled) {
            this.truecallerEnabled = truecallerEnabled;
        }

        public int getRetryOtpCount() {
            return retryOtpCount;
        }

        public void setRetryOtpCount(int retryOtpCount) {
            this.retryOtpCount = retryOtpCount;
        }

        public String getOtpDescriptionForMobile() {
            return otpDescriptionForMobile;
        }

        public void setOtpDescriptionForMobile(String otpDescriptionForMobile) {
            this.otpDescriptionForMobile = otpDescriptionForMobile;
        }

        public String getOtpDescriptionForEmail() {
            return otpDescriptionForEmail;
        }

        public void setOtpDescriptionForEmail(String otpDescriptionForEmail) {
            this.otpDescriptionForEmail = otpDescriptionForEmail;
        }

        public String getOtpHeading() {
            return otpHeading;
        }

        public void setOtpHeading(String otpHeading) {
            this.otpHeading = otpHeading;
        }

        /**
         * This and the next two is* methods return the same fields as the matching get* methods.
         */
        public int isParentLoginAvailable() {
            return parentLoginAvailable;
        }

        public int isRetryViaCallEnabled() {
            return retryViaCallEnabled;
        }

        public int isMobileVerificationRequired() {
            return mobileVerificationRequired;
        }
    }
}
