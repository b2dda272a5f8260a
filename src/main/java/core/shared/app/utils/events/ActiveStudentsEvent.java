package core.shared.app.utils.events;

/**
 * A student of a batch was removed or made active or inactive; sent by the list it happened in
 * (active: the active list), so that the batch's other students tab reloads.
 */
public class ActiveStudentsEvent {
    private final boolean active;

    public ActiveStudentsEvent(boolean active) {
        this.active = active;
    }

    /**
     * Whether the other list, the one to reload, is the inactive one.
     */
    public boolean isInactive() {
        return active;
    }
}
