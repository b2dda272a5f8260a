package co.valmera.app.data.model.login_signup_otp;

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
}
