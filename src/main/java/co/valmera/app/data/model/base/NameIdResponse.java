package co.valmera.app.data.model.base;

import com.google.gson.annotations.SerializedName;

/**
 * One named item, such as a tag just created.
 */
public class NameIdResponse extends BaseResponseModel {
    @SerializedName("data")
    private NameId data;

    public NameId getData() {
        return data;
    }
}
