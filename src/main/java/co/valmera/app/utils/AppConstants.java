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
        MARK_ATTENDANCE("mark_attendance"), ADD_TIMETABLE_EVENT("add_timetable_event"), NOTIFICATION_BOTTOM("notification_bottom"),
        ADD_STUDENT("add_student"), CHAT("chat");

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

    public static void logAppEvent(String event) {
        trackEvent(event);
    }

    /**
     * How a fee's tax is set: none, included in the amount, or added on top of it at the tax rate.
     */
    public enum TaxType {
        NO_TAX(1, "No tax"), FEES_INCLUDING_TAX(2, "Fees including tax"), FEES_EXCLUDING_TAX(3, "Fees excluding tax");

        private final int value;
        private final String name;

        TaxType(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        public static TaxType fromValue(int value) {
            for (TaxType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return NO_TAX;
        }
    }

    /**
     * Who bears the payment gateway's handling fee on a fee paid online.
     */
    public enum HandlingFeePayerType {
        BY_ORGANIZATION(1), BY_STUDENT(2);

        private final int value;

        HandlingFeePayerType(int value) {
            this.value = value;
        }

        public static int findValueByType(HandlingFeePayerType type) {
            return type.value;
        }
    }

    /**
     * An instalment is active when fees may be paid or reminded on it; the spinner lists these.
     */
    public enum InstalmentStatus {
        ACTIVE(1, 0, "Active"), INACTIVE(0, 1, "Inactive");

        private final int value;
        private final int index;
        private final String label;

        InstalmentStatus(int value, int index, String label) {
            this.value = value;
            this.index = index;
            this.label = label;
        }

        public int getIndex() {
            return index;
        }

        public static InstalmentStatus findStatusByValue(int value) {
            return value == ACTIVE.value ? ACTIVE : INACTIVE;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Which of a student's instalments to list.
     */
    public enum FeeStatus {
        UNPAID("UNPAID"), UPCOMING("UPCOMING"), PAID("PAID");

        private final String value;

        FeeStatus(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum UserType {
        TUTOR(1), STUDENT(2), PARENT(3), GUEST(4);

        private final int value;

        UserType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * An event about the signed-in user, to the app's analytics.
     */
    public static void logEvent(Context context, String event) {
        trackUserEvent(context, event);
    }

    public static void logAnalyticsEvent(Context context, String event) {
        HashMap<String, Object> props = new HashMap<>();
        AnalyticsHelper.INSTANCE.addDefaultParams(props, context);
        co.valmera.app.data.analytics.events.Analytics.INSTANCE.trackEvent(event, props, context);
    }

    public static void logEventOnly(String event) {
        trackEvent(event);
    }

    // Tests

    public enum TestType {
        Offline(1), Online(2), Practice(3), TESTBOOK(4);

        private final int value;

        TestType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Where an online test is taken: on a ProProfs page, or on the CMS (natively or in its page).
     */
    public enum OnlineTestType {
        PRO_PROFS(1), CLP_CMS(2);

        private final int value;

        OnlineTestType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static void logEvent(String event) {
        trackEvent(event);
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

    /**
     * What an OTP is asked for: a login, or a parent linking a student.
     */
    public static final class OtpEventType {
        private final String eventType;

        OtpEventType(String eventType) {
            this.eventType = eventType;
        }

        public String getEventType() {
            return eventType;
        }
    }

    public static final class OtpEvent {
        public static final OtpEventType LOGIN_EVENT = new OtpEventType("LOGIN");
        public static final OtpEventType LINK_STUDENT_EVENT = new OtpEventType("LINK_STUDENT");

        private OtpEvent() {
        }
    }

    /**
     * A course screen's tabs, by the names a link gives them.
     */
    public enum CourseTab {
        OVERVIEW("overview"), CONTENT("content"), LIVE("live"), ANNOUNCEMENTS("announcements"), UPDATES("updates");

        private final String value;

        CourseTab(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The kind of a profile field, as the server sends it.
     */
    public enum FieldType {
        TEXT(1), EMAIL(2), NUMBER(3), PERCENT(4), MOBILE(5), URL_LINK(6), FILE(7);

        private final int value;

        FieldType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The keys of profile fields that are checked in their own way.
     */
    public enum FieldKey {
        EMAIL("email"), AADHAR_NUMBER("aadhar_number"), PAN_NUMBER("pan_number");

        private final String value;

        FieldKey(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public static void trackEvent(Context context, String event) {
        trackUserEvent(context, event);
    }

    /**
     * The home screens' tabs: the screen name the server gives each, and the id of its item in
     * the bottom bar.
     */
    public enum TabScreen {
        HOME("SCREEN_HOME", 1), BATCHES("SCREEN_BATCHES", 2), TIMETABLE("SCREEN_TIMETABLE", 3),
        CHATS("SCREEN_CHATS", 4), STORE("SCREEN_STORE", 5), PROFILE("SCREEN_PROFILE", 6),
        REPORTS("SCREEN_REPORTS", 7), GROW("SCREEN_GROW", 8), DASHBOARD("SCREEN_DASHBOARD", 9),
        ATTENDANCE("SCREEN_ATTENDANCE", 10), STORE_OLD("SCREEN_STORE_OLD", 11), REPORTS_TUTOR("SCREEN_REPORTS_TUTOR", 12);

        private final String screen;
        private final int value;

        TabScreen(String screen, int value) {
            this.screen = screen;
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return screen;
        }

        /**
         * The tab of that screen name; HOME for one the app does not know.
         */
        public static TabScreen getInstance(String screen) {
            for (TabScreen tab : values()) {
                if (tab.screen.equalsIgnoreCase(screen)) {
                    return tab;
                }
            }
            return HOME;
        }

        /**
         * The tab of that bottom-bar item id; HOME for none.
         */
        public static TabScreen getInstance(int value) {
            for (TabScreen tab : values()) {
                if (tab.value == value) {
                    return tab;
                }
            }
            return HOME;
        }
    }

    /**
     * A sharing event, for the social network's own analytics (a stand-in here, like the others).
     */
    public static void logFacebookEvent(String event) {
        trackEvent(event);
    }

    /**
     * What the open players are asked to do when a home screen changes page or is left.
     */
    public enum PlayerAction {
        PLAYER_ACTION_PAUSE, PLAYER_ACTION_RESUME, PLAYER_ACTION_STOP
    }

    /**
     * The kinds of push notification, by the "type" they carry.
     */
    public enum NotificationType {
        BATCH_ANNOUNCEMENT("batch_announcement"), BATCH_ATTENDANCE("batch_attendance"),
        BATCH_REQUEST("batch_request"), BATCH_TEST("batch_test"), BATCH_TIMING("batch_timing"),
        CLASS_FEEDBACK("class_feedback"), FEES_PAID_ONLINE("fees_paid_online"), HELP_SUPPORT("help_support"),
        HELP_SUPPORT_CHAT("help_support_chat"), NEW_MESSAGE("new_message"), OFFLINE_PAY("offline_pay"),
        PREMIUM_EXPIRY_REMIND("premium_expiry_remind"), RESOURCE_ADDED("resource_added"),
        SMS_REMINDER("sms_reminder"), TEST_MARKS("test_marks");

        private final String value;

        NotificationType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The chat screens' tabs, by name.
     */
    public enum ChatTab {
        CHATS("CHATS"), GROUPS("GROUPS");

        private final String value;

        ChatTab(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Which students of a batch or course a list shows: the members or the join requests.
     */
    public enum StudentListType {
        CURRENT("current"), REQUESTED("requested");

        private final String value;

        StudentListType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public static void log(String event) {
        trackEvent(event);
    }


    public enum YesNo {
        YES(1), NO(0);

        private final int value;

        YesNo(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The screen a CMS page reports the user left it on (PARAM_TEST_STATE).
     */
    public enum TestScreen {
        TEST_LISTING_SCREEN("TEST_LISTING_SCREEN");

        private final String value;

        TestScreen(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public static void logEventWithContext(Context context, String event) {
        logEvent(context, event);
    }

    /** How a filter's options are chosen: several, or one. */
    public enum SelectionType {
        CHECK, RADIO
    }

    // Notifications

    /**
     * A user's action on a screen, by its name, to the app's analytics.
     */
    public static void logAction(String action) {
        trackEvent(action);
    }

    // Free resources and study material

    /** The orders a study-material listing is sorted in. */
    public enum SortType {
        CREATED_AT("createdAt"), NAME("name"), TITLE("title");

        private final String value;

        SortType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }


    // Chat window, chatV2 and the web view

    /** A conversation between two users, or a group's. */
    public enum ConversationType {
        ONE_2_ONE(1), GROUP(2);

        private final int value;

        ConversationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** What a conversation was started from. */
    public enum ConversationSource {
        INDIVIDUAL(1), BATCH(3), ONLINE_COURSE(5), STUDY_GROUP(8);

        private final int value;

        ConversationSource(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** What a message event of the chat connection tells. */
    public enum MessageEventType {
        ADD("add"), SEEN("seen");

        private final String value;

        MessageEventType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    // Lists area: a batch's students list logs its clicks and the tutor's answers to join requests

    public static void logClickEvent(Context context, String event) {
        trackUserEvent(context, event);
    }

    public static void logUserEvent(Context context, String event) {
        trackUserEvent(context, event);
    }

    /** The home screens' tabs as PARAM_TAB_NAME names them. */
    public enum TabName {
        CHATS("SCREEN_CHATS");

        private final String value;

        TabName(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** What a web page asks the screen that shows it to do when it is done. */
    public enum ScreenAction {
        QUIT("QUIT"), RELOAD_NATIVE_SCREEN("RELOAD_NATIVE_SCREEN");

        private final String value;

        ScreenAction(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    // home screens

    /**
     * The kinds of chat push notification, by the "type" they carry.
     */
    public enum ChatNotificationType {
        NEW_MESSAGE("new_message");

        private final String value;

        ChatNotificationType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The payment gateways an order can be paid through, by the code the server gives them.
     */
    public enum PaymentGateway {
        RAZORPAY("RAZORPAY"), TAZAPAY("TAZAPAY"), RAPIDPAY("RAPIDPAY");

        private final String value;

        PaymentGateway(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    // Profile

    /**
     * A profile tab's key (Tab.tabName), which names the page that shows it.
     */
    public enum ProfileTabType {
        INFO("info"), BATCHES("batches"), COURSES("courses"), PERFORMANCE("performance"),
        PAYMENTS("payments"), ASSIGNMENTS("assignments");

        private final String value;

        ProfileTabType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    // Offline downloads (offline area)

    /** What a downloaded item is; its value is the item's type. */
    public enum ContentType {
        VIDEO(1), DOCUMENT(2);

        private final int value;

        ContentType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    // Course store: a course's details

    public static void logStudentEvent(Context context, String event) {
        logEvent(context, event);
    }

    public static void logTutorEvent(Context context, String event) {
        logEvent(context, event);
    }

    // Sign-up

    public enum SignUpSource {
        TRUECALLER("truecaller"), DEFAULT("default");

        private final String value;

        SignUpSource(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    // Notification taps

    public enum PushType {
        NEW_PUSH("new_push");

        private final String value;

        PushType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    // Live classes: what a live class is held for

    public enum BatchType {
        BATCH(1), COURSE(2), MULTIPLE_COURSE(3);

        private final int value;

        BatchType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    // Tests: whether a question paper's file went up

    public enum AttachmentStatus {
        UPLOAD_FAILED(co.valmera.app.data.model.notices.history.Attachment.UPLOAD_FAILED);

        private final int value;

        AttachmentStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static void trackClickEvent(Context context, String event) {
        trackEvent(context, event);
    }

    // The online player

    /** A player position that isn't known (ExoPlayer's C.TIME_UNSET). */
    public static final long PLAYER_POSITION_UNKNOWN = Long.MIN_VALUE + 1;

    /** An id that stands for none. */
    public enum Validity {
        INVALID(-1);

        private final int value;

        Validity(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** What a watch report counts: a play or a view's watched time. */
    public enum VideoStatType {
        COUNT(1), VIEW(2);

        private final int value;

        VideoStatType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    // Student batch details

    /** A batch screen's tab, as the server's tab order names it. */
    public enum TabType {
        ANNOUNCEMENTS("ANNOUNCEMENTS"), ASSIGNMENTS("HOMEWORK"), STUDY_MATERIAL("RESOURCES"), TESTS("TESTS"),
        VIDEOS("VIDEOS"), ATTENDANCE("ATTENDANCE"), LIVE_VIDEOS("LIVE");

        private final String value;

        TabType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    // The store web view

    /** How a file's download from a store page goes, as the page is told (onFileDownloadProgress). */
    public enum DownloadStatus {
        DOWNLOAD_START(0), DOWNLOAD_IN_PROGRESS(1), DOWNLOAD_SUCCESS(2), DOWNLOAD_FAILED(3),
        DOWNLOAD_ALREADY_IN_PROGRESS(4), FILE_ALREADY_DOWNLOADED(5);

        private final int state;

        DownloadStatus(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }
}
