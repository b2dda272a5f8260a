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
     * Notes the screen the user opened.
     */
    public void attach(android.app.Activity activity) {
        HashMap<String, Object> props = new HashMap<>();
        props.put("screen", activity.getClass().getSimpleName());
        getClient(activity).pushEvent("Screen Viewed", props);
    }

    /**
     * Gets the analytics client ready for a context that has no screen, such as a service.
     */
    public void init(Context context) {
        getClient(context);
    }

    public static final AnalyticsManager instance = INSTANCE;

    public CleverTapAPI getTracker(Context context) {
        return getClient(context);
    }

    public void track(Context context) {
        recordAction(context);
    }


    // Enquiries

    /**
     * The analytics client is made again for the screen, with the signed-in user's details as
     * they are now.
     */
    public void refresh(android.content.Context context) {
        getClient(context);
    }

    // Tests

    public void trackActivity(android.app.Activity activity) {
        attach(activity);
    }
}
