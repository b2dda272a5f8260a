package co.valmera.app.data.model.signups;

import com.google.gson.annotations.SerializedName;

/**
 * A country the app serves: its name, ISO code and calling code.
 */
public class CountryResponse {
    @SerializedName("countryname")
    private String countryname;
    @SerializedName("countryISO")
    private String countryISO;
    @SerializedName("countryCode")
    private String countryCode;

    public String getCountryname() {
        return countryname;
    }

    public void setCountryname(String countryname) {
        this.countryname = countryname;
    }

    public String getCountryISO() {
        return countryISO;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
