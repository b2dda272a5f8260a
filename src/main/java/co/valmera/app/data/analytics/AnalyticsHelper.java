/*
 * Gives every analytics event the user's id, type and organisation from PreferenceHelper, plus an
 * "Android <release>" platform string, and hands it to the AnalyticsManager client. trackEvent
 * names the event after the map's ACTION value, and logEvent takes the name as an argument. Both
 * copy the caller's map first, so the map passed in is left unchanged. Companion, track and
 * eventTracker are further entry points that end in trackEvent; Companion.track goes through
 * EventTracker first.
 */
package co.valmera.app.data.analytics;

import android.content.Context;
import android.os.Build;

import co.valmera.app.data.prefs.PreferenceHelper;

import co.valmera.app.utils.AnalyticsManager;

import java.util.HashMap;

/**
 * Adds what every analytics event carries: the user, their type and organisation, the platform.
 */
public class AnalyticsHelper {
    public static final AnalyticsHelper INSTANCE = new AnalyticsHelper();

    /**
     * The defaults overwrite any same-named keys already in params. On Android 13 the platform
     * value is "Android 13".
     */
    public void addDefaultParams(HashMap<String, Object> params, Context context) {
        PreferenceHelper prefs = new PreferenceHelper(context);
        params.put("userId", prefs.getUserId());
        params.put("userType", prefs.getUserType());
        params.put("orgId", prefs.getOrgId());
        params.put("platform", "Android " + Build.VERSION.RELEASE);
    }

    /**
     * An event named by its ACTION, with the default params added.
     */
    public static void trackEvent(HashMap<String, Object> props, Context context) {
        HashMap<String, Object> params = new HashMap<>(props);
        INSTANCE.addDefaultParams(params, context);
        // ACTION also stays in the pushed properties. If the map has no ACTION, String.valueOf
        // yields the event name "null".
        AnalyticsManager.getInstance().getClient(context).pushEvent(String.valueOf(props.get("ACTION")), params);
    }

    /**
     * An event under its own name, with the default params added.
     */
    public static void logEvent(String eventName, HashMap<String, Object> props, Context context) {
        HashMap<String, Object> params = new HashMap<>(props);
        INSTANCE.addDefaultParams(params, context);
        AnalyticsManager.getInstance().getClient(context).pushEvent(eventName, params);
    }

    public static final Companion Companion = new Companion();

    public static final class Companion {
        public void track(HashMap<String, Object> properties, Context context) {
            EventTracker.track(properties, context);
        }

        public void logEvent(HashMap<String, Object> properties, Context context) {
            trackEvent(properties, context);
        }
    }

    // Tutor batch screens

    public static void track(HashMap<String, Object> properties, Context context) {
        trackEvent(properties, context);
    }

    // Tests

    public static final AnalyticsHelper eventTracker = INSTANCE;
}
