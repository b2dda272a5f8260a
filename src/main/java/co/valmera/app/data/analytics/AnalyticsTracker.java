package co.valmera.app.data.analytics;

import android.content.Context;

import java.util.HashMap;

/**
 * The screens' way to send an analytics event (see AnalyticsHelper).
 */
public final class AnalyticsTracker {

    private AnalyticsTracker() {
    }

    public static void trackEvent(HashMap<String, Object> props, Context context) {
        AnalyticsHelper.trackEvent(props, context);
    }
}
