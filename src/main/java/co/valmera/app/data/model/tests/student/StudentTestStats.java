/*
 * Gson fills one attempt's figures; StudentTestStatsv2 holds two of these, as the first and the
 * last attempt. Marks are boxed Doubles, so any of them can be null. Times are strings shown as
 * sent, not seconds as in BatchStats.
 */
package co.valmera.app.data.model.tests.student;

import co.valmera.app.data.model.tests.TestSections;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One attempt of the student's at a batch test, beside the batch's figures for it: scoredMarks is
 * null for a student who did not appear, rank 0 when the attempt has no rank.
 */
public class StudentTestStats {
    @SerializedName("scoredMarks")
    private Double scoredMarks;
    /**
     * Boxed, unlike TestSections' primitive maxMarks, so it may be null here.
     */
    @SerializedName("maxMarks")
    private Double maxMarks;
    /**
     * A separate figure from maxMarks; both are read as sent, and neither is worked out from the
     * other.
     */
    @SerializedName("maxScoredMarks")
    private Double maxScoredMarks;
    @SerializedName("studentObtainedGrade")
    private String studentObtainedGrade;
    /**
     * Strings as the server formats them; nothing here parses them into numbers.
     */
    @SerializedName("studentTimeTaken")
    private String studentTimeTaken;
    @SerializedName("avgTimeTaken")
    private String avgTimeTaken;
    @SerializedName("avgGrade")
    private String avgGrade;
    @SerializedName("solutionUrl")
    private String solutionUrl;
    /**
     * No initializer, so this is null, not empty, when the reply omits it.
     */
    @SerializedName("sectionsList")
    private ArrayList<TestSections> sectionsList;
    /**
     * Primitive, so a missing rank reads as 0, the same value that means no rank.
     */
    @SerializedName("rank")
    private int rank;

    public Double getScoredMarks() {
        return scoredMarks;
    }

    public Double getMaxMarks() {
        return maxMarks;
    }

    public Double getMaxScoredMarks() {
        return maxScoredMarks;
    }

    public String getStudentObtainedGrade() {
        return studentObtainedGrade;
    }

    public String getStudentTimeTaken() {
        return studentTimeTaken;
    }

    public String getAvgTimeTaken() {
        return avgTimeTaken;
    }

    public String getAvgGrade() {
        return avgGrade;
    }

    public String getSolutionUrl() {
        return solutionUrl;
    }

    public ArrayList<TestSections> getSectionsList() {
        return sectionsList;
    }

    public int getRank() {
        return rank;
    }
}
