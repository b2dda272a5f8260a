package co.valmera.app.data.model.student.dashboard;

import com.google.gson.annotations.SerializedName;

/**
 * A test of a student's batch with the student's score (AppConstants.TestType online or offline;
 * times as the backend writes them).
 */
public class StudentBatchTest {
    // the test's ids and attempts, which its result screen reads (none for a test held offline)
    @SerializedName("batchTestId")
    private int batchTestId;
    @SerializedName("testId")
    private int testId;
    @SerializedName("batchId")
    private int batchId;
    @SerializedName("numberOfAttempts")
    private long numberOfAttempts;
    @SerializedName("isAttempted")
    private int isAttempted;
    @SerializedName("resultTime")
    private String resultTime;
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
