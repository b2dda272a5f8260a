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
    private long lastActionTime;

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }

    public CleverTapAPI getClient(Context context) {
        return client;
    }

    /**
     * Notes that the user did something that counts as using the app, once per day at most.
     */
    public void recordAction(Context context) {
        long now = System.currentTimeMillis();
        if (now - lastActionTime >= 24L * 60 * 60 * 1000) {
            lastActionTime = now;
            getClient(context).pushEvent("User Action", new HashMap<>());
        }
    }
}
