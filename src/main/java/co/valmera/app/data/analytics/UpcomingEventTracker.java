package co.valmera.app.data.analytics;

import android.content.Context;

import java.util.HashMap;

/**
 * Analytics of what a student or parent does with an upcoming fee.
 */
public class UpcomingEventTracker {

    public static class Tracker {

        public static void logPayFeeClicked(Context context, HashMap<String, String> attributes) {
            AnalyticsTracker.push(context, "Pay Fee Clicked", attributes);
        }

        public static void logPayWithEzCredClicked(Context context, HashMap<String, String> attributes) {
            AnalyticsTracker.push(context, "Pay With EzCred Clicked", attributes);
        }
    }
}
