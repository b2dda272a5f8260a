package co.valmera.app.data.model.base;

import com.google.gson.annotations.SerializedName;

/**
 * Whether a batch code is still free.
 */
public class BatchCodeResponse extends BaseResponseModel {
    @SerializedName("available")
    private boolean available;

    public boolean isAvailable() {
        return available;
    }
}
