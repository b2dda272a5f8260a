package co.valmera.app.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.splash.OrgSettingsResponse;

/**
 * Opens what a link inside the app points at.
 */
public final class DeeplinkNavigator {

    private DeeplinkNavigator() {
    }

    public static final class DeeplinkHelperInstance {

        /**
         * Opens the organisation's help and support link (a call to action of that type) for the
         * user.
         */
        public static void navigate(Activity activity, int userId, String ctaType) {
            openHelpAndSupport(activity, -1, -1);
        }

        private DeeplinkHelperInstance() {
        }

        /**
         * Plays the help video in whatever app plays its link.
         */
        public static void openHelpVideo(Activity activity, HelpVideoData helpVideo) {
            if (helpVideo == null || helpVideo.getVideoUrl() == null) {
                return;
            }
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(helpVideo.getVideoUrl())));
            } catch (ActivityNotFoundException e) {
                ErrorLogger.logException(e);
            }
        }

        /**
         * Opens the screen the link names (the chats list's links), as CompanionCalls.openDeeplink
         * does.
         */
        public static void openDeeplink(Context context, DeeplinkModel deeplink, Integer userType) {
            new CompanionCalls().openDeeplink(context, deeplink, userType);
        }

        public static void openDeeplink(Activity activity, DeeplinkModel deeplink, int userType) {
            DeeplinkNavigator.openDeeplink(activity, deeplink, userType);
        }
    }

    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {
        }

        public void openDeeplink(Activity activity, DeeplinkModel model, Integer userType) {
            DeeplinkNavigator.openDeeplink(activity, model, userType);
        }

        // The timetable opens an event's link from its context, and its help video

        public void openDeeplink(Context context, DeeplinkModel model, Integer userType) {
            new CompanionCalls().openDeeplink(context, model, userType);
        }

        public void showHelpVideo(Activity activity, HelpVideoData helpVideo) {
            DeeplinkHelperInstance.openHelpVideo(activity, helpVideo);
        }
    }

    /**
     * The screens a link can name, by the activity that shows each.
     */
    private static final java.util.Map<String, String> SCREENS = new java.util.HashMap<>();

    static {
        SCREENS.put("UTIL_LOGIN_REGISTRATION", "co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity");
        SCREENS.put("UTIL_CONTACTS", "co.valmera.app.ui.common.pickcontact.PickContactActivity");

        // free resources: a shared video, its key in paramOne
        SCREENS.put("UTIL_VIDEO", "co.valmera.app.ui.tutor.batchdetails.resources.playvideo.PlayVideoActivity");

        // Course store: a course's details, its id in paramOne
        SCREENS.put("COURSE_DETAILS", "co.valmera.app.ui.common.videostore.coursedetail.CourseDetailActivity");
        // ... and a tutor's course to edit (the store's pages link to it), its id in paramOne too
        SCREENS.put("COURSE_EDIT", "co.valmera.app.ui.common.videostore.editCourse.EditCourseActivity");

        // coupons: the tutor's coupons (drawer), a new coupon (the create_coupon link), the help page
        SCREENS.put("COUPON_LISTING", "co.valmera.app.ui.tutor.couponManagement.couponListing.CouponListing");
        SCREENS.put("COUPON_CREATE", "co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType.CouponCreateDiscountType");
        SCREENS.put("COUPON_HELP", "co.valmera.app.ui.tutor.couponManagement.couponHelp.CouponHelp");

        // a web page in the app (paramOne its address, paramTwo 0 when it may be captured), a
        // course's overview page after its payment, and the guidance videos (the faq app link)
        SCREENS.put("UTIL_WEBVIEW", "co.valmera.app.ui.common.aboutus.CommonRefreshWebViewActivity");
        SCREENS.put("COURSE_OVERVIEW_WEBVIEW", "co.valmera.app.ui.common.videostore.webview.StoreCommonWebViewActivity");
        SCREENS.put("SCREEN_HOW", "co.valmera.app.ui.common.counselling.CounsellingActivity");
        // a store page's subjective test: its answer sheets (paramOne the test, paramTwo how many)
        SCREENS.put("SCREEN_UPLOAD_ANSWER_SHEET", "co.valmera.app.ui.common.videostore.subjectiveTest.UploadAnswerSheetActivity");

        // the side panel's money and store options: credits, fee financing, a student's payments
        // (paramOne the student's id, paramTwo the name), the delivery addresses (paramOne the
        // states delivered to), recommending a course (paramOne its id, paramTwo its name,
        // paramThree and paramFour the title and message offered), a folder of study material
        // (paramOne its id, paramTwo its name, paramThree its tags), games (paramOne the game's
        // address) and a full-screen banner (paramOne its picture, paramTwo
        // "screen,paramOne,paramTwo" of its tap)
        SCREENS.put("SCREEN_CREDITS", "co.valmera.app.ui.common.creditmanagement.CreditManagementActivity");
        SCREENS.put("SCREEN_EZ_CREDIT", "co.valmera.app.ui.tutor.feemanagement.ezcredit.schemes.EzCreditSchemesActivity");
        SCREENS.put("SCREEN_STUDENT_PAYMENTS", "co.valmera.app.ui.tutor.feemanagement.students.paymentdetails.StudentPaymentDetailsActivity");
        SCREENS.put("SCREEN_ADDRESSES", "co.valmera.app.ui.common.videostore.batchdetail.overview.EditDeleteAddressActivity");
        SCREENS.put("COURSE_RECOMMEND", "co.valmera.app.ui.common.videostore.recommendCourse.RecommendCourseActivity");
        SCREENS.put("SCREEN_FOLDER", "co.valmera.app.ui.common.freeresources.studymaterial.folderdetail.FolderDetailActivity");
        SCREENS.put("SCREEN_GAMES", "co.valmera.app.ui.common.game.GameZopWebViewActivity");
        SCREENS.put("SCREEN_FULL_SCREEN", "co.valmera.app.ui.common.fullscreen.FullScreenActivity");
        // picking batches or courses (paramOne 1 for batches) and picking among the batches
        // paramOne lists (paramTwo the kind of pick)
        // the chats tab's new chat (a contact to pick) and new group (its name and members)
        SCREENS.put("CHAT_NEW", "co.valmera.app.ui.common.chatV2.createGroup.CreateGroupActivity");
        SCREENS.put("CHAT_CREATE_GROUP", "co.valmera.app.ui.common.chatV2.createGroup.CreateGroupActivity");
        SCREENS.put("SCREEN_CHAT_FILTERS", "co.valmera.app.ui.common.chat.chatwindow.ShowAllFiltersActivity");
        SCREENS.put("SCREEN_SELECT_BATCHES", "co.valmera.app.ui.common.utils.multipleselection.MultipleSelectionActivity");

        // Settings and the app's language, from the side panel's options
        SCREENS.put("SCREEN_SETTINGS", "co.valmera.app.ui.common.settings.SettingsActivity");
        SCREENS.put("SCREEN_CHANGE_LANGUAGE", "co.valmera.app.ui.common.settings.lanuage.ChangeLanguageActivity");
        // The tutor's enquiries, from the side panel
        SCREENS.put("SCREEN_ENQUIRIES", "co.valmera.app.ui.tutor.enquiry.list.EnquiryListActivity");
        // The store web view: a store page's links, and its payments (amount in paramOne, the page's
        // data for the payment in paramTwo)
        SCREENS.put("UTIL_PAYMENTS", "co.valmera.app.ui.common.utils.CommonOnlinePayActivity");
        SCREENS.put("UTIL_PAYMENTS_V2", "co.valmera.app.ui.common.utils.CommonOnlinePayActivity");
        // another store page (its address in paramOne)
        SCREENS.put("OPEN_WEBVIEW", "co.valmera.app.ui.common.videostore.webview.StoreCommonWebViewActivity");
        // Going live (a store page's too): for the batch or course in paramOne, of the batch type in paramTwo
        SCREENS.put("OPEN_GO_LIVE", "co.valmera.app.ui.common.liveClasses.AgoraLiveClassesActivity");
        SCREENS.put("SCREEN_START_BROADCAST", "co.valmera.app.ui.common.liveClasses.AgoraLiveClassesActivity");
        // The homes' tabs as screens of their own, a server-driven page (its query in paramTwo) and the
        // store's (its store query in paramTwo), titled by paramOne; the grow screens
        for (String screen : new String[]{"SCREEN_DYNAMIC", "SCREEN_DYNAMIC_STORE", "SCREEN_BATCHES", "SCREEN_HOME",
                "SCREEN_TIMETABLE", "SCREEN_REPORTS", "SCREEN_CHATS", "SCREEN_STORE"}) {
            SCREENS.put(screen, "co.valmera.app.ui.common.dynamicscreen.DynamicScreenActivity");
        }
        // the category of posters in paramOne
        SCREENS.put("SCREEN_MARKETING_COLLATERAL", "co.valmera.app.ui.tutor.grow.common.MarketingCollateralActivity");
        SCREENS.put("SCREEN_MY_VIDEOS", "co.valmera.app.ui.tutor.grow.videos.MyVideosActivity");
        // A batch's screen, by its code (paramOne), its tab (paramTwo) and a video's link (paramThree)
        SCREENS.put("SCREEN_BATCH_DETAILS", "co.valmera.app.ui.student.batchdetails.StudentBatchDetailsActivity");
        // Refer and earn, from the side panel's options
        SCREENS.put("SCREEN_REFER_EARN", "co.valmera.app.ui.tutor.referearn.ReferEarnActivity");
    }

    private static OrgSettingsResponse.OrgSettings orgData;

    /**
     * The organisation the links of this session belong to.
     */
    public static void setOrgData(OrgSettingsResponse.OrgSettings data) {
        orgData = data;
    }

    public static OrgSettingsResponse.OrgSettings getOrgData() {
        return orgData;
    }

    /**
     * The screen the link names, with the link in its extras (DEEPLINK_MODEL) and its params under
     * the names that screen reads; UTIL_BROWSER is its address (paramOne) in whatever app shows it;
     * null for a screen this app does not have.
     */
    public static Intent getDeeplinkIntent(Context context, DeeplinkModel deeplinkModel) {
        if (deeplinkModel != null && "UTIL_BROWSER".equals(deeplinkModel.getScreen())) {
            return deeplinkModel.getParamOne() == null ? null
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(deeplinkModel.getParamOne()));
        }
        String activity = deeplinkModel == null ? null : SCREENS.get(deeplinkModel.getScreen());
        if (activity == null) {
            return null;
        }
        Intent intent = new Intent().setClassName(context, activity);
        intent.putExtra("DEEPLINK_MODEL", deeplinkModel);
        String screen = deeplinkModel.getScreen();
        String paramOne = deeplinkModel.getParamOne();
        String paramTwo = deeplinkModel.getParamTwo();
        if (deeplinkModel.getScreen().startsWith("COURSE_") && deeplinkModel.getParamOne() != null
                && deeplinkModel.getParamOne().matches("\\d+")) {
            intent.putExtra("PARAM_COURSE_ID", Integer.parseInt(deeplinkModel.getParamOne()));
        }
        if (deeplinkModel.getScreen().startsWith("UTIL_PAYMENTS")) {
            intent.putExtra("PARAM_AMOUNT", deeplinkModel.getParamOne())
                    .putExtra("PARAM_UTIL_PAYMENT_DATA", deeplinkModel.getParamTwo());
        }
        if (screen.endsWith("WEBVIEW")) {
            intent.putExtra("PARAM_URL", paramOne);
            if (paramTwo != null && paramTwo.matches("\\d")) {
                intent.putExtra("PARAM_ENABLE_SECURE", Integer.parseInt(paramTwo));
            }
        }
        if ("SCREEN_GAMES".equals(screen)) {
            intent.putExtra("EXT_GAME_URL", paramOne);
        }
        if ("SCREEN_UPLOAD_ANSWER_SHEET".equals(screen)) {
            intent.putExtra("TEST_DETAILS", paramOne).putExtra("FILES_COUNT", paramTwo);
        }
        if ("SCREEN_SELECT_BATCHES".equals(screen) && paramOne != null) {
            intent.putParcelableArrayListExtra("extra_selectable_items", new com.google.gson.Gson().fromJson(paramOne,
                    new com.google.gson.reflect.TypeToken<java.util.ArrayList<co.valmera.app.data.model.base.BatchBaseModel>>() { }.getType()))
                    .putExtra("extra_type", paramTwo);
        }
        if ("SCREEN_ADDRESSES".equals(screen)) {
            intent.putExtra("STATE_ADDRESS", paramOne);
        }
        if ("SCREEN_FULL_SCREEN".equals(screen)) {
            intent.putExtra("PARAM_DEEP_LINK", new com.google.gson.Gson().toJson(deeplinkModel));
        }
        if (paramOne != null && paramOne.matches("\\d+")) {
            int id = Integer.parseInt(paramOne);
            if ("SCREEN_STUDENT_PAYMENTS".equals(screen)) {
                intent.putExtra("PARAM_STUDENT", new co.valmera.app.data.model.payments.studentpayments.PaymentStudent(id, paramTwo, null));
            } else if ("SCREEN_FOLDER".equals(screen)) {
                intent.putExtra("PARAM_ID", id).putExtra("PARAM_FOLDER_NAME", paramTwo)
                        .putParcelableArrayListExtra("PARAM_FOLDER_TAGS", deeplinkModel.getParamThree() == null
                                ? new java.util.ArrayList<>() : nameIds(deeplinkModel.getParamThree()));
            } else if ("SCREEN_CHAT_FILTERS".equals(screen)) {
                intent.putExtra("EXTRA_FILTER_TYPE", id).putExtra("EXTRA_SELECTED_FILTERS", new java.util.HashMap<Integer, Object>());
            } else if ("COURSE_RECOMMEND".equals(screen)) {
                intent.putExtra("EXTRA_COURSE_ID", id).putExtra("EXTRA_TITLE", paramTwo)
                        .putExtra("EXTRA_RECOMMEND_TITLE", deeplinkModel.getParamThree())
                        .putExtra("EXTRA_RECOMMEND_MESSAGE", deeplinkModel.getParamFour());
            }
        }
        if ("SCREEN_BATCH_DETAILS".equals(screen)) {
            // a tutor's batch screen, else the student's (a parent's too), on the link's tab
            if (new co.valmera.app.data.prefs.PreferenceHelper(context).getUserType() == AppConstants.UserType2.TUTOR.getValue()) {
                intent.setClassName(context, "co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity");
            }
            intent.putExtra("PARAM_BATCH_CODE", paramOne).putExtra("param_open_tab", paramTwo)
                    .putExtra("PARAM_THREE", deeplinkModel.getParamThree());
        }
        return intent;
    }

    /** A list of names and ids that a link's param carries as JSON. */
    private static java.util.ArrayList<co.valmera.app.data.model.base.NameId> nameIds(String json) {
        return new com.google.gson.Gson().fromJson(json,
                new com.google.gson.reflect.TypeToken<java.util.ArrayList<co.valmera.app.data.model.base.NameId>>() { }.getType());
    }

    public static void openDeeplink(Activity activity, DeeplinkModel deeplinkModel) {
        openDeeplink(activity, deeplinkModel, null);
    }

    /**
     * userType, when given, is the type of the user the link is opened for.
     */
    public static void openDeeplink(Activity activity, DeeplinkModel deeplinkModel, Integer userType) {
        if (deeplinkModel != null && "SCREEN_HELP_CHAT".equals(deeplinkModel.getScreen())) {
            new common.app.core.ui.common.shared.dialogs.HelpChatDialog(activity, deeplinkModel).show();
            return;
        }
        Intent intent = getDeeplinkIntent(activity, deeplinkModel);
        if (intent == null) {
            return;
        }
        if (userType != null) {
            intent.putExtra("PARAM_USER_TYPE", userType);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Opens the organisation's help and support link, when it has one.
     */
    public static void openHelpAndSupport(Activity activity, String supportContactInfo, int userType) {
        if (supportContactInfo == null) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(supportContactInfo)));
        } catch (ActivityNotFoundException e) {
            ErrorLogger.logException(e);
        }
    }

    public static void openHelpAndSupport(Activity activity, int organizationId, int userType) {
        String json = new co.valmera.app.data.prefs.PreferenceHelper(activity).getOrganizationDetailsJson();
        co.valmera.app.data.model.login_signup_otp.OrganizationDetails details = json == null ? null
                : new com.google.gson.Gson().fromJson(json, co.valmera.app.data.model.login_signup_otp.OrganizationDetails.class);
        if (details != null && details.getHelpAndSupport() != null) {
            openDeeplink(activity, details.getHelpAndSupport().getDeeplink(), userType);
        }
    }

    /**
     * Opens the link for a user of that type (AppConstants.UserType).
     */
    public static void navigate(Activity activity, DeeplinkModel deeplinkModel, Integer userType) {
        openDeeplink(activity, deeplinkModel, userType);
    }

    public static final class CompanionCalls {
        private CompanionCalls() {
        }

        /**
         * A link opened from a context: its screen starts as a new task when the context is no
         * activity.
         */
        public void showHelpVideo(Activity activity, HelpVideoData helpVideo) {
            DeeplinkHelperInstance.openHelpVideo(activity, helpVideo);
        }

        public void openDeeplink(Context context, DeeplinkModel deeplinkModel, Integer userType) {
            if (context instanceof Activity) {
                DeeplinkNavigator.openDeeplink((Activity) context, deeplinkModel, userType);
            } else {
                Intent intent = getDeeplinkIntent(context, deeplinkModel);
                if (intent != null) {
                    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        }
    }

    // Notifications

    /**
     * The image library: the web page the link (UTIL_WEBVIEW) names, opened for a user of that
     * type, which hands the picked image back ("data" {imgUrl, imgTitle}).
     */
    public static Intent getLibraryIntent(Context context, DeeplinkModel deeplinkModel, Integer userType) {
        return getDeeplinkIntent(context, deeplinkModel).putExtra("PARAM_USER_TYPE", userType);
    }

    public static void openHelpVideo(Activity activity, HelpVideoData helpVideo) {
        DeeplinkHelperInstance.openHelpVideo(activity, helpVideo);
    }

    // Chat window, chatV2 and the web view

    public static final DeeplinkNavigator INSTANCE = new DeeplinkNavigator();

    /**
     * The screen the link names, to start for a result.
     */
    public Intent buildIntent(Activity activity, DeeplinkModel deeplinkModel, Integer userType) {
        Intent intent = getDeeplinkIntent(activity, deeplinkModel);
        return intent == null ? null : intent.putExtra("PARAM_USER_TYPE", userType);
    }

    public static void navigateTo(Activity activity, DeeplinkModel deeplinkModel, int userType) {
        navigate(activity, deeplinkModel, userType);
    }

    // Course store: the course list and content open a course's details

    public static Intent buildIntent(Context context, DeeplinkModel deeplinkModel) {
        return getDeeplinkIntent(context, deeplinkModel);
    }

    // Coupons: the listing's help link

    public static void navigate(Activity activity, DeeplinkModel deeplinkModel) {
        navigate(activity, deeplinkModel, null);
    }

    // Sign-up: the new session's token, which the links opened from now on carry

    private static String token;

    public static void saveToken(String userToken) {
        token = userToken;
    }

    /**
     * Opens the screen the page's link names; UTIL_SHARE_IMAGE_BASE64 shares the page's picture
     * (a Base64 PNG in paramOne) with its text (paramTwo) to the app the user picks.
     */
    public static void navigate(Context context, DeeplinkModel deeplinkModel) {
        if ("UTIL_SHARE_IMAGE_BASE64".equals(deeplinkModel.getScreen()) && context instanceof Activity
                && deeplinkModel.getParamOne() != null) {
            byte[] png = android.util.Base64.decode(deeplinkModel.getParamOne(), android.util.Base64.DEFAULT);
            DownloadHelper2.INSTANCE.shareBitmap(android.graphics.BitmapFactory.decodeByteArray(png, 0, png.length),
                    (Activity) context, deeplinkModel.getParamTwo());
            return;
        }
        new CompanionCalls().openDeeplink(context, deeplinkModel, null);
    }
}
