/*
 * Gson fills a student's dashboard under "data"; getData returns null when the key is absent.
 */
package co.valmera.app.data.model.student.dashboard;

import com.google.gson.annotations.SerializedName;

public class StudentDashboardResponse {
    @SerializedName("data")
    private StudentDashboard data;

    public StudentDashboard getData() {
        return data;
    }
}
