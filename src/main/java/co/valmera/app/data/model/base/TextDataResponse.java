package co.valmera.app.data.model.base;

import com.google.gson.annotations.SerializedName;

/**
 * A server answer whose data is one text (a batch's home tab id, a survey hash).
 */
public class TextDataResponse {
    @SerializedName("data")
    private String data;

    public String getData() {
        return data;
    }
}
