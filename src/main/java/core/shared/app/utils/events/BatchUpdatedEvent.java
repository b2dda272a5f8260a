package core.shared.app.utils.events;

/**
 * A batch's students changed: screens showing the batch reload it.
 */
public class BatchUpdatedEvent {
}
