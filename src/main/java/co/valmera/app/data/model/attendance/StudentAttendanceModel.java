/*
 * Wraps the JSON under "data" for a student's attendance in a batch. Gson fills AttendanceData,
 * and the hasMore flag tells whether another page of the month's classes exists beyond this one.
 */
package co.valmera.app.data.model.attendance;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A student's attendance in a batch: the counts overall and in the chosen month, and a page of
 * that month's classes.
 */
public class StudentAttendanceModel {
    /**
     * Null when the response has no "data" key.
     */
    @SerializedName("data")
    private AttendanceData data;

    public AttendanceData getData() {
        return data;
    }

    public static class AttendanceData {
        @SerializedName("totalPresentCount")
        private int totalPresentCount;
        @SerializedName("totalAttendance")
        private int totalAttendance;
        @SerializedName("monthPresentCount")
        private int monthPresentCount;
        @SerializedName("monthTotalCount")
        private int monthTotalCount;
        @SerializedName("studentAttendances")
        private ArrayList<StudentAttendance> studentAttendances;
        @SerializedName("hasMore")
        private boolean hasMore;

        public int getTotalPresentCount() {
            return totalPresentCount;
        }

        public int getTotalAttendance() {
            return totalAttendance;
        }

        public int getMonthPresentCount() {
            return monthPresentCount;
        }

        public int getMonthTotalCount() {
            return monthTotalCount;
        }

        /**
         * Never returns null: a missing list gives a new empty ArrayList. That list is not stored,
         * so items added to it are gone on the next call.
         */
        public ArrayList<StudentAttendance> getStudentAttendances() {
            return studentAttendances != null ? studentAttendances : new ArrayList<>();
        }

        public boolean hasMore() {
            return hasMore;
        }
    }
}
