package co.valmera.app.data.model.login_signup_otp;

import co.valmera.app.data.model.base.UserBaseModel;
import com.google.gson.annotations.SerializedName;

public class UserLoginDetails {
    @SerializedName("token")
    private String token;
    @SerializedName("refreshToken")
    private String refreshToken;
    @SerializedName("tokenExpiryTime")
    private long tokenExpiryTime;
    @SerializedName("user")
    private UserBaseModel user;
    @SerializedName("userCreatedDate")
    private String userCreatedDate;
    @SerializedName("userSettings")
    private UserSettings userSettings;
    @SerializedName("organizationDetails")
    private OrganizationDetails organizationDetails;

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getTokenExpiryTime() {
        return tokenExpiryTime;
    }

    public UserBaseModel getUser() {
        return user;
    }

    public String getUserCreatedDate() {
        return userCreatedDate;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public OrganizationDetails getOrganizationDetails() {
        return organizationDetails;
    }

    public static class UserSettings {
        @SerializedName("sms")
        private int sms;
        @SerializedName("emails")
        private int emails;
        @SerializedName("notifications")
        private int notifications;

        public int getSms() {
            return sms;
        }

        public int getEmails() {
            return emails;
        }

        public int getNotifications() {
            return notifications;
        }
    }
}
