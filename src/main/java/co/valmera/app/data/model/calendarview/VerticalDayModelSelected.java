/*
 * Holds a day entry built in app code. All three strings are final and set once by the
 * constructor, so showing another date means building a new day rather than changing this one.
 */
package co.valmera.app.data.model.calendarview;

/**
 * A day of the timetable's date strip (date yyyy-MM-dd).
 */
public class VerticalDayModelSelected {
    private final String date;
    private final String dayOfWeek;
    private final String dayOfMonth;

    public VerticalDayModelSelected(String date, String dayOfWeek, String dayOfMonth) {
        this.date = date;
        this.dayOfWeek = dayOfWeek;
        this.dayOfMonth = dayOfMonth;
    }

    public String getDate() {
        return date;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public String getDayOfMonth() {
        return dayOfMonth;
    }
}
