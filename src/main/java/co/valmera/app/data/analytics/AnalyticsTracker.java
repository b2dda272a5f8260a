/*
 * Sends the screens' analytics events, each with the default user and platform parameters that
 * AnalyticsHelper adds. Most methods fix an event name and pass the caller's attributes to push,
 * which copies them, adds the defaults and pushes them to the AnalyticsManager client. trackEvent,
 * logEvent(Context, map) and Tracker.logEvent instead let AnalyticsHelper.trackEvent name the
 * event after the map's ACTION value. Several methods are plain aliases of others. Some overloads
 * differ only in argument order, and that order decides whether the name is explicit or read from
 * ACTION.
 */
package co.valmera.app.data.analytics;

import android.content.Context;

import co.valmera.app.utils.AnalyticsManager;

import java.util.HashMap;

/**
 * The screens' analytics events (see AnalyticsHelper); the fee screens' ones carry the default
 * parameters of the user.
 */
public class AnalyticsTracker {

    public static void trackEvent(HashMap<String, Object> props, Context context) {
        AnalyticsHelper.trackEvent(props, context);
    }

    /**
     * Package-private so that other classes of this package can reuse it, and the wildcard type
     * lets UpcomingEventTracker pass String-valued maps. The copy leaves the caller's map
     * unchanged, and the defaults overwrite same-named attributes.
     */
    static void push(Context context, String event, HashMap<String, ?> attributes) {
        HashMap<String, Object> props = new HashMap<>(attributes);
        AnalyticsHelper.INSTANCE.addDefaultParams(props, context);
        AnalyticsManager.getInstance().getClient(context).pushEvent(event, props);
    }

    /**
     * Fee and notification events under fixed names; logEvent is the only method here that takes
     * its name from the caller.
     */
    public static class AnalyticsLoggerV2 {

        public static void logPaymentEvent(Context context, HashMap<String, Object> attributes) {
            push(context, "Fee Payment", attributes);
        }

        public static void logTransactionClicked(Context context, HashMap<String, Object> attributes) {
            push(context, "Fee Transaction Clicked", attributes);
        }

        public static void logSendReminderClicked(Context context, HashMap<String, Object> attributes) {
            push(context, "Fee Reminder Clicked", attributes);
        }

        public static void logRecordPaymentClicked(Context context, HashMap<String, Object> attributes) {
            push(context, "Fee Record Payment Clicked", attributes);
        }

        public static void logEditClicked(Context context, HashMap<String, Object> attributes) {
            push(context, "Fee Edit Clicked", attributes);
        }

        public static void logFilterClicked(Context context, HashMap<String, Object> attributes) {
            push(context, "Fee Filter Clicked", attributes);
        }

        // Notifications

        public static void trackDelete(Context context, HashMap<String, Object> attributes) {
            push(context, "Notification Deleted", attributes);
        }

        public static void trackEdit(Context context, HashMap<String, Object> attributes) {
            push(context, "Notification Edit Clicked", attributes);
        }

        public static void logEvent(String event, HashMap<String, Object> attributes, Context context) {
            push(context, event, attributes);
        }
    }

    /**
     * Logs a user action, named by the map's ACTION (see EventTracker).
     */
    public static void logEvent(Context context, HashMap<String, Object> params) {
        // The call goes to EventTracker.sendEvent, then trackEvent, then
        // AnalyticsHelper.trackEvent, so the name comes from ACTION. The logEvent(String, map,
        // Context) overload below takes the name explicitly instead.
        EventTracker.sendEvent(params, context);
    }

    public static void trackDrawerOpen(Context context, HashMap<String, Object> attributes) {
        push(context, "Side Panel Opened", attributes);
    }

    /**
     * A gateway payment's result (status, what was paid for and its id).
     */
    public static void trackPaymentEvent(Context context, HashMap<String, Object> attributes) {
        // The attribute keys are whatever the caller supplies; push adds only the four defaults.
        push(context, "Payment", attributes);
    }

    // home screens: tabs, the bottom bar, the action button and the toolbar items

    public static void trackNavClick(Context context, String navigation) {
        // For example, trackNavClick(context, "Home") pushes "Nav Click" with navigation=Home,
        // plus userId, userType, orgId and platform.
        HashMap<String, Object> props = new HashMap<>();
        props.put("navigation", navigation);
        push(context, "Nav Click", props);
    }

    public static void trackTabSelected(Context context, HashMap<String, Object> attributes) {
        push(context, "Tab Selected", attributes);
    }

    public static void logTabEvent(Context context, HashMap<String, Object> attributes) {
        // Alias: the event is sent as "Tab Selected", not under a name of its own.
        trackTabSelected(context, attributes);
    }

    public static void track(Context context, HashMap<String, Object> attributes) {
        trackTabSelected(context, attributes);
    }

    public static void trackActionClick(Context context, HashMap<String, Object> attributes) {
        push(context, "Action Click", attributes);
    }

    public static void logScreenEvent(Context context, HashMap<String, Object> attributes) {
        // Alias of trackActionClick, so screen events are pushed as "Action Click".
        trackActionClick(context, attributes);
    }

    public static void trackMarketingCollateralClick(Context context, HashMap<String, Object> attributes) {
        push(context, "Marketing Collateral Click", attributes);
    }

    // Notifications

    public static void logEvent(String event, HashMap<String, Object> attributes, Context context) {
        push(context, event, attributes);
    }

    public static void logScheduleToggle(Context context, HashMap<String, Object> attributes) {
        push(context, "Notification Schedule Toggled", attributes);
    }

    public static void logLandingClick(Context context, HashMap<String, Object> attributes) {
        push(context, "Notification Landing Screen Clicked", attributes);
    }

    public static void logRecipientsAdd(Context context, HashMap<String, Object> attributes) {
        push(context, "Notification Recipients Add Clicked", attributes);
    }

    public static void logSmsInfoClick(Context context, HashMap<String, Object> attributes) {
        push(context, "Notification SMS Clicked", attributes);
    }

    public static void logProperties(Context context, HashMap<String, Object> attributes) {
        push(context, "Notification Image Clicked", attributes);
    }

    public static void logNotificationTabSelected(Context context, HashMap<String, Object> attributes) {
        push(context, "Notification Tab Selected", attributes);
    }

    // Free resources and study material

    public static void track(String event, HashMap<String, Object> attributes, Context context) {
        // Same path as logEvent(String, map, Context): the caller's name is used as given.
        push(context, event, attributes);
    }

    // Coupons: the screens hand the context first

    public static void trackEvent(Context context, HashMap<String, Object> props) {
        // Only swaps the arguments into trackEvent(props, context), so the name still comes from
        // ACTION.
        trackEvent(props, context);
    }

    // Tests

    public static class Tracker {

        public static void logEvent(HashMap<String, Object> attributes, Context context) {
            // Reaches AnalyticsHelper.trackEvent through EventTracker, naming the event after
            // ACTION.
            AnalyticsTracker.logEvent(context, attributes);
        }
    }

    // Store: dynamic screens

    public static void trackFabClick(Context context, HashMap<String, Object> attributes) {
        // Resolves to the explicit-name logEvent, so the name is fixed as "FAB Click" and the
        // attributes pass through push.
        logEvent("FAB Click", attributes, context);
    }
}
