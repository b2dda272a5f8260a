package core.app.common.utils.events;

/**
 * A batch's code changed; screens holding the old code take the new one.
 */
public class EventData {
    private final String batchCode;

    public EventData(String batchCode) {
        this.batchCode = batchCode;
    }

    public String getBatchCode() {
        return batchCode;
    }
}
