package co.valmera.app.data.model.batch.list;

/**
 * A batch as a tutor's batch lists show it.
 */
public class BatchList {
    private int batchId;
    private String name;

    public int getBatchId() {
        return batchId;
    }

    public String getName() {
        return name;
    }
}
