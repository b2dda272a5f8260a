/*
 * Gson fills one page of a batch's students, with active and inactive counts and a hasMore flag.
 * The counts are separate server fields, not worked out from the list.
 */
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
        @SerializedName("activeStudentsCount")
        private int activeStudentsCount;
        @SerializedName("inactiveStudentsCount")
        private int inactiveStudentsCount;
        /**
         * False when the key is absent, which reads as the last page.
         */
        @SerializedName("hasMore")
        private boolean hasMore;

        public int getActiveStudentsCount() {
            return activeStudentsCount;
        }

        public int getInactiveStudentsCount() {
            return inactiveStudentsCount;
        }

        /**
         * Whether a further page follows this one.
         */
        public boolean hasMore() {
            return hasMore;
        }

        public ArrayList<StudentBaseModel> getStudents() {
            return students;
        }
    }
}
