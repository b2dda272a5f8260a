/*
 * Holds what a guest login returns: the guest's id, the organisation's details and the guest as a
 * user. Each getter returns its field as read, null or 0 when absent.
 */
package co.valmera.app.data.model.login_signup_otp;

import co.valmera.app.data.model.base.UserBaseModel;
import com.google.gson.annotations.SerializedName;

public class GuestLoginDetails {
    @SerializedName("guestId")
    private int guestId;
    @SerializedName("organizationDetails")
    private OrganizationDetails organizationDetails;

    public int getGuestId() {
        return guestId;
    }

    public OrganizationDetails getOrganizationDetails() {
        return organizationDetails;
    }

    /**
     * Declared after the getters; field order does not change how Gson maps keys.
     */
    @SerializedName("user")
    private UserBaseModel user;

    public UserBaseModel getUser() {
        return user;
    }
}
