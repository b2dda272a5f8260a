package co.valmera.app.data.model.batch.list;

import com.google.gson.annotations.SerializedName;

import co.valmera.app.data.model.base.BaseResponseModel;

/**
 * A batch as the server gives it to its students and their parents.
 */
public class StudentBatchResponse extends BaseResponseModel {
    @SerializedName("data")
    private BatchList data;

    public BatchList getData() {
        return data;
    }
}
