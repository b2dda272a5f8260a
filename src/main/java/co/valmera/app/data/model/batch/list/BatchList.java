package co.valmera.app.data.model.batch.list;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.batch.overview.Timing;

/**
 * A batch as its lists and its screen show it: the batch with its class timings, whether it is an
 * online (course) batch, and whether its students get its videos.
 */
public class BatchList extends BatchBaseModel {
    @SerializedName("timings")
    private ArrayList<Timing> timings = new ArrayList<>();
    @SerializedName("isOnline")
    private boolean isOnline;
    @SerializedName("videoAccess")
    private boolean videoAccess;

    public ArrayList<Timing> getTimings() {
        return timings;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public boolean getVideoAccess() {
        return videoAccess;
    }
}
