package co.valmera.app.data.model.attendance;

import com.google.gson.annotations.SerializedName;

/**
 * One student's row of a class's attendance. attendaceId is -1 while nothing is recorded for the
 * student; isMarked and isPresent are AppConstants.YesNoFlag values; rating is the student's
 * rating of the class, null until given.
 */
public class AttendanceItem {
    @SerializedName("studentId")
    private int studentId;
    @SerializedName("name")
    private String name;
    @SerializedName("attendanceId")
    private int attendaceId = -1;
    @SerializedName("isMarked")
    private int isMarked;
    @SerializedName("isPresent")
    private int isPresent;
    @SerializedName("rating")
    private Float rating;
    @SerializedName("feedback")
    private String feedback;
    @SerializedName("remark")
    private String remark;

    public int getStudentId() {
        return studentId;
    }

    public String getName() {
        return name;
    }

    public int getAttendaceId() {
        return attendaceId;
    }

    public int getIsMarked() {
        return isMarked;
    }

    public int getIsPresent() {
        return isPresent;
    }

    public void setIsPresent(int isPresent) {
        this.isPresent = isPresent;
    }

    public Float getRating() {
        return rating;
    }

    public String getFeedback() {
        return feedback;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
