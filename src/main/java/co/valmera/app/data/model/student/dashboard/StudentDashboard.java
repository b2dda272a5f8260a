package co.valmera.app.data.model.student.dashboard;

import co.valmera.app.data.model.base.BatchBaseModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A student's reports: how many tests the student's batches held, and the batches.
 */
public class StudentDashboard {
    @SerializedName("totalTests")
    private int totalTests;
    @SerializedName("batchList")
    private ArrayList<BatchBaseModel> batchList;

    public int getTotalTests() {
        return totalTests;
    }

    public ArrayList<BatchBaseModel> getBatchList() {
        return batchList != null ? batchList : new ArrayList<>();
    }
}
