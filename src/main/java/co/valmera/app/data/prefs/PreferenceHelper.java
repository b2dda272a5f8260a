/*
 * Keeps the app's state in one private SharedPreferences file with one key per value; objects such
 * as the organisation's settings and the help videos are stored as Gson JSON strings. Each setter
 * writes through an edit of its own ending in apply(), so a value is readable in memory at once
 * and reaches disk later. Getters read the same literal keys back, each with the default it names.
 * The three key arrays group keys for the clear methods, which drop one group in one edit and
 * leave every other key in place, such as the selected organisation or student.
 */
package co.valmera.app.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.model.splash.OrgSettingsResponse;
import co.valmera.app.utils.AppConstants;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The app's preferences: the signed-in user, the session's tokens and the organisation's settings.
 * A getter whose value was never stored gives -1 for an id or type, false for a flag, null for a
 * text.
 */
public class PreferenceHelper {
    /**
     * Every instance opens this same file by name, so helpers made from different contexts see
     * each other's values.
     */
    public static final String PREF_FILE = "valmera_prefs";

    /**
     * Removed together by clearSession. A key here must match the getter's literal exactly, or it
     * survives the clear; notificationCount and permissionAccepted are listed, so both reset on
     * sign-out.
     */
    private static final String[] SESSION_KEYS = {"accessToken", "refreshToken", "tokenExpiryTime", "loginMode",
            "userId", "userType", "userName", "userEmail", "userMobile", "userImageUrl", "userDob", "userBio",
            "userCreatedDate", "tutorId", "studentId", "parentId", "guestId", "currentStudentId", "loginDetailsJson",
            "notificationCount", "permissionAccepted"};
    /**
     * Removed by clearUserData; sms, emails and notifications are listed, so their getters fall
     * back to their defaults afterwards.
     */
    private static final String[] USER_DATA_KEYS = {"childrenJson", "parentsJson", "premiumExpiry", "premiumStatus",
            "premiumType", "upgradeToProJson", "sms", "emails", "notifications"};
    /**
     * Removed by clearAppState; with deviceTokenRegistered gone, isFcmTokenRegistered reads false
     * until the token is registered again.
     */
    private static final String[] APP_STATE_KEYS = {"taxRate", "feeCaretakerId", "fcmToken", "deviceTokenRegistered",
            "tokenRefreshRequired"};

    /**
     * Protected so that a subclass can read and write keys this class does not cover.
     */
    protected final SharedPreferences prefs;
    /**
     * One Gson per helper, reused for every JSON read and write below.
     */
    private final Gson gson = new Gson();

    public PreferenceHelper(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    private void put(String key, String value) {
        // Each put opens and applies its own editor, so a method calling three puts makes three
        // separate commits, each visible at once to later reads.
        prefs.edit().putString(key, value).apply();
    }

    private void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    private void put(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    private void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    private void remove(String... keys) {
        // All removals share one editor and one apply, so a whole key group disappears together;
        // an empty array just applies an empty edit.
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    public OrgSettingsResponse getOrgSettings() {
        // Gson returns null for a null string, so this is null until setOrgSettings has run.
        return gson.fromJson(prefs.getString("orgSettingsJson", null), OrgSettingsResponse.class);
    }

    public String getWebEngageLuid() {
        return prefs.getString("webEngageLuid", null);
    }

    // Session

    public String getAccessToken() {
        return prefs.getString("accessToken", null);
    }

    public void setAuthToken(String token) {
        put("accessToken", token);
    }

    public String getRefreshToken() {
        return prefs.getString("refreshToken", null);
    }

    public void setRefreshToken(String refreshToken) {
        put("refreshToken", refreshToken);
    }

    public void saveTokens(String authToken, String refreshToken) {
        // Two separate writes: a reader between them can see the new access token beside the old
        // refresh token.
        setAuthToken(authToken);
        setRefreshToken(refreshToken);
    }

    /**
     * In milliseconds since the epoch; 0 means the token does not expire.
     */
    public void setTokenExpiryTime(long tokenExpiryTime) {
        put("tokenExpiryTime", tokenExpiryTime);
    }

    public boolean hasValidToken() {
        // A missing expiry reads as 0, which counts as never expiring.
        long expiry = prefs.getLong("tokenExpiryTime", 0);
        // Example: a token "abc" with expiry 0 gives true; the same token with an expiry already
        // in the past gives false; a null or empty token gives false whatever the expiry.
        return getAccessToken() != null && !getAccessToken().isEmpty()
                && (expiry == 0 || expiry > System.currentTimeMillis());
    }

    public int getLoginMode() {
        // loginMode is in SESSION_KEYS, so after clearSession or on a fresh install this reads the
        // logged-out mode's type.
        return prefs.getInt("loginMode", AppConstants.LoginMode.MODE_LOGGED_OUT.getType());
    }

    public void setLoginMode(AppConstants.LoginMode loginMode) {
        put("loginMode", loginMode.getType());
    }

    /**
     * Forgets the session: tokens, the user and their ids.
     */
    public void clearSession() {
        // The login contact, the selected student and the organisation's settings are not in
        // SESSION_KEYS and stay.
        remove(SESSION_KEYS);
    }

    public void clearUserData() {
        remove(USER_DATA_KEYS);
    }

    public void clearAppState() {
        remove(APP_STATE_KEYS);
    }

    // User

    public int getUserId() {
        return prefs.getInt("userId", -1);
    }

    public void setUserId(int userId) {
        put("userId", userId);
    }

    public int getUserRecordId() {
        // Reads the same userId key as getUserId.
        return getUserId();
    }

    public int getUserType() {
        return prefs.getInt("userType", -1);
    }

    public void setUserType(int userType) {
        put("userType", userType);
    }

    public String getUserName() {
        return prefs.getString("userName", null);
    }

    public void setUserName(String userName) {
        put("userName", userName);
    }

    public String getUserEmail() {
        return prefs.getString("userEmail", null);
    }

    public String getUserEmail2() {
        // Same key and value as getUserEmail.
        return getUserEmail();
    }

    public void setUserEmail(String userEmail) {
        put("userEmail", userEmail);
    }

    public String getUserMobile() {
        return prefs.getString("userMobile", null);
    }

    public String getUserPhone() {
        // Same key and value as getUserMobile.
        return getUserMobile();
    }

    public void setUserMobile(String userMobile) {
        put("userMobile", userMobile);
    }

    public void saveUserDetails(String name, String email, String mobile) {
        // Three independent writes; a null argument stores null under its key.
        setUserName(name);
        setUserEmail(email);
        setUserMobile(mobile);
    }

    public void setUserImageUrl(String url) {
        put("userImageUrl", url);
    }

    public void setUserDob(String dob) {
        put("userDob", dob);
    }

    public void setUserBio(String bio) {
        put("userBio", bio);
    }

    public void setUserCreatedDate(String date) {
        put("userCreatedDate", date);
    }

    public int getTutorId() {
        return prefs.getInt("tutorId", -1);
    }

    public void setTutorId(int tutorId) {
        put("tutorId", tutorId);
    }

    public void setStudentId(int studentId) {
        put("studentId", studentId);
    }

    public void setParentId(int parentId) {
        put("parentId", parentId);
    }

    public void setGuestId(int guestId) {
        put("guestId", guestId);
    }

    public int getCurrentStudentId() {
        return prefs.getInt("currentStudentId", -1);
    }

    public void setCurrentStudentId(int studentId) {
        put("currentStudentId", studentId);
    }

    /**
     * The child a parent chose; it outlives the session so that the choice stays after signing in
     * again.
     */
    public int getSelectedStudent() {
        // selectedStudentId is in no clear list, which is how the choice outlives clearSession.
        return prefs.getInt("selectedStudentId", -1);
    }

    public String getChildrenJson() {
        return prefs.getString("childrenJson", null);
    }

    public void setChildrenJson(String json) {
        put("childrenJson", json);
    }

    public void setParentsJson(String json) {
        put("parentsJson", json);
    }

    public String getPlanType() {
        // Unlike the other text getters, an unset value reads as an empty string, not null;
        // setPremiumType writes this same key.
        return prefs.getString("premiumType", "");
    }

    public void setPremiumType(String premiumType) {
        put("premiumType", premiumType);
    }

    public void setPremiumExpiry(String premiumExpiry) {
        put("premiumExpiry", premiumExpiry);
    }

    public void setPremiumStatus(int premiumStatus) {
        put("premiumStatus", premiumStatus);
    }

    public void setUpgradeToProJson(String json) {
        put("upgradeToProJson", json);
    }

    public int getAccountStatus() {
        return prefs.getInt("accountStatus", -1);
    }

    public boolean isFlagEnabled() {
        return prefs.getBoolean("flagEnabled", false);
    }

    public boolean hasFlag(String key) {
        // The key is prefixed, so hasFlag("x") reads "flag_x"; any flag never stored is false.
        return prefs.getBoolean("flag_" + key, false);
    }

    public int getAppVersionCode() {
        return prefs.getInt("appVersionCode", -1);
    }

    // User settings

    /**
     * Whether the user sends SMS by default, as an AppConstants.YesNoFlag value.
     */
    public int getSmsSetting() {
        // Reads the key setSmsEnabled writes; with nothing stored, or after clearUserData, it is
        // NO's value.
        return prefs.getInt("sms", AppConstants.YesNoFlag.NO.getValue());
    }

    public void setSmsEnabled(int sms) {
        put("sms", sms);
    }

    public void setEmailsEnabled(int emails) {
        put("emails", emails);
    }

    public void setNotificationsEnabled(int notifications) {
        put("notifications", notifications);
    }

    public void setSoundEnabled(boolean enabled) {
        put("soundEnabled", enabled);
    }

    // Fees

    public float getCachedTaxRate() {
        // -1 tells a missing rate from a real 0; taxRate is in APP_STATE_KEYS, so clearAppState
        // brings it back to -1.
        return prefs.getFloat("taxRate", -1.0F);
    }

    public void setTaxRate(float taxRate) {
        // There is no float put overload, so the edit is written out here.
        prefs.edit().putFloat("taxRate", taxRate).apply();
    }

    public void setFeeCaretakerId(int caretakerId) {
        put("feeCaretakerId", caretakerId);
    }

    public int getCaretakerTutorId() {
        return prefs.getInt("caretakerTutorId", -1);
    }

    // Push

    public void setFcmToken(String token) {
        put("fcmToken", token);
    }

    public void setDeviceTokenRegistered(boolean registered) {
        put("deviceTokenRegistered", registered);
    }

    public boolean isFcmTokenRegistered() {
        return prefs.getBoolean("deviceTokenRegistered", false);
    }

    public void setTokenRefreshRequired(boolean required) {
        put("tokenRefreshRequired", required);
    }

    // Organisation

    public int getOrgId() {
        return prefs.getInt("orgId", -1);
    }

    public int getSelectedOrgId() {
        // Falls back to getOrgId when no organisation was chosen; with neither stored, both give
        // -1.
        return prefs.getInt("selectedOrgId", getOrgId());
    }

    public void setSelectedOrgId(int orgId) {
        put("selectedOrgId", orgId);
    }

    public String getOrganizationDetailsJson() {
        return prefs.getString("orgDetailsJson", null);
    }

    public void setOrgDetailsJson(String json) {
        put("orgDetailsJson", json);
    }

    public ArrayList<HelpVideoData> getHelpVideoList() {
        // The TypeToken keeps the element type, so Gson builds HelpVideoData objects rather than
        // maps; null when nothing is stored.
        return gson.fromJson(prefs.getString("helpVideos", null), new TypeToken<ArrayList<HelpVideoData>>() {
        }.getType());
    }

    public void setHelpVideos(ArrayList<HelpVideoData> helpVideos) {
        // Gson writes a null list as the text "null", which reads back as null.
        put("helpVideos", gson.toJson(helpVideos));
    }

    public int getActiveSubscriberFlag() {
        // Unlike the ids above, an unset flag reads as 0, not -1.
        return prefs.getInt("activeSubscriber", 0);
    }

    public void setActiveSubscriber(int flag) {
        put("activeSubscriber", flag);
    }

    public void setContentStoreEnabled(int flag) {
        put("contentStoreEnabled", flag);
    }

    public void setStoreEnabled(int flag) {
        put("storeEnabled", flag);
    }

    public void setGroupStudyEnabled(int flag) {
        put("groupStudyEnabled", flag);
    }

    public void setGenericShareEnabled(int flag) {
        put("genericShareEnabled", flag);
    }

    public void setYoutubeKey(String key) {
        put("youtubeKey", key);
    }

    public void setWatermarkActive(int flag) {
        put("watermarkActive", flag);
    }

    public void setTotalStudents(String totalStudents) {
        put("totalStudents", totalStudents);
    }

    public void setOrgCreatedDate(Long date) {
        // putLong needs a primitive, so a null date is stored as 0; the ternary widens to long and
        // picks the long put.
        put("orgCreatedDate", date == null ? 0 : date);
    }

    public void setTotalSignedUp(int total) {
        put("totalSignedUp", total);
    }

    public void setTotalStudyMaterial(int total) {
        put("totalStudyMaterial", total);
    }

    public void setAppUsageStartDate(String date) {
        put("appUsageStartDate", date);
    }

    public void setYoutubeHtml(String html) {
        put("youtubeHtml", html);
    }

    public void setUxCamEnabled(int flag) {
        put("uxCamEnabled", flag);
    }

    public void setWebSocketEnabled(int flag) {
        put("webSocketEnabled", flag);
    }

    public void setFacebookAppId(String id) {
        put("facebookAppId", id);
    }

    public void setFacebookClientToken(String token) {
        put("facebookClientToken", token);
    }

    public void setRestrictScreenCast(int flag) {
        put("restrictScreenCast", flag);
    }

    public void setCurrencySymbol(String symbol) {
        put("currencySymbol", symbol);
    }

    public void setAppIconUrl(String url) {
        put("appIconUrl", url);
    }

    public void setOrgName(String name) {
        put("orgName", name);
    }

    public void setContactUsJson(String json) {
        put("contactUsJson", json);
    }

    public void setSendSmsEnabled(int flag) {
        put("sendSmsEnabled", flag);
    }

    public void setNewStoreUi(int flag) {
        put("newStoreUi", flag);
    }

    public void setNewLoader(int flag) {
        put("newLoader", flag);
    }

    public void setWebStoreEnabled(int flag) {
        put("webStoreEnabled", flag);
    }

    public void setWebStoreUrl(String url) {
        put("webStoreUrl", url);
    }

    public void setOrgAppColor(String color) {
        put("orgAppColor", color);
    }

    public void setMarketingImage(String url) {
        put("marketingImage", url);
    }

    public void setDiyEnabled(int flag) {
        put("diyEnabled", flag);
    }

    // Fees, payments and credits

    public String getCurrencySymbol() {
        return prefs.getString("currencySymbol", null);
    }

    public int getStudentId() {
        return prefs.getInt("studentId", -1);
    }


    // The start: the organisation's settings, the contact the user last logged in with, the
    // install referrer and the launch block.

    public void setOrgSettings(OrgSettingsResponse orgSettings) {
        put("orgSettingsJson", gson.toJson(orgSettings));
    }

    /**
     * The organisation's code and id, as the deep links of the app carry them.
     */
    public OrgSettingsResponse.OrgSettings getOrgData() {
        OrgSettingsResponse settings = getOrgSettings();
        // Null both when no settings are stored and when the stored settings carry no data.
        return settings != null ? settings.getData() : null;
    }

    public String getLoginMobile() {
        return prefs.getString("loginMobile", null);
    }

    public void setLoginMobile(String mobile) {
        put("loginMobile", mobile);
    }

    public String getLoginEmail() {
        return prefs.getString("loginEmail", null);
    }

    public void setLoginEmail(String email) {
        put("loginEmail", email);
    }

    public String getUtmReferrer() {
        return prefs.getString("utmReferrer", null);
    }

    public void setUtmReferrer(String referrer) {
        put("utmReferrer", referrer);
    }

    public boolean isLaunchBlocked() {
        return prefs.getBoolean("launchBlocked", false);
    }

    // The home screens and their side panel.

    /**
     * The details of the signed-in user's type, as the login gave them (LoginResponse).
     */
    public String getLoginDetailsJson() {
        return prefs.getString("loginDetailsJson", null);
    }

    public void setLoginDetailsJson(String json) {
        put("loginDetailsJson", json);
    }

    public OrganizationDetails getOrganizationDetails() {
        String json = getOrganizationDetailsJson();
        // A null or empty string gives null without calling Gson.
        return json == null || json.isEmpty() ? null : gson.fromJson(json, OrganizationDetails.class);
    }

    public void setSelectedStudent(int studentId) {
        put("selectedStudentId", studentId);
    }

    public String getFcmToken() {
        return prefs.getString("fcmToken", null);
    }

    public int getSendSmsEnabled() {
        // With nothing stored this reads NO's value, like getSmsSetting.
        return prefs.getInt("sendSmsEnabled", AppConstants.YesNoFlag.NO.getValue());
    }

    public int getNotificationCount() {
        // notificationCount is in SESSION_KEYS, so it reads 0 again after clearSession.
        return prefs.getInt("notificationCount", 0);
    }

    public void setNotificationCount(int count) {
        put("notificationCount", count);
    }

    public boolean isPermissionAccepted() {
        // Listed in SESSION_KEYS, so it reads false again after clearSession.
        return prefs.getBoolean("permissionAccepted", false);
    }

    public void setPermissionAccepted(boolean accepted) {
        put("permissionAccepted", accepted);
    }

    public void setOrgCode(String orgCode) {
        put("orgCode", orgCode);
    }

    public String getDateFormatPrimary() {
        return prefs.getString("dateFormatPrimary", null);
    }

    public String getDateFormatSecondary() {
        return prefs.getString("dateFormatSecondary", null);
    }

    public int getRevolveUserState() {
        // Unset reads as 0.
        return prefs.getInt("revolveUserState", 0);
    }

    public boolean isReferrerFetched() {
        return prefs.getBoolean("referrerFetched", false);
    }

    public void setUtmData(String utmJson, String referrer) {
        // Three separate writes; utmReferrer is the same key getUtmReferrer and setUtmReferrer
        // use, so this overwrites any referrer stored before.
        put("utmJson", utmJson);
        put("utmReferrer", referrer);
        // Marks the referrer step as done, so isReferrerFetched returns true from now on.
        put("referrerFetched", true);
    }

    // Offline player (offline area)

    /**
     * Whether the organisation forbids casting its videos; the organisation's default is yes.
     */
    public int getRestrictScreenCast() {
        // restrictScreenCast is in no clear list, so the last stored value stays after sign-out
        // and every clear.
        return prefs.getInt("restrictScreenCast", AppConstants.YesNoFlag.YES.getValue());
    }
}
