package co.valmera.app.data.model.tests;

import co.valmera.app.data.model.base.StudentBaseModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A page of a batch's students to give a test to, and how many the batch has in all.
 */
public class TestStudents {
    @SerializedName("students")
    private ArrayList<StudentBaseModel> students = new ArrayList<>();
    @SerializedName("totalStudents")
    private int totalStudents;
    @SerializedName("hasMore")
    private boolean hasMore;

    public ArrayList<StudentBaseModel> getStudents() {
        return students;
    }

    public int getTotalStudents() {
        return totalStudents;
    }

    public boolean isHasMore() {
        return hasMore;
    }
}
