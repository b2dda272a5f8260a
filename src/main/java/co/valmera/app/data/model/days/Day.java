/*
 * Gson stores the times under the keys start and end. A new Day runs from 09:00:00 to 10:00:00
 * until the setters change it. The static helpers read fixed character positions from an HH:mm:ss
 * string.
 */
package co.valmera.app.data.model.days;

import com.google.gson.annotations.SerializedName;

/**
 * A weekday with the class's start and end times on it (HH:mm:ss).
 */
public class Day implements java.io.Serializable {
    @SerializedName("dayText")
    private String dayText;
    @SerializedName("selected")
    private boolean selected;
    @SerializedName("start")
    private String dayStartTime = "09:00:00";
    @SerializedName("end")
    private String dayEndTime = "10:00:00";

    public Day() {
    }

    public Day(String dayText, boolean selected) {
        this.dayText = dayText;
        this.selected = selected;
    }

    /**
     * Parses characters 0 and 1, so "09:30:00" gives 9. A string shorter than two characters
     * throws StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
     */
    public static int getHour(String time) {
        return Integer.parseInt(time.substring(0, 2));
    }

    /**
     * Parses characters 3 and 4, so "09:30:00" gives 30.
     */
    public static int getMinute(String time) {
        return Integer.parseInt(time.substring(3, 5));
    }

    public String getDayText() {
        return dayText;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getDayStartTime() {
        return dayStartTime;
    }

    public void setDayStartTime(String dayStartTime) {
        this.dayStartTime = dayStartTime;
    }

    public String getDayEndTime() {
        return dayEndTime;
    }

    public void setDayEndTime(String dayEndTime) {
        this.dayEndTime = dayEndTime;
    }
}
