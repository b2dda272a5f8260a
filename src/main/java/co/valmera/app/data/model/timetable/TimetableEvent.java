/*
 * Gson fills one timetable entry with all its dates and times kept as strings. The kind of entry
 * comes as a string in "type". EVENT_TYPE pairs each known kind with its wire string, and callers
 * compare with getValue. An optional deeplink rides along under the key "deeplink".
 */
package co.valmera.app.data.model.timetable;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

import com.google.gson.annotations.SerializedName;

/**
 * An entry of a day's timetable: a batch's class, a test, or an event a tutor made; its times as
 * the backend writes them (dates yyyy-MM-dd, times HH:mm:ss).
 */
public class TimetableEvent {

    /**
     * Constant names differ from wire strings (OnlineTest vs "online_test"), so
     * EVENT_TYPE.valueOf(type) would throw. Compare type with getValue instead, for example
     * "online_test".equals(OnlineTest.getValue()).
     */
    public enum EVENT_TYPE {
        Batch("batch"), OnlineTest("online_test"), PracticeTest("practice_test"), OfflineTest("offline_test"),
        Custom("custom");

        private final String value;

        EVENT_TYPE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    /**
     * Raw wire string; a value outside EVENT_TYPE's five passes through unchanged.
     */
    @SerializedName("type")
    private String type;
    @SerializedName("batchName")
    private String batchName;
    @SerializedName("facultyName")
    private String facultyName;
    /**
     * Strings, not parsed here; a caller turns them into dates using the formats in the class
     * comment.
     */
    @SerializedName("startDate")
    private String startDate;
    @SerializedName("endDate")
    private String endDate;
    @SerializedName("startTime")
    private String startTime;
    @SerializedName("endTime")
    private String endTime;
    /**
     * A separate string from startTime and endTime, read as sent.
     */
    @SerializedName("time")
    private String time;
    @SerializedName("deeplink")
    private DeeplinkModel deeplinkModel;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getBatchName() {
        return batchName;
    }

    public String getFacultyName() {
        return facultyName;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getTime() {
        return time;
    }

    public DeeplinkModel getDeeplinkModel() {
        return deeplinkModel;
    }
}
