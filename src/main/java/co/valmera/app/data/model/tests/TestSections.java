/*
 * Gson reads one section's marks for a student; StudentMarks and StudentTestStats each hold a list
 * of these.
 */
package co.valmera.app.data.model.tests;

import com.google.gson.annotations.SerializedName;

/**
 * A student's marks in one section of a test.
 */
public class TestSections {
    @SerializedName("sectionName")
    private String sectionName;
    /**
     * Boxed Double, so it can be null when the server sends no score; maxMarks is a primitive and
     * reads 0.0 instead.
     */
    @SerializedName("scoredMarks")
    private Double scoredMarks;
    @SerializedName("maxMarks")
    private double maxMarks;

    public String getSectionName() {
        return sectionName;
    }

    public Double getScoredMarks() {
        return scoredMarks;
    }

    public double getMaxMarks() {
        return maxMarks;
    }
}
