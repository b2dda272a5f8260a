/*
 * Holds one class from a student's attendance history. Gson reads it from JSON through the
 * SerializedName keys, and it is passed between screens as a Parcelable. The Parcel constructor
 * reads fields in exactly the order writeToParcel writes them, so the two must change together.
 * Only rating and feedback have setters, so they are the only values that code outside the class
 * can change after loading.
 */
package co.valmera.app.data.model.attendance;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One class of a student's attendance history: present or not, its topic and the tutor's remark,
 * and the student's rating (0 for none yet) and feedback.
 */
public class StudentAttendance implements Parcelable {

    @SerializedName("attendanceId")
    private int attendanceId;
    @SerializedName("batchId")
    private int batchId;
    @SerializedName("classId")
    private int classId;
    /**
     * Stays 0 when the JSON has no rating, which the class comment treats as not yet rated.
     */
    @SerializedName("rating")
    private int rating;
    @SerializedName("feedback")
    private String feedback;
    /**
     * Kept as an int flag rather than a boolean, and parcelled with writeInt and readInt.
     */
    @SerializedName("isPresent")
    private int isPresent;
    @SerializedName("topicName")
    private String topicName;
    @SerializedName("remark")
    private String remark;
    @SerializedName("attendanceDate")
    private String attendanceDate;
    @SerializedName("subjectName")
    private String subjectName;
    @SerializedName("facultyName")
    private String facultyName;
    @SerializedName("startTime")
    private String startTime;
    @SerializedName("endTime")
    private String endTime;

    public StudentAttendance() {
    }

    /**
     * Reads thirteen values in the same sequence writeToParcel wrote them. A Parcel does not tag
     * ints and strings, so swapping a pair such as rating and feedback would read the wrong bytes
     * as the wrong type.
     */
    protected StudentAttendance(Parcel in) {
        attendanceId = in.readInt();
        batchId = in.readInt();
        classId = in.readInt();
        rating = in.readInt();
        feedback = in.readString();
        isPresent = in.readInt();
        topicName = in.readString();
        remark = in.readString();
        attendanceDate = in.readString();
        subjectName = in.readString();
        facultyName = in.readString();
        startTime = in.readString();
        endTime = in.readString();
    }

    /**
     * Android uses this to rebuild an instance, or an array of them, when the object comes out of
     * an Intent or Bundle.
     */
    public static final Creator<StudentAttendance> CREATOR = new Creator<StudentAttendance>() {
        @Override
        public StudentAttendance createFromParcel(Parcel in) {
            return new StudentAttendance(in);
        }

        @Override
        public StudentAttendance[] newArray(int size) {
            return new StudentAttendance[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the read order of the Parcel constructor; a new field must be added
        // at the same place in both.
        dest.writeInt(attendanceId);
        dest.writeInt(batchId);
        dest.writeInt(classId);
        dest.writeInt(rating);
        dest.writeString(feedback);
        dest.writeInt(isPresent);
        dest.writeString(topicName);
        dest.writeString(remark);
        dest.writeString(attendanceDate);
        dest.writeString(subjectName);
        dest.writeString(facultyName);
        dest.writeString(startTime);
        dest.writeString(endTime);
    }

    public int getAttendanceId() {
        return attendanceId;
    }

    public int getBatchId() {
        return batchId;
    }

    public int getClassId() {
        return classId;
    }

    public int getRating() {
        return rating;
    }

    public String getFeedback() {
        return feedback;
    }

    public int getIsPresent() {
        return isPresent;
    }

    public String getTopicName() {
        return topicName;
    }

    public String getRemark() {
        return remark;
    }

    public String getAttendanceDate() {
        return attendanceDate;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getFacultyName() {
        return facultyName;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * Sets the rating on this object only; nothing here sends it to the server.
     */
    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }
}
