/*
 * Gson maps the data object to OrgDetailsData, whose one field holds the organisation's details.
 */
package co.valmera.app.data.model.login_signup_otp;

import com.google.gson.annotations.SerializedName;

public class OrgDetailsResponse {
    /**
     * The JSON key is data while the field is orgDetailsData, so this annotation links them.
     */
    @SerializedName("data")
    private OrgDetailsData orgDetailsData;

    public OrgDetailsData getOrgDetailsData() {
        return orgDetailsData;
    }

    public static class OrgDetailsData {
        @SerializedName("organizationDetails")
        private OrganizationDetails organizationDetails;

        public OrganizationDetails getOrganizationDetails() {
            return organizationDetails;
        }
    }
}
