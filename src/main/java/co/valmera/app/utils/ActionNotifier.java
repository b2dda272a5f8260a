package co.valmera.app.utils;

import android.content.Context;

/**
 * Tells analytics that the user did something that counts as using the app.
 */
public final class ActionNotifier {
    private static final ActionNotifier INSTANCE = new ActionNotifier();

    public static ActionNotifier getInstance() {
        return INSTANCE;
    }

    public void notifyAction(Context context) {
        AnalyticsManager.getInstance().recordAction(context);
    }
}
