package co.valmera.app.data.model.base;

import com.google.gson.annotations.SerializedName;

/**
 * One batch, as the server answers for it, with its classes' timings.
 */
public class BatchResponse extends BaseResponseModel {
    @SerializedName("data")
    private co.valmera.app.data.model.batch.list.BatchList data;

    public co.valmera.app.data.model.batch.list.BatchList getData() {
        return data;
    }
}
