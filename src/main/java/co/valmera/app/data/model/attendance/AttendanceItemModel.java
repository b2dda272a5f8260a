package co.valmera.app.data.model.attendance;

import co.valmera.app.data.model.batch.overview.Timing;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A class's attendance on one date: the batch, the class (subject), its topic, the counts, the
 * students' average rating (null while nobody rated) and a row per student.
 */
public class AttendanceItemModel {
    @SerializedName("batchName")
    private String batchName;
    @SerializedName("totalStudents")
    private int totalStudents;
    @SerializedName("presentCount")
    private int presentCount;
    @SerializedName("topicName")
    private String topicName;
    @SerializedName("subject")
    private Timing subject;
    @SerializedName("averageRating")
    private Float averageRating;
    @SerializedName("attendance")
    private ArrayList<AttendanceItem> attendanceItems;

    public String getBatchName() {
        return batchName;
    }

    public int getTotalStudents() {
        return totalStudents;
    }

    public int getPresentCount() {
        return presentCount;
    }

    public String getTopicName() {
        return topicName;
    }

    public Timing getSubject() {
        return subject;
    }

    public Float getAverageRating() {
        return averageRating;
    }

    public ArrayList<AttendanceItem> getAttendanceItems() {
        return attendanceItems;
    }
}
