package co.valmera.app.data.model.peerchallenge;

import com.google.gson.annotations.SerializedName;

/**
 * The batch test a peer-challenge page asks to attempt.
 */
public class BatchDetailModel {
    @SerializedName("batchTestId")
    private int batchTestId;

    public int getBatchTestId() {
        return batchTestId;
    }
}
