package core.shared.app.utils.events;

/**
 * A batch's students changed: lists of batches reload their counts.
 */
public class BatchUpdatedEvent2 {
}
