/*
 * Gson fills one row of BatchStats' students from the server, or the constructor makes one with
 * only id, name and marks. setMarks is the only way to change a row after that.
 */
package co.valmera.app.data.model.tests.stats;

import co.valmera.app.data.model.tests.TestSections;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One student's result in a batch test; marks is null for a student who has not appeared.
 */
public class StudentMarks {
    @SerializedName("studentId")
    private int studentId;
    @SerializedName("name")
    private String name;
    @SerializedName("imageUrl")
    private String imageUrl;
    /**
     * Boxed, so a student who has not appeared is told apart from one who scored 0.0.
     */
    @SerializedName("marks")
    private Double marks;
    @SerializedName("grade")
    private String grade;
    /**
     * Primitive int; reads 0 when the reply has no rank.
     */
    @SerializedName("rank")
    private int rank;
    @SerializedName("sectionsList")
    private ArrayList<TestSections> sectionsList;
    @SerializedName("solutionUrl")
    private String solutionUrl;

    /**
     * Only these three are set; imageUrl, grade, sectionsList and solutionUrl stay null and rank
     * stays 0.
     */
    public StudentMarks(int studentId, String name, Double marks) {
        this.studentId = studentId;
        this.name = name;
        this.marks = marks;
    }

    public int getStudentId() {
        return studentId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Double getMarks() {
        return marks;
    }

    /**
     * Lets a caller change a row's marks in place, including setting them to null.
     */
    public void setMarks(Double marks) {
        this.marks = marks;
    }

    public String getGrade() {
        return grade;
    }

    public int getRank() {
        return rank;
    }

    public ArrayList<TestSections> getSectionsList() {
        return sectionsList;
    }

    public String getSolutionUrl() {
        return solutionUrl;
    }
}
