package co.valmera.app.data.model.studentlist;

import co.valmera.app.data.model.base.StudentBaseModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A batch's students as the server lists them.
 */
public class StudentListModel {
    @SerializedName("data")
    private StudentList data;

    public StudentList getData() {
        return data;
    }

    public static class StudentList {
        @SerializedName("students")
        private ArrayList<StudentBaseModel> students = new ArrayList<>();

        public ArrayList<StudentBaseModel> getStudents() {
            return students;
        }
    }
}
