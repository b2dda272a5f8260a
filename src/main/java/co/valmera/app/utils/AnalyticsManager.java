package co.valmera.app.utils;

import android.content.Context;

import com.clevertap.android.sdk.CleverTapAPI;

import java.util.HashMap;

/**
 * Holds the analytics client (CleverTap) that the app's events go to.
 */
public class AnalyticsManager {
    private static final AnalyticsManager INSTANCE = new AnalyticsManager();
    private final CleverTapAPI client = new CleverTapAPI();

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }

    public CleverTapAPI getClient(Context context) {
        return client;
    }

    /**
     * Notes that the user did something that counts as using the app.
     */
    public void recordAction(Context context) {
        getClient(context).pushEvent("User Action", new HashMap<>());
    }

    public void trackEvent(Context context) {
        recordAction(context);
    }

    /**
     * The client events go to, or null where there is none.
     */
    public CleverTapAPI getTracker(Context context) {
        return getClient(context);
    }
}
