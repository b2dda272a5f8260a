package co.valmera.app.data.model.timetable;

import co.valmera.app.data.model.base.BatchBaseModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The batches a tutor can put a timetable event in.
 */
public class EventBatchesResponse {
    @SerializedName("data")
    private ArrayList<BatchBaseModel> data;

    public ArrayList<BatchBaseModel> getData() {
        return data != null ? data : new ArrayList<>();
    }
}
