package co.valmera.app.data.model.timetable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A page of a day's timetable, and whether more pages follow.
 */
public class TimetableResponse {
    @SerializedName("data")
    private ArrayList<TimetableEvent> data;
    @SerializedName("hasMore")
    private boolean hasMore;

    public ArrayList<TimetableEvent> getData() {
        return data != null ? data : new ArrayList<>();
    }

    public boolean hasMore() {
        return hasMore;
    }
}
