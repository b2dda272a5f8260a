package co.valmera.app.data.model.signups;

import com.google.gson.annotations.SerializedName;

/**
 * The user's country, as stored when they signed in.
 */
public class CountryResponseModel {
    @SerializedName("data")
    private CountryResponse data;

    public CountryResponse getData() {
        return data;
    }
}
