/*
 * Routes practice-test events through Analytics.logEvent to the same sender as other named events.
 */
package co.valmera.app.data.analytics.events;

import android.content.Context;

import java.util.HashMap;

/**
 * Events about practice tests (DPP).
 */
public final class DppAnalytics {

    private DppAnalytics() {
    }

    public static void logEvent(String eventName, HashMap<String, Object> props, Context context) {
        Analytics.logEvent(eventName, props, context);
    }
}
