/*
 * Reads the tutor part of a login reply through Gson: the tutor's id, the premium plan fields, the
 * organisation details and the user record.
 */
package co.valmera.app.data.model.login_signup_otp;

import com.google.gson.JsonObject;
import co.valmera.app.data.model.base.UserBaseModel;
import com.google.gson.annotations.SerializedName;

public class TutorLoginDetails {
    @SerializedName("tutorId")
    private int tutorId;
    @SerializedName("premiumExpiry")
    private String premiumExpiry;
    /**
     * This is a primitive int, so with the key absent it reads 0, the same as a sent 0.
     */
    @SerializedName("premiumStatus")
    private int premiumStatus;
    @SerializedName("premiumType")
    private String premiumType;
    /**
     * Kept as a raw JsonObject, so Gson takes whatever shape the key holds and callers must pick
     * its members by name.
     */
    @SerializedName("upgradeToPro")
    private JsonObject upgradeToProModel;
    @SerializedName("organizationDetails")
    private OrganizationDetails organizationDetails;

    public int getTutorId() {
        return tutorId;
    }

    public String getPremiumExpiry() {
        return premiumExpiry;
    }

    public int getPremiumStatus() {
        return premiumStatus;
    }

    public String getPremiumType() {
        return premiumType;
    }

    public JsonObject getUpgradeToProModel() {
        return upgradeToProModel;
    }

    public OrganizationDetails getOrganizationDetails() {
        return organizationDetails;
    }

    @SerializedName("user")
    private UserBaseModel user;

    public UserBaseModel getUser() {
        return user;
    }
}
