/*
 * The constructor adds one Day named after the weekday that shares its selected flag, so a newly
 * built DayV2 has a 09:00 to 10:00 slot ready to edit. selected is transient, so Gson neither
 * writes nor reads it, and a parsed DayV2 has it false.
 */
package co.valmera.app.data.model.days;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A weekday (0 Sunday to 6 Saturday) with the timings of its classes.
 */
public class DayV2 implements Serializable {
    @SerializedName("day")
    private String dayString;
    @SerializedName("dayNumber")
    private int dayNumber;
    private transient boolean selected;
    @SerializedName("timings")
    private ArrayList<Day> timingList = new ArrayList<>();

    public DayV2(String dayString, int dayNumber, boolean selected) {
        this.dayString = dayString;
        this.dayNumber = dayNumber;
        this.selected = selected;
        timingList.add(new Day(dayString, selected));
    }

    public String getDayString() {
        return dayString;
    }

    public int getDayNumber() {
        return dayNumber;
    }

    public boolean isSelected() {
        return selected;
    }

    public ArrayList<Day> getTimingList() {
        return timingList;
    }
}
