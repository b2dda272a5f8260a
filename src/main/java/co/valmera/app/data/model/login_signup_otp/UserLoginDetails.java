/*
 * Gives the common part of a login reply as Gson fills it: the access and refresh tokens with
 * their expiry, the user record, the user's contact settings, organisation details, a declaration
 * to accept and an unread count. Each field comes from the JSON key on its annotation. The class
 * only hands the values back out and has no setters.
 */
package co.valmera.app.data.model.login_signup_otp;

import co.valmera.app.data.model.base.UserBaseModel;
import com.google.gson.annotations.SerializedName;

public class UserLoginDetails {
    @SerializedName("token")
    private String token;
    @SerializedName("refreshToken")
    private String refreshToken;
    /**
     * Read as a long. With the key absent it stays 0, so callers cannot tell a missing expiry from
     * zero.
     */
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

    /**
     * Each setting is a plain int taken as sent. With a key missing, Gson leaves it at 0.
     */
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

    /**
     * Null when the reply has no permissionAcceptance key, so callers must check before showing
     * it.
     */
    @SerializedName("permissionAcceptance")
    private PermissionAcceptance permissionAcceptance;
    @SerializedName("notificationCount")
    private int notificationCount;

    /**
     * A declaration the user must accept before using the app, when the organisation has one.
     */
    public PermissionAcceptance getPermissionAcceptance() {
        return permissionAcceptance;
    }

    public int getNotificationCount() {
        return notificationCount;
    }

    public static class PermissionAcceptance {
        @SerializedName("title")
        private String title;
        @SerializedName("message")
        private String message;
        @SerializedName("buttonText")
        private String buttonText;
        /**
         * The field and its getter share the name isForced. Gson finds the key through the
         * annotation, not the getter.
         */
        @SerializedName("isForced")
        private boolean isForced;

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getButtonText() {
            return buttonText;
        }

        public boolean isForced() {
            return isForced;
        }
    }
}
