/*
 * Wraps a list of batches. The field has no SerializedName, so Gson matches the JSON key "batches"
 * by the field's name.
 */
package co.valmera.app.data.model.batch.list;

import java.util.ArrayList;

public class BatchListResponse {
    private ArrayList<BatchList> batches = new ArrayList<>();

    public ArrayList<BatchList> getBatches() {
        return batches;
    }
}
