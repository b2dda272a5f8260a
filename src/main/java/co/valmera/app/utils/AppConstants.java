package co.valmera.app.utils;

import android.content.Context;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.analytics.AnalyticsHelper;

import java.util.HashMap;

/**
 * The app's shared values, and the shorthand its screens use to track what a user does.
 */
public final class AppConstants {

    private AppConstants() {
    }

    public enum YesNoFlag {
        YES(1), NO(0), INVALID(-1);

        private final int value;

        YesNoFlag(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum UserType2 {
        TUTOR(1), STUDENT(2), PARENT(3), GUEST(4);

        private final int value;

        UserType2(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum LoginMode {
        MODE_LOGGED_OUT(0), MODE_LOGGED_IN(1);

        private final int type;

        LoginMode(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Which contact a user's sign-in keeps.
     */
    public enum UserInfoType {
        MOBILE(1), EMAIL(2), BOTH(3);

        private final int value;

        UserInfoType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The job a help video explains (HelpVideoData.type).
     */
    public enum HelpVideoType {
        MARK_ATTENDANCE("mark_attendance");

        private final String value;

        HelpVideoType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public static void trackEvent(String event) {
        AnalyticsManager.getInstance().getClient(ValmeraApplication.appContext).pushEvent(event, new HashMap<>());
    }

    /**
     * An event about the signed-in user, with their id and type.
     */
    public static void trackUserEvent(Context context, String event) {
        HashMap<String, Object> props = new HashMap<>();
        AnalyticsHelper.INSTANCE.addDefaultParams(props, context);
        AnalyticsManager.getInstance().getClient(context).pushEvent(event, props);
    }

    public static void trackClick(Context context, String element) {
        HashMap<String, Object> props = new HashMap<>();
        props.put("element", element);
        AnalyticsManager.getInstance().getClient(context).pushEvent("Click", props);
    }

    public static void logEvent(String event) {
        trackEvent(event);
    }

    public static void logEvent(Context context, String event) {
        trackUserEvent(context, event);
    }

    public static void logContextEvent(Context context, String event) {
        trackUserEvent(context, event);
    }

    /**
     * The days of the week as the backend names them.
     */
    public enum WEEK_DAY {
        SUNDAY("Sunday"), MONDAY("Monday"), TUESDAY("Tuesday"), WEDNESDAY("Wednesday"), THURSDAY("Thursday"),
        FRIDAY("Friday"), SATURDAY("Saturday");

        private final String dayString;

        WEEK_DAY(String dayString) {
            this.dayString = dayString;
        }

        public String getDayString() {
            return dayString;
        }
    }

    /**
     * What a SelectActivity picks, and may add to.
     */
    public enum ADD_OPTION_TYPE {
        Subject, Faculty
    }

    public enum AddOptionType {
        Category, Course, Subject
    }

    public static void trackEvent(Context context, String event) {
        trackUserEvent(context, event);
    }
}
