package co.valmera.app.data.model.base;

import com.google.gson.annotations.SerializedName;

/**
 * One batch, as the server answers for it.
 */
public class BatchResponse extends BaseResponseModel {
    @SerializedName("data")
    private BatchBaseModel data;

    public BatchBaseModel getData() {
        return data;
    }
}
