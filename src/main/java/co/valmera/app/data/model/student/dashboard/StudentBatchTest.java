package co.valmera.app.data.model.student.dashboard;

import com.google.gson.annotations.SerializedName;

/**
 * A test of a student's batch with the student's score (AppConstants.TestType online or offline;
 * times as the backend writes them).
 */
public class StudentBatchTest {
    @SerializedName("testName")
    private String testName;
    @SerializedName("tutorName")
    private String tutorName;
    @SerializedName("scoredMarks")
    private Float scoredMarks;
    @SerializedName("maxMarks")
    private float maxMarks;
    @SerializedName("testType")
    private int testType;
    @SerializedName("onlineTestType")
    private int onlineTestType;
    @SerializedName("startTime")
    private String startTime;
    @SerializedName("endTime")
    private String endTime;

    public String getTestName() {
        return testName;
    }

    public String getTutorName() {
        return tutorName;
    }

    /**
     * Null for a test the student missed.
     */
    public Float getScoredMarks() {
        return scoredMarks;
    }

    public float getMaxMarks() {
        return maxMarks;
    }

    public int getTestType() {
        return testType;
    }

    public int getOnlineTestType() {
        return onlineTestType;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
