package co.valmera.app.ui.common.chat.extras;

/**
 * The extras chat screens hand one another.
 */
public final class ChatExtras {
    /** 1 for batches, anything else for courses. */
    public static final String EXTRA_FILTER_TYPE = "EXTRA_FILTER_TYPE";
    /** HashMap<Integer, UserType>: the filters picked, by id. */
    public static final String EXTRA_SELECTED_FILTERS = "EXTRA_SELECTED_FILTERS";

    private ChatExtras() {
    }
}
