package co.valmera.app.data.model.bundlerecommendation;

import com.google.gson.annotations.SerializedName;

/**
 * The order the server made, as it answers its creation.
 */
public class CartResponse {
    @SerializedName("data")
    private DataCart data;

    public DataCart getData() {
        return data;
    }
}
