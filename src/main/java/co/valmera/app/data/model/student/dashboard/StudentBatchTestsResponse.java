/*
 * Gson fills the list of a batch's tests under "data", and getData never returns null.
 */
package co.valmera.app.data.model.student.dashboard;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StudentBatchTestsResponse {
    @SerializedName("data")
    private ArrayList<StudentBatchTest> data;

    public ArrayList<StudentBatchTest> getData() {
        // An absent list yields a new empty list on each call, so items added to it are not kept.
        return data != null ? data : new ArrayList<>();
    }
}
