/*
 * Acts as the app's single data gateway. It inherits preference storage from PreferenceHelper and
 * wraps each backend endpoint of ApiService in a method that presenters call. A typical endpoint
 * method builds a Gson JsonObject body from its arguments and reads the saved access token through
 * getAccessToken() when it is called. It then returns the Retrofit Observable as is, or mapped to
 * its data part; callers choose the schedulers and subscribe. Preference helpers read and write
 * the shared prefs under fixed keys, each with its own default for a key never written.
 */
package co.valmera.app.data;

import co.valmera.app.data.model.batch.settings.BatchSettingsModel;
import co.valmera.app.data.model.tests.CreatedTest;
import co.valmera.app.data.model.tests.Topic;
import co.valmera.app.data.model.leaderboard.Leaderboard;
import co.valmera.app.data.model.tests.TestPaper;
import co.valmera.app.data.model.homework.HomeworkDetail;
import co.valmera.app.data.model.tests.TestStudents;
import co.valmera.app.data.model.student.TestLinkModel;

import android.content.Context;

import co.valmera.app.data.model.notices.history.NoticeResponse;
import co.valmera.app.data.model.studentlist.StudentListModel;
import co.valmera.app.data.model.base.BatchCodeResponse;
import co.valmera.app.data.model.base.BatchResponse;
import co.valmera.app.data.model.student.AddContactsResponse;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.base.NameIdListResponse;
import co.valmera.app.data.model.batch.settings.CownerResponse;
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.attendance.AttendanceItemModel;
import co.valmera.app.data.model.attendance.StudentAttendanceModel;
import co.valmera.app.data.model.student.dashboard.StudentBatchTest;
import co.valmera.app.data.model.student.dashboard.StudentBatchTestsResponse;
import co.valmera.app.data.model.student.dashboard.StudentDashboard;
import co.valmera.app.data.model.student.dashboard.StudentDashboardResponse;
import co.valmera.app.data.model.base.ForceUpdateModel;
import co.valmera.app.data.model.login_signup_otp.GenerateOtpResponse;
import co.valmera.app.data.model.login_signup_otp.LoginResponse;
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails;
import co.valmera.app.data.model.splash.OrgSettingsResponse;
import co.valmera.app.data.model.tabs.BottomTabsResponse;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.timetable.EventBatchesResponse;
import co.valmera.app.data.model.timetable.TimetableResponse;
import co.valmera.app.data.model.base.AuthTokenModel;
import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.chatV2.filters.FiltersData;
import co.valmera.app.data.model.counselling.CounsellingModel;
import co.valmera.app.data.model.editProfile.VerifyEmailResponseModel;
import co.valmera.app.data.model.freeresources.FolderDetailModel;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.data.model.login_signup_otp.OrgDetailsResponse;
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
import co.valmera.app.data.model.grow.posters.PostersModel;
import co.valmera.app.data.model.grow.videos.CreateVideoTemplateResponseModel;
import co.valmera.app.data.model.grow.videos.GrowVideoTemplateFormModel;
import co.valmera.app.data.model.grow.videos.MyVideosTemplatesModel;
import co.valmera.app.data.model.liveClasses.courseList.CourseListModel;
import co.valmera.app.data.network.ApiService;
import co.valmera.app.data.network.NetworkSingleton;
import co.valmera.app.data.prefs.PreferenceHelper;
import co.valmera.app.data.model.batch.list.BatchListResponse;
import co.valmera.app.data.model.credit.CreditHistoryResponse;
import co.valmera.app.data.model.credit.CreditInfo;
import co.valmera.app.data.model.credit.CreditRedeemResponse;
import co.valmera.app.data.model.payments.ezcredit.EzCreditSchemesResponse;
import co.valmera.app.data.model.payments.feerecord.FeeRecordResponse;
import co.valmera.app.data.model.payments.studentpayments.StudentSummary;
import co.valmera.app.data.model.payments.transactions.FeeTransactionsResponse;
import co.valmera.app.data.model.payments.transactions.UnpaidSummaryModel;
import co.valmera.app.data.model.payments.feerecord.FeeRecordInstalment;
import co.valmera.app.utils.AppConstants;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import java.io.File;
import java.nio.file.Files;

import javax.inject.Inject;
import javax.inject.Singleton;

import java.util.Collection;
import java.util.List;

import io.reactivex.Observable;

/**
 * What presenters read and change: the preferences (PreferenceHelper) and the backend's API. The
 * API goes through NetworkSingleton's client without certificate pins: the pinned keys live in a
 * native library this build does not have.
 */
@Singleton
public class DataManager extends PreferenceHelper {

    /**
     * Source of the Retrofit instance that api() builds the ApiService from.
     */
    private final NetworkSingleton networkSingleton;
    /**
     * Null until the first api() call; every endpoint method goes through api() rather than this
     * field.
     */
    private ApiService apiService;

    @Inject
    public DataManager(Context context, NetworkSingleton networkSingleton) {
        // PreferenceHelper is built from the context before the network field is set.
        super(context);
        this.networkSingleton = networkSingleton;
    }

    /**
     * Creates the service from the non-pinned Retrofit on the first call, then returns that same
     * service on every later call.
     */
    private ApiService api() {
        if (apiService == null) {
            apiService = networkSingleton.getNonPinnedRetrofit().create(ApiService.class);
        }
        return apiService;
    }

    /**
     * No saved access token is read; the whole request comes from the caller's body.
     */
    public Observable<AuthTokenModel> refreshAuthToken(JsonObject body) {
        return api().refreshAuthToken(body);
    }

    /**
     * These three calls take the token from the caller instead of reading the saved one, so the
     * token may differ from what is stored.
     */
    public Observable<OrgDetailsResponse> getOrgDetailsResponse(String token) {
        return api().getOrgDetails(token);
    }

    public Observable<BaseResponseModel> registerDeviceToken(String token, JsonObject body) {
        return api().registerDeviceToken(token, body);
    }

    /**
     * LoginViewModel.logEvent posts student funnel events here, passing the saved token it read
     * itself.
     */
    public Observable<BaseResponseModel> postFunnelEvent(String token, JsonObject body) {
        return api().postFunnelEvent(token, body);
    }

    /**
     * caretakerTutorId is boxed and may be null; it is passed to the service unchanged.
     */
    public Observable<FeeSettingsModel> getFeeSettings(String token, Integer caretakerTutorId) {
        return api().getFeeSettings(token, caretakerTutorId);
    }

    public Observable<CreateLeadResponse> getInstalment(String token, JsonObject body) {
        return api().getInstalment(token, body);
    }

    /**
     * From here on most methods read the saved access token when they are called. An Observable
     * built before the token changes still carries the old token.
     */
    public Observable<AttendanceItemModel> getAttendance(int batchId, String date, int classId) {
        return api().getAttendance(getAccessToken(), batchId, date, classId);
    }

    /**
     * Records a class's first attendance, with its topic; classId -1 is a day without a class.
     */
    public Observable<BaseResponseModel> markAttendance(int batchId, String date, JsonArray attendance, boolean sendSms,
                                                        int classId, String topic) {
        // Example body: {date, classId, attendance: [...], sendSms: true, topic: "Algebra"}. Date
        // and classId come from attendanceBody, so mark, update and topic requests share the same
        // keys.
        JsonObject body = attendanceBody(date, classId);
        body.add("attendance", attendance);
        body.addProperty("sendSms", sendSms);
        body.addProperty("topic", topic);
        return api().markAttendance(getAccessToken(), batchId, body);
    }

    /**
     * Changes the records of the students in attendance only.
     */
    public Observable<BaseResponseModel> updateAttendance(int batchId, String date, JsonArray attendance, boolean sendSms,
                                                          int classId) {
        // Same body as markAttendance without the topic key.
        JsonObject body = attendanceBody(date, classId);
        body.add("attendance", attendance);
        body.addProperty("sendSms", sendSms);
        return api().updateAttendance(getAccessToken(), batchId, body);
    }

    public Observable<BaseResponseModel> updateAttendanceTopic(int batchId, String date, String topic, int classId) {
        // Only date, classId and topic are sent; no attendance array goes with a topic change.
        JsonObject body = attendanceBody(date, classId);
        body.addProperty("topic", topic);
        return api().updateAttendanceTopic(getAccessToken(), batchId, body);
    }

    public Observable<BaseResponseModel> updateAttendanceRemark(int studentId, int attendanceId, String remark,
                                                                int batchId, int classId) {
        // Built by hand rather than with attendanceBody: no date is sent, and the attendance
        // record is named by attendanceId in the call instead.
        JsonObject body = new JsonObject();
        body.addProperty("studentId", studentId);
        body.addProperty("remark", remark);
        body.addProperty("batchId", batchId);
        body.addProperty("classId", classId);
        return api().updateAttendanceRemark(getAccessToken(), attendanceId, body);
    }

    /**
     * Shared start of the attendance bodies; callers add their own fields after it.
     */
    private JsonObject attendanceBody(String date, int classId) {
        JsonObject body = new JsonObject();
        body.addProperty("date", date);
        body.addProperty("classId", classId);
        return body;
    }

    // Fees, payments and credits

    /**
     * Batch ids go as one comma-separated list; none (or null) means all batches.
     */
    private static String joinIds(Collection<Integer> ids) {
        // Null and empty both give null rather than an empty string. For example, [] gives null
        // and [3, 7, 12] gives "3,7,12".
        if (ids == null || ids.isEmpty()) {
            return null;
        }
        StringBuilder joined = new StringBuilder();
        for (Integer id : ids) {
            // A comma goes before every id but the first; a null element is appended as the text
            // null.
            joined.append(joined.length() == 0 ? "" : ",").append(id);
        }
        return joined.toString();
    }

    public Observable<UnpaidSummaryModel> getUnpaidSummary(String startDate, String endDate, Collection<Integer> batchIds) {
        // Batch ids go through joinIds, so an empty selection sends null for the batch filter.
        return api().getUnpaidSummary(getAccessToken(), startDate, endDate, joinIds(batchIds));
    }

    public Observable<FeeTransactionsResponse> getUnpaidTransactions(String startDate, String endDate, Collection<Integer> batchIds,
                                                                     String search, int page) {
        // search and page pass through unchanged; the batch filter is joined the same way as in
        // getUnpaidSummary.
        return api().getUnpaidTransactions(getAccessToken(), startDate, endDate, joinIds(batchIds), search, page);
    }

    public Observable<BatchListResponse> getFeeBatches() {
        return api().getFeeBatches(getAccessToken());
    }

    public Observable<BaseResponseModel> sendFeeReminder(int userFeeId, int transactionId, int senderId) {
        // All three ids go in the body; senderId is whatever the caller passes, not read from the
        // saved user.
        JsonObject body = new JsonObject();
        body.addProperty("userFeeId", userFeeId);
        body.addProperty("transactionId", transactionId);
        body.addProperty("senderId", senderId);
        return api().sendFeeReminder(getAccessToken(), body);
    }

    public Observable<StudentSummary> getStudentFeeSummary(int studentId) {
        return api().getStudentFeeSummary(getAccessToken(), studentId);
    }

    public Observable<FeeTransactionsResponse> getStudentTransactions(int studentId, String status) {
        return api().getStudentTransactions(getAccessToken(), studentId, status);
    }

    /**
     * The transaction is named in the call; the body holds only the payment mode, receipt date and
     * remarks, any of which may be null.
     */
    public Observable<BaseResponseModel> recordFeePayment(int transactionId, String paymentMode, String receiptDate, String remarks) {
        JsonObject body = new JsonObject();
        body.addProperty("paymentMode", paymentMode);
        body.addProperty("receiptDate", receiptDate);
        body.addProperty("remarks", remarks);
        return api().recordFeePayment(getAccessToken(), transactionId, body);
    }

    /**
     * Amounts in paise: what the gateway took for the fees, and the handling fee on top.
     */
    public Observable<BaseResponseModel> makeFeePayment(long amount, long handlingFee, int studentId, String gatewayPaymentId,
                                                        List<Integer> transactionIds) {
        // Amounts are longs, so paise totals never pass through floating point; for example,
        // 150000 paise is sent as 150000.
        JsonObject body = new JsonObject();
        body.addProperty("amount", amount);
        body.addProperty("handlingFee", handlingFee);
        body.addProperty("studentId", studentId);
        // The gateway's payment id travels under the key the backend expects for it.
        body.addProperty("razorpayPaymentId", gatewayPaymentId);
        // The id list becomes a JSON array such as [12, 15]; a null list becomes JSON null.
        body.add("transactionIds", new Gson().toJsonTree(transactionIds));
        return api().makeFeePayment(getAccessToken(), body);
    }

    public Observable<FeeRecordResponse> getFeeRecord(int feeRecordId) {
        return api().getFeeRecord(getAccessToken(), feeRecordId);
    }

    /**
     * Adds the instalment to the record, or changes the one with its id.
     */
    public Observable<FeeRecordResponse> saveInstalment(int feeRecordId, FeeRecordInstalment instalment) {
        // The whole instalment is serialised with a new Gson, so every serialisable field of
        // FeeRecordInstalment goes in the body.
        JsonObject body = new Gson().toJsonTree(instalment).getAsJsonObject();
        // Id 0 marks a new instalment and posts it to the record. Any other id updates that
        // instalment; for example, id 42 goes to updateInstalment with 42.
        return instalment.getId() == 0 ? api().addInstalment(getAccessToken(), feeRecordId, body)
                : api().updateInstalment(getAccessToken(), feeRecordId, instalment.getId(), body);
    }

    public Observable<EzCreditSchemesResponse> getEzCreditSchemes() {
        return api().getEzCreditSchemes(getAccessToken());
    }

    /**
     * The page goes to the service as given.
     */
    public Observable<CreditHistoryResponse> getCreditHistory(int page) {
        return api().getCreditHistory(getAccessToken(), page);
    }

    /**
     * The body is just {credits: n}; n is not checked here, so zero or negative values are sent as
     * well.
     */
    public Observable<CreditRedeemResponse> redeemCredits(int credits) {
        JsonObject body = new JsonObject();
        body.addProperty("credits", credits);
        return api().redeemCredits(getAccessToken(), body);
    }

    public Observable<CreditInfo> getCreditInfo() {
        return api().getCreditInfo(getAccessToken());
    }

    // Settings: the user's as the server last gave them, and this device's own

    public Observable<JsonObject> getUserSettings() {
        // Returned as a raw JsonObject; saveUserSettings copies its known keys into the
        // preferences.
        return api().getUserSettings(getAccessToken());
    }

    public Observable<JsonObject> updateUserSettings(JsonObject body) {
        // The caller's body is sent as is.
        return api().updateUserSettings(getAccessToken(), body);
    }

    public Observable<co.valmera.app.data.model.base.NameIdListResponse> getRegisteredUsers() {
        return api().getRegisteredUsers(getAccessToken());
    }

    public Observable<BaseResponseModel> deleteRegisteredUser(int userId) {
        return api().deleteRegisteredUser(getAccessToken(), userId);
    }

    public Observable<BaseResponseModel> logout() {
        return api().logout(getAccessToken());
    }

    /**
     * Copies each of the seven listed keys present in settings as an int. A key absent from
     * settings keeps its stored value, and a null settings object writes nothing.
     */
    public void saveUserSettings(JsonObject settings) {
        android.content.SharedPreferences.Editor editor = prefs.edit();
        for (String key : new String[]{"sms", "emails", "storeEnabled", "storeAvailable", "groupStudyEnabled",
                "customGrading", "registeredUser"}) {
            if (settings != null && settings.has(key)) {
                // getAsInt throws for a value that is not a number; the exception leaves the loop
                // before apply, so no key from that call is saved.
                editor.putInt(key, settings.get(key).getAsInt());
            }
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the getters below see the new values immediately.
        editor.apply();
    }

    public int getEmailSetting() {
        // Defaults to NO until the settings have been saved at least once; the store getters below
        // do the same.
        return prefs.getInt("emails", AppConstants.YesNoFlag.NO.getValue());
    }

    public int getStoreSetting() {
        return prefs.getInt("storeEnabled", AppConstants.YesNoFlag.NO.getValue());
    }

    public int getStoreAvailability() {
        return prefs.getInt("storeAvailable", AppConstants.YesNoFlag.NO.getValue());
    }

    public int getGroupStudySetting() {
        // Defaults to INVALID rather than NO, so a caller can tell a setting never received from
        // one switched off; customGrading does the same.
        return prefs.getInt("groupStudyEnabled", AppConstants.YesNoFlag.INVALID.getValue());
    }

    public int getCustomGradingSetting() {
        return prefs.getInt("customGrading", AppConstants.YesNoFlag.INVALID.getValue());
    }

    public boolean isRegisteredUser() {
        // True only when the stored flag equals YES; a missing key counts as NO.
        return prefs.getInt("registeredUser", AppConstants.YesNoFlag.NO.getValue()) == AppConstants.YesNoFlag.YES.getValue();
    }

    public boolean isSoundEnabled() {
        // Sound, vibration and picture-in-picture read as on for a device where they were never
        // stored.
        return prefs.getBoolean("soundEnabled", true);
    }

    public boolean isVibrateEnabled() {
        return prefs.getBoolean("vibrateEnabled", true);
    }

    public void setVibrateEnabled(boolean enabled) {
        prefs.edit().putBoolean("vibrateEnabled", enabled).apply();
    }

    public boolean isPipEnabled() {
        return prefs.getBoolean("pipEnabled", true);
    }

    public void setPipEnabled(boolean enabled) {
        prefs.edit().putBoolean("pipEnabled", enabled).apply();
    }

    // Counselling

    public Observable<CounsellingModel> getCounsellingVideos(int page, int limit) {
        // page and limit pass straight through.
        return api().getCounsellingVideos(getAccessToken(), page, limit);
    }

    // Chat filters

    public Observable<FiltersData> getChatFilters(String type, String query, int page, int limit) {
        // type, query, page and limit pass through unchanged.
        return api().getChatFilters(getAccessToken(), type, query, page, limit);
    }

    /**
     * type BATCH (the batch test's ranks) or INSTITUTE (every batch's); limit -1 for all.
     */
    public Observable<Leaderboard.Response> getLeaderboard(int testId, String type, int batchTestId, int limit) {
        return api().getLeaderboard(getAccessToken(), testId, type, batchTestId, limit);
    }

    /**
     * The paper of the test session that accessToken (the CMS access token) opened.
     */
    public Observable<TestPaper.Response> getTestPaper(int testId, String accessToken) {
        // Uses the given CMS token instead of the saved access token; nothing from the preferences
        // goes into this call.
        return api().getTestPaper(testId, accessToken);
    }

    public Observable<BaseResponseModel> submitTest(int testId, String accessToken, JsonObject answers, int timeTaken) {
        // The CMS token rides in the body under act, beside the answers and timeTaken; no saved
        // access token is added to this request.
        JsonObject body = new JsonObject();
        body.addProperty("act", accessToken);
        body.add("answers", answers);
        body.addProperty("timeTaken", timeTaken);
        return api().submitTest(testId, body);
    }

    /**
     * Opens the batch test for the signed-in student (a new attempt), refused when none is left.
     */
    public Observable<TestLinkModel> openTest(int batchTestId) {
        return api().openTest(getAccessToken(), batchTestId);
    }

    /**
     * The user's hash that peer-challenge links carry in place of {hash}; empty until sign-in saves one.
     */
    public String getHash() {
        // An empty string, not null, is returned before any hash is saved.
        return prefs.getString("hash", "");
    }

    public void setHash(String hash) {
        prefs.edit().putString("hash", hash).apply();
    }

    /**
     * A page (from 1) of the batch's students to give a test to, those whose name has query if one is given.
     */
    public Observable<TestStudents> getTestStudents(String batchCode, String query, int page, int pageSize) {
        // The batch code, query, page and page size pass through unchanged; a null query is passed
        // on as null.
        return api().getTestStudents(getAccessToken(), batchCode, query, page, pageSize);
    }

    public Observable<HomeworkDetail.Response> getStudentHomework(int homeworkId) {
        return api().getStudentHomework(getAccessToken(), homeworkId);
    }

    /**
     * The signed-in student's written answers, in place of those sent before.
     */
    public Observable<BaseResponseModel> submitHomeworkAnswers(int homeworkId, JsonArray answers) {
        // The answers array goes under answers, and nothing else is in the body.
        JsonObject body = new JsonObject();
        body.add("answers", answers);
        return api().submitHomeworkAnswers(getAccessToken(), homeworkId, body);
    }

    // Batch settings: tabs, co-owners and caretakers

    public Observable<BatchTabsOrderSettings> getBatchTabs(String batchCode) {
        return api().getBatchTabs(getAccessToken(), batchCode);
    }

    /**
     * tabsOrder is sent as the whole body.
     */
    public Observable<BaseResponseModel> updateBatchTabs(String batchCode, JsonObject tabsOrder) {
        return api().updateBatchTabs(getAccessToken(), batchCode, tabsOrder);
    }

    /**
     * contact is the caller's JsonObject, sent as the body, with the batch named by its code.
     */
    public Observable<CownerResponse> addBatchFaculty(String batchCode, JsonObject contact) {
        return api().addBatchFaculty(getAccessToken(), batchCode, contact);
    }

    /**
     * Both batch and tutor are named by ids in the call; there is no body.
     */
    public Observable<BaseResponseModel> removeBatchFaculty(int batchId, int tutorId) {
        return api().removeBatchFaculty(getAccessToken(), batchId, tutorId);
    }

    /**
     * kind is payment or enquiry (caretakers) or assignee (enquiry assignees).
     */
    public Observable<BaseResponseModel> addCaretaker(String kind, JsonObject contact) {
        // kind is part of the call and contact is the body; removeCaretaker uses the same kind
        // together with a tutor id.
        return api().addCaretaker(getAccessToken(), kind, contact);
    }

    public Observable<BaseResponseModel> removeCaretaker(String kind, int tutorId) {
        return api().removeCaretaker(getAccessToken(), kind, tutorId);
    }

    // Classes of a batch

    public Observable<NameIdListResponse> getBatchSubjects(int batchId) {
        return api().getBatchSubjects(getAccessToken(), batchId);
    }

    /**
     * The batch's owner and co-owners.
     */
    public Observable<NameIdListResponse> getBatchFaculty(String batchCode) {
        return api().getBatchFaculty(getAccessToken(), batchCode);
    }

    /**
     * The batch's owner and co-owners with their contacts.
     */
    public Observable<List<co.valmera.app.data.model.batch.settings.BatchOwner>> getBatchOwners(String batchCode) {
        // The response is read as a raw object, and its data member is parsed into a BatchOwner
        // list through a TypeToken. A response without data makes fromJson return null, which
        // RxJava's map turns into an error.
        return api().getBatchOwners(getAccessToken(), batchCode).map(response -> new Gson().fromJson(response.get("data"),
                new com.google.gson.reflect.TypeToken<List<co.valmera.app.data.model.batch.settings.BatchOwner>>() { }.getType()));
    }

    public Observable<BaseResponseModel> createClasses(int batchId, JsonObject body) {
        // The body of class timings passes through unchanged.
        return api().createClasses(getAccessToken(), batchId, body);
    }

    public Observable<BaseResponseModel> updateClass(int batchId, int timingId, JsonObject body) {
        // timingId names the class timing being changed; body holds its new values.
        return api().updateClass(getAccessToken(), batchId, timingId, body);
    }

    // The start: organisation settings, OTP login, guest login, app updates.

    public Observable<OrgSettingsResponse> getOrgSettings(int appId, String appKey, String deviceCountry, String timeZone) {
        // No access token is sent. LoginViewModel.fetchOrgSettings calls this and stores the
        // result through setOrgSettings.
        return api().getOrgSettings(appId, appKey, deviceCountry, timeZone);
    }

    /**
     * otpType 0 sends the OTP to a mobile number, 1 to an email address.
     */
    public Observable<GenerateOtpResponse> generateOtp(String contact, int orgId, int otpType, boolean viaCall,
                                                       String eventType, int resendCount) {
        // Sent without an access token, and the body carries every argument, including
        // resendCount.
        JsonObject body = new JsonObject();
        body.addProperty("contact", contact);
        body.addProperty("organizationId", orgId);
        body.addProperty("otpType", otpType);
        body.addProperty("viaCall", viaCall);
        body.addProperty("eventType", eventType);
        body.addProperty("resendCount", resendCount);
        return api().generateOtp(body);
    }

    /**
     * Like generateOtp, no saved token is read; the result is the same LoginResponse type that
     * loginAsGuest and signUp return.
     */
    public Observable<LoginResponse> verifyOtp(String contact, String otp, int otpType, long sessionId, int orgId) {
        JsonObject body = new JsonObject();
        body.addProperty("contact", contact);
        body.addProperty("otp", otp);
        body.addProperty("otpType", otpType);
        body.addProperty("sessionId", sessionId);
        body.addProperty("organizationId", orgId);
        return api().verifyOtp(body);
    }

    /**
     * deviceId is the device's ANDROID_ID, or an empty string when the system has none;
     * LoginViewModel.loginAsGuest saves the LoginResponse this yields.
     */
    public Observable<LoginResponse> loginAsGuest(int orgId) {
        JsonObject body = new JsonObject();
        body.addProperty("organizationId", orgId);
        body.addProperty("deviceId", ValmeraApplication.Companion.getDeviceId());
        return api().loginAsGuest(body);
    }

    public Observable<ForceUpdateModel> checkForceUpdate(String orgCode, String version) {
        // orgCode and version pass through without a token; LoginViewModel publishes only the
        // response's data part.
        return api().checkForceUpdate(orgCode, version);
    }

    // Parents

    public Observable<BaseResponseModel> addParent(int studentId, JsonObject body) {
        // The student is named in the call; updateParent below names the parent instead.
        return api().addParent(getAccessToken(), studentId, body);
    }

    public Observable<BaseResponseModel> updateParent(int parentId, JsonObject body) {
        return api().updateParent(getAccessToken(), parentId, body);
    }

    // Study-material folders

    public Observable<FolderDetailModel> getFolderDetail(int folderId) {
        return api().getFolderDetail(getAccessToken(), folderId);
    }

    public Observable<BaseResponseModel> deleteFolder(int folderId) {
        return api().deleteFolder(getAccessToken(), folderId);
    }

    public Observable<BaseResponseModel> addFolderAttachment(int folderId, int attachmentId) {
        // An already uploaded attachment is linked by id, with the body {attachmentId}.
        JsonObject body = new JsonObject();
        body.addProperty("attachmentId", attachmentId);
        return api().addFolderAttachment(getAccessToken(), folderId, body);
    }

    public Observable<BaseResponseModel> removeFolderAttachment(int folderId, int attachmentId) {
        return api().removeFolderAttachment(getAccessToken(), folderId, attachmentId);
    }

    /**
     * The file goes as its name, format (its extension) and content in base64.
     */
    public Observable<Attachment> uploadFile(java.io.File file) {
        // fromCallable defers reading the file until subscription. The read therefore runs on the
        // subscriber's scheduler rather than the caller's thread, and an IOException arrives as
        // onError.
        return Observable.fromCallable(() -> {
            JsonObject body = new JsonObject();
            String name = file.getName();
            body.addProperty("fileName", name);
            // The format is the text after the last dot: "notes.v2.pdf" gives "pdf", "README"
            // gives "", and ".env" gives "env".
            body.addProperty("format", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "");
            // The whole file is read into memory and sent as Base64 without line breaks, about a
            // third larger than the file. Files.readAllBytes needs Android API 26 or later.
            body.addProperty("content", android.util.Base64.encodeToString(
                    java.nio.file.Files.readAllBytes(file.toPath()), android.util.Base64.NO_WRAP));
            return body;
        }).flatMap(body -> api().uploadFile(getAccessToken(), body));
    }

    // Adding people to a batch, a course, a student (parents) or the caretakers

    public Observable<AddContactsResponse> addContacts(String target, JsonObject body) {
        // target names where the contacts are added, and the body passes through unchanged.
        return api().addContacts(getAccessToken(), target, body);
    }

    /**
     * getSelfId and getOrganizationId alias PreferenceHelper's getUserId and getOrgId.
     */
    public int getSelfId() {
        return getUserId();
    }

    public int getOrganizationId() {
        return getOrgId();
    }

    /**
     * The organisation's help and support link, if it has one.
     */
    public String getSupportContactInfo() {
        // Parses the stored organisation JSON on each call; when no JSON is stored the details are
        // null.
        co.valmera.app.data.model.login_signup_otp.OrganizationDetails details = getOrganizationDetailsJson() == null ? null
                : new com.google.gson.Gson().fromJson(getOrganizationDetailsJson(), co.valmera.app.data.model.login_signup_otp.OrganizationDetails.class);
        // A missing details object, help-and-support part or deeplink returns null rather than
        // throwing.
        return details == null || details.getHelpAndSupport() == null || details.getHelpAndSupport().getDeeplink() == null
                ? null : details.getHelpAndSupport().getDeeplink().getParamOne();
    }

    // Grow: marketing posters and videos

    public Observable<PostersModel> getPosters(int categoryId) {
        return api().getPosters(getAccessToken(), categoryId);
    }

    public Observable<PostersModel> getPosterDetails(int posterId) {
        // One poster is fetched into the same PostersModel type that a category's list uses.
        return api().getPosterDetails(getAccessToken(), posterId);
    }

    public Observable<GrowVideoTemplateFormModel> getVideoTemplateForm(int templateId, Integer courseId, Integer batchId) {
        // courseId and batchId are boxed, may be null, and are passed on unchanged.
        return api().getVideoTemplateForm(getAccessToken(), templateId, courseId, batchId);
    }

    public Observable<CreateVideoTemplateResponseModel> createVideo(JsonObject form) {
        // form is the filled template, sent as the whole body.
        return api().createVideo(getAccessToken(), form);
    }

    public Observable<MyVideosTemplatesModel> getMyVideos(int courseId, int page) {
        return api().getMyVideos(getAccessToken(), courseId, page);
    }

    /**
     * The video is named by a string id here, unlike the int ids of the poster calls.
     */
    public Observable<BaseResponseModel> deleteVideo(String videoId) {
        return api().deleteVideo(getAccessToken(), videoId);
    }

    // Live classes

    /**
     * selectedIds: the courses already chosen, comma-separated; they come marked.
     */
    public Observable<CourseListModel> getLiveCourses(int page, int pageSize, String search, String selectedIds) {
        return api().getLiveCourses(getAccessToken(), page, pageSize, search, selectedIds);
    }

    // Profile

    public Observable<BaseResponseModel> updateProfileSection(int userId, JsonArray fields) {
        // Body {userId, fields: [...]}, where each fields element is the JSON the caller built.
        JsonObject body = new JsonObject();
        body.addProperty("userId", userId);
        body.add("fields", fields);
        return api().updateProfileSection(getAccessToken(), body);
    }

    public Observable<VerifyEmailResponseModel> verifyEmail(String email) {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        return api().verifyEmail(getAccessToken(), body);
    }

    /**
     * type is the change the OTP confirms ("basic_update" or "bank_update"); with no email it goes
     * to the saved mobile.
     */
    public Observable<BaseResponseModel> sendProfileOtp(String type, String email) {
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        body.addProperty("email", email);
        return api().sendProfileOtp(getAccessToken(), body);
    }

    /**
     * Each map entry becomes a string property of a fields object; for example, the entry city →
     * "X" is sent as "fields": {"city": "X"}.
     */
    public Observable<BaseResponseModel> verifyProfileOtp(String type, String email, String otp, java.util.Map<String, String> fields) {
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        body.addProperty("email", email);
        body.addProperty("otp", otp);
        // With a null map no fields key is sent, only type, email and otp.
        if (fields != null) {
            JsonObject changed = new JsonObject();
            for (java.util.Map.Entry<String, String> field : fields.entrySet()) {
                changed.addProperty(field.getKey(), field.getValue());
            }
            body.add("fields", changed);
        }
        return api().verifyProfileOtp(getAccessToken(), body);
    }

    public Observable<BaseResponseModel> acceptBankTerms() {
        return api().acceptBankTerms(getAccessToken());
    }

    // Batches

    public Observable<BatchResponse> getBatch(String batchCode) {
        return api().getBatch(getAccessToken(), batchCode);
    }

    public Observable<BatchResponse> createBatch(JsonObject batch) {
        // batch is the complete new batch as JSON, sent as the body.
        return api().createBatch(getAccessToken(), batch);
    }

    public Observable<BatchCodeResponse> checkBatchCode(String batchCode) {
        return api().checkBatchCode(getAccessToken(), batchCode);
    }

    /**
     * This overload takes only the batch code; the one in the lists area adds type, active, page
     * and query.
     */
    public Observable<StudentListModel> getBatchStudents(String batchCode) {
        return api().getBatchStudents(getAccessToken(), batchCode);
    }

    public Observable<NameIdListResponse> getCategories() {
        return api().getCategories(getAccessToken());
    }

    /**
     * Courses are listed per category id and subjects per course id, the id of the item picked one
     * level up.
     */
    public Observable<NameIdListResponse> getCourses(int categoryId) {
        return api().getCourses(getAccessToken(), categoryId);
    }

    public Observable<NameIdListResponse> getCourseSubjects(int courseId) {
        return api().getCourseSubjects(getAccessToken(), courseId);
    }

    // Announcements

    /**
     * Sends a drafted announcement to its recipients (batchIds, studentIds, tutorIds, adminIds).
     */
    public Observable<NoticeResponse> sendNotice(String noticeId, JsonObject recipients) {
        return api().sendNotice(getAccessToken(), noticeId, recipients);
    }

    // The home screens: the signed-in user's session and the device's registration.

    public Observable<UserLoginDetails> getUserSession() {
        // The session belonging to the saved access token.
        return api().getUserSession(getAccessToken());
    }

    /**
     * Registers this device and app version; the answer says whether the app must be updated.
     */
    public Observable<ForceUpdateModel> registerDevice(String orgCode, String version) {
        JsonObject body = new JsonObject();
        body.addProperty("orgCode", orgCode);
        body.addProperty("version", version);
        // Uses the same device id as loginAsGuest, so both calls identify the device the same way.
        body.addProperty("deviceId", ValmeraApplication.Companion.getDeviceId());
        return api().registerDevice(getAccessToken(), body);
    }

    // The timetable: a day's events, and the events a tutor makes.

    /**
     * A page of the day's events (date yyyy-MM-dd) matching the query, of the given batches when
     * any are given; filterType 1 keeps the user's own classes.
     */
    public Observable<TimetableResponse> getEvents(String date, String query, List<Integer> batchIds, int filterType,
                                                   int page) {
        // Batch ids are joined by hand here: an empty list sends "" where joinIds would give null,
        // and a null list throws NullPointerException when the loop starts.
        StringBuilder ids = new StringBuilder();
        for (Integer id : batchIds) {
            ids.append(ids.length() > 0 ? "," : "").append(id);
        }
        // getCurrentStudentId() is sent as well, so a parent's request covers the child they
        // picked.
        return api().getEvents(getAccessToken(), date, query, ids.toString(), filterType, page, getCurrentStudentId());
    }

    /**
     * One event for each batch, at time (yyyy-MM-dd HH:mm:ss).
     */
    public Observable<BaseResponseModel> createEvent(String name, List<Integer> batchIds, String time, boolean sendSms) {
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        // Unlike getEvents, batch ids go as a JSON array, so [4, 9] stays [4, 9]; a null list
        // throws here.
        JsonArray ids = new JsonArray();
        for (Integer id : batchIds) {
            ids.add(id);
        }
        body.add("batchIds", ids);
        body.addProperty("time", time);
        body.addProperty("sendSms", sendSms);
        return api().createEvent(getAccessToken(), body);
    }

    public Observable<BaseResponseModel> updateEvent(int eventId, String name, String time, boolean sendSms) {
        // An update carries only name, time and SMS flag; the event's batches are not part of it.
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        body.addProperty("time", time);
        body.addProperty("sendSms", sendSms);
        return api().updateEvent(getAccessToken(), eventId, body);
    }

    public Observable<BaseResponseModel> deleteEvent(int eventId) {
        return api().deleteEvent(getAccessToken(), eventId);
    }

    public Observable<ArrayList<BatchBaseModel>> getEventBatches() {
        // Unwraps EventBatchesResponse to its data list; a null data list makes RxJava's map emit
        // an error.
        return api().getEventBatches(getAccessToken()).map(EventBatchesResponse::getData);
    }

    // A student's reports and attendance history (studentId -1: the signed-in student).

    public Observable<StudentDashboard> getStudentDashboard(int studentId) {
        // Only the StudentDashboard inside the wrapper is emitted; a wrapper without data becomes
        // an error in map.
        return api().getStudentDashboard(getAccessToken(), studentId).map(StudentDashboardResponse::getData);
    }

    public Observable<ArrayList<StudentBatchTest>> getStudentBatchTests(String batchCode, int studentId) {
        // batchCode and studentId pick the list, and only its data part is emitted.
        return api().getStudentBatchTests(getAccessToken(), batchCode, studentId).map(StudentBatchTestsResponse::getData);
    }

    /**
     * A page of the classes of a month (yyyy-MM).
     */
    public Observable<StudentAttendanceModel> getStudentAttendance(int batchId, int studentId, String month, int page) {
        // The page counts within the classes of the given month, for one student in one batch.
        return api().getStudentAttendance(getAccessToken(), batchId, studentId, month, page);
    }

    public Observable<BaseResponseModel> submitAttendanceFeedback(int attendanceId, int rating, String feedback) {
        // rating and feedback go in the body, with the attendance record named in the call.
        JsonObject body = new JsonObject();
        body.addProperty("rating", rating);
        body.addProperty("feedback", feedback);
        return api().submitAttendanceFeedback(getAccessToken(), attendanceId, body);
    }

    /**
     * The signed-in user's home tabs, with the subscription card and call-help button.
     */
    public Observable<BottomTabsResponse> getHomeTabs() {
        return api().getHomeTabs(getAccessToken());
    }

    /**
     * The signed-in user's batches: a tutor's own, a student's, a parent's picked child's.
     */
    public Observable<ArrayList<BatchBaseModel>> getHomeBatches() {
        // Also sends getCurrentStudentId(), which picks a parent's child; only the data list is
        // emitted.
        return api().getHomeBatches(getAccessToken(), getCurrentStudentId()).map(EventBatchesResponse::getData);
    }

    /**
     * The live session the user is in, as stored when it started; -1 when none.
     */
    public int getSessionId() {
        // -1 means no live session is stored.
        return prefs.getInt("liveSessionId", -1);
    }

    public void setSessionId(int sessionId) {
        // Stored with apply; getSessionId reads the new value back at once.
        prefs.edit().putInt("liveSessionId", sessionId).apply();
    }

    /**
     * A new study-material folder: at the top (parentFolderId -1), inside another folder, or in a
     * batch's resources (batchCode); tagIds comma-separated.
     */
    public Observable<BaseResponseModel> createFolder(String name, String tagIds, int parentFolderId, String batchCode, int batchResourceId) {
        // All five keys are always sent: parentFolderId is -1 for the top level, and batchCode may
        // be null when the folder is not a batch's.
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        body.addProperty("tagIds", tagIds);
        body.addProperty("parentFolderId", parentFolderId);
        body.addProperty("batchCode", batchCode);
        body.addProperty("batchResourceId", batchResourceId);
        return api().createFolder(getAccessToken(), body);
    }

    /**
     * Renames a folder; its tags change only when tagIds is given.
     */
    public Observable<BaseResponseModel> updateFolder(int folderId, String name, String tagIds) {
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        // A null tagIds leaves the key out of the body, while an empty string is still sent.
        if (tagIds != null) {
            body.addProperty("tagIds", tagIds);
        }
        return api().updateFolder(getAccessToken(), folderId, body);
    }

    public Observable<ArrayList<NameId>> getFolderTags() {
        // Unwraps NameIdListResponse to its list of tags.
        return api().getFolderTags(getAccessToken()).map(NameIdListResponse::getData);
    }

    public Observable<co.valmera.app.data.model.sms.SmsDetailsModel> getSmsDetails() {
        return api().getSmsDetails(getAccessToken());
    }

    public Observable<co.valmera.app.data.model.liveClasses.LiveStreamResponseModel> getLiveStreamDetails() {
        return api().getLiveStreamDetails(getAccessToken());
    }

    /**
     * Credits units bought with a payment: amount is what was paid, in hundredths.
     */
    public Observable<BaseResponseModel> rechargeSms(String paymentId, Long amount, Long units) {
        // Both recharges share one endpoint: the second argument picks sms or live, and
        // rechargeBody builds the same body for both.
        return api().rechargeCredits(getAccessToken(), "sms", rechargeBody(paymentId, amount, units));
    }

    public Observable<BaseResponseModel> rechargeLive(String paymentId, Long amount, Long units) {
        return api().rechargeCredits(getAccessToken(), "live", rechargeBody(paymentId, amount, units));
    }

    /**
     * Boxed Longs: a null amount or unit count is added as JSON null rather than failing.
     */
    private static JsonObject rechargeBody(String paymentId, Long amount, Long units) {
        JsonObject body = new JsonObject();
        body.addProperty("paymentId", paymentId);
        body.addProperty("amount", amount);
        body.addProperty("units", units);
        return body;
    }

    /**
     * An event with its details, handed on to the analytics services.
     */
    public void logEvent(String event, java.util.HashMap<String, Object> params) {
        // Reads ValmeraApplication.appContext, so it needs the Application's onCreate to have run;
        // otherwise the lateinit property throws.
        co.valmera.app.utils.AnalyticsManager.getInstance().getClient(ValmeraApplication.appContext).pushEvent(event, params);
    }

    /**
     * The user's country (its calling code in countryISO), or null.
     */
    public co.valmera.app.data.model.signups.CountryResponseModel getCountryResponse() {
        // Returns null until setCountryResponse, directly or through setOrgSettings, has saved a
        // country.
        String json = prefs.getString("countryResponse", null);
        return json == null ? null : new com.google.gson.Gson().fromJson(json, co.valmera.app.data.model.signups.CountryResponseModel.class);
    }

    public void setCountryResponse(co.valmera.app.data.model.signups.CountryResponse country) {
        com.google.gson.JsonObject json = new com.google.gson.JsonObject();
        // Wrapped under data, the shape that getCountryResponse parses back into
        // CountryResponseModel.
        json.add("data", new com.google.gson.Gson().toJsonTree(country));
        prefs.edit().putString("countryResponse", json.toString()).apply();
    }

    /**
     * The organisation's settings, whose country stands for the user's until sign-up stores theirs.
     */
    @Override
    public void setOrgSettings(OrgSettingsResponse orgSettings) {
        // The parent class stores the settings first; only after that is the saved country
        // checked.
        super.setOrgSettings(orgSettings);
        // Seeds the country only when none is saved, so a country saved earlier is never
        // overwritten here. On the first settings fetch the organisation's ISO and calling code
        // are stored; later calls leave them as they are.
        if (getCountryResponse() == null && orgSettings != null && orgSettings.getData() != null) {
            co.valmera.app.data.model.signups.CountryResponse country = new co.valmera.app.data.model.signups.CountryResponse();
            country.setCountryISO(orgSettings.getData().getCountryISO());
            country.setCourtryCode(orgSettings.getData().getCountryCode());
            setCountryResponse(country);
        }
    }

    /**
     * The ranks of a subjective test that is one of a course's contents.
     */
    public Observable<Leaderboard.Response> getCourseLeaderboard(int courseId, int contentId, int limit) {
        return api().getCourseLeaderboard(getAccessToken(), courseId, contentId, limit);
    }

    // Creating tests

    public Observable<NameIdListResponse> getTestSubjects(String batchCode) {
        return api().getTestSubjects(getAccessToken(), batchCode);
    }

    public Observable<NameIdListResponse> getTestChapters(int subjectId) {
        return api().getTestChapters(getAccessToken(), subjectId);
    }

    public Observable<Topic.Response> getTestTopics(int chapterId) {
        return api().getTestTopics(getAccessToken(), chapterId);
    }

    /**
     * The batch's owners and what its co-owners may change.
     */
    public Observable<BatchSettingsModel> getTestBatchSettings(int batchId) {
        return api().getTestBatchSettings(getAccessToken(), batchId);
    }

    /**
     * Gives a test to a batch: body is the test (TestBaseModel's fields), with a practice test's
     * marks and question paper.
     */
    public Observable<CreatedTest> createTest(JsonObject body) {
        return api().createTest(getAccessToken(), body);
    }


    /**
     * The subjects a batch studies, which its tests are set in.
     */
    public Observable<BaseResponseModel> updateBatchSubjects(int batchId, JsonArray subjects) {
        // Body {subjects: [...]}, with the array as the caller built it.
        JsonObject body = new JsonObject();
        body.add("subjects", subjects);
        return api().updateBatchSubjects(getAccessToken(), batchId, body);
    }

    // Store: shipping addresses

    public Observable<co.valmera.app.ui.common.videostore.batchdetail.address.AddressResponse.ListResponse> fetchAddresses() {
        return api().fetchAddresses(getAccessToken());
    }

    public Observable<co.valmera.app.ui.common.videostore.batchdetail.address.AddressResponse> addAddress(
            co.valmera.app.ui.common.videostore.batchdetail.overview.AddShipmentAddressModel address) {
        // The address model is sent as the body; updateAddress adds the address id to the call.
        return api().addAddress(getAccessToken(), address);
    }

    public Observable<co.valmera.app.ui.common.videostore.batchdetail.address.AddressResponse> updateAddress(
            co.valmera.app.ui.common.videostore.batchdetail.overview.AddShipmentAddressModel address, int addressId) {
        return api().updateAddress(getAccessToken(), addressId, address);
    }

    public Observable<BaseResponseModel> deleteAddress(int addressId) {
        return api().deleteAddress(getAccessToken(), addressId);
    }

    // Store: filter options

    public Observable<co.valmera.app.ui.common.videostore.genericfilters.FilterOptionsResponse> fetchFilterOptions(int typeId, int page, String search) {
        // typeId chooses the filter whose options are listed; page and search page through them.
        return api().fetchFilterOptions(getAccessToken(), typeId, page, search);
    }

    // the start: a parent links a child

    public Observable<JsonObject> findStudentsToLink(String query) {
        return api().findStudentsToLink(getAccessToken(), query);
    }

    public Observable<JsonObject> linkChild(int studentId) {
        // The body is just {studentId}.
        JsonObject body = new JsonObject();
        body.addProperty("studentId", studentId);
        return api().linkChild(getAccessToken(), body);
    }

    // Home screens: the student's sticky course card, a batch code, the survey, buying a course

    public Observable<co.valmera.app.data.model.dynamiccards.revampModels.StickyCardResponse> getStickyCard() {
        return api().getStickyCard(getAccessToken());
    }

    public Observable<BaseResponseModel> closeStickyCard() {
        // No body is sent; only the saved token goes with the call.
        return api().closeStickyCard(getAccessToken());
    }

    public Observable<co.valmera.app.data.model.base.TextDataResponse> findHomeBatch(String batchCode) {
        // The typed batch code passes through, and the answer comes back as a TextDataResponse.
        return api().findHomeBatch(getAccessToken(), batchCode);
    }

    public Observable<co.valmera.app.data.model.base.TextDataResponse> getSurveyHash(String surveyEndpoint) {
        return api().getSurveyHash(getAccessToken(), surveyEndpoint);
    }

    /**
     * Course ids go as a JSON array of strings, such as ["12", "30"]; a null list throws
     * NullPointerException.
     */
    public Observable<co.valmera.app.data.model.bundlerecommendation.CouponApplyResponse> applyCourseCoupon(String couponCode, java.util.List<String> courseIds) {
        JsonObject body = new JsonObject();
        body.addProperty("couponCode", couponCode);
        com.google.gson.JsonArray ids = new com.google.gson.JsonArray();
        for (String id : courseIds) {
            ids.add(id);
        }
        body.add("courseIds", ids);
        return api().applyCourseCoupon(getAccessToken(), body);
    }

    public Observable<co.valmera.app.data.model.bundlerecommendation.GatewaysPayloadData> getPaymentGateways() {
        return api().getPaymentGateways(getAccessToken());
    }

    public Observable<co.valmera.app.data.model.bundlerecommendation.CartResponse> createCourseOrder(JsonObject order) {
        // order is the caller's JSON, sent as is.
        return api().createCourseOrder(getAccessToken(), order);
    }

    /**
     * How often, and on which day last, a toolbar item's coach mark was shown.
     */
    public int getCoachMarkShownCount() {
        // Zero before any coach mark is counted; the date getter below returns null until a date
        // is saved.
        return prefs.getInt("coachMarkShownCount", 0);
    }

    public void setCoachMarkShownCount(int count) {
        prefs.edit().putInt("coachMarkShownCount", count).apply();
    }

    public String getCoachMarkShownDate() {
        return prefs.getString("coachMarkShownDate", null);
    }

    public void setCoachMarkShownDate(String date) {
        prefs.edit().putString("coachMarkShownDate", date).apply();
    }

    /**
     * The organisation's theme colour ("#RRGGBB"), when it gave one.
     */
    public String getThemeColor() {
        // Only read here; null when nothing is stored under themeColor.
        return prefs.getString("themeColor", null);
    }

    /**
     * Whether the user's batches list, as last read, had any batch.
     */
    public boolean hasBatches() {
        // False until setHasBatches stores true.
        return prefs.getBoolean("hasBatches", false);
    }

    public void setHasBatches(boolean hasBatches) {
        prefs.edit().putBoolean("hasBatches", hasBatches).apply();
    }

    // Notifications: sending them to recipients, the lists of received, sent and scheduled ones

    public Observable<co.valmera.app.data.model.notifications.NotificationRecipientsModel> getNotificationRecipients() {
        return api().getNotificationRecipients(getAccessToken());
    }

    /**
     * json is the notification: its title (notificationType), text, recipients, landing screen,
     * schedule, SMS flag and image.
     */
    public Observable<BaseResponseModel> createNotification(String json) {
        // The string is parsed when this method is called. Malformed JSON throws
        // JsonSyntaxException and JSON that is not an object throws IllegalStateException, both
        // before any Observable exists.
        return api().createNotification(getAccessToken(), com.google.gson.JsonParser.parseString(json).getAsJsonObject());
    }

    public Observable<BaseResponseModel> updateNotification(String json, String notificationId) {
        // Parses the JSON the same way as createNotification, with notificationId naming the
        // notification being changed.
        return api().updateNotification(getAccessToken(), notificationId, com.google.gson.JsonParser.parseString(json).getAsJsonObject());
    }

    /**
     * How many SMS the text takes when sent as a message of that type.
     */
    public Observable<co.valmera.app.data.model.sms.SmsCountDetailModel.Response> getSmsCount(String text, String type) {
        JsonObject body = new JsonObject();
        body.addProperty("text", text);
        body.addProperty("type", type);
        return api().getSmsCount(getAccessToken(), body);
    }

    /**
     * type is RECEIVED, SENT or SCHEDULED.
     */
    public Observable<co.valmera.app.data.model.notifications.NotificationData.ListResponse> getNotifications(String type) {
        return api().getNotifications(getAccessToken(), type);
    }

    /**
     * Takes no arguments; only the saved token goes with the call.
     */
    public Observable<BaseResponseModel> markNotificationsRead() {
        return api().markNotificationsRead(getAccessToken());
    }

    /**
     * What the help chat is opened with: the organisation's help and support link, when it has
     * one.
     */
    public String getHelpChatParam() {
        // Same result as getSupportContactInfo, but it goes through PreferenceHelper's
        // getOrganizationDetails instead of parsing the JSON here.
        co.valmera.app.data.model.login_signup_otp.OrganizationDetails organization = getOrganizationDetails();
        return organization == null || organization.getHelpAndSupport() == null || organization.getHelpAndSupport().getDeeplink() == null
                ? null : organization.getHelpAndSupport().getDeeplink().getParamOne();
    }

    // Free resources and study material

    /**
     * One page of a study-material level: free (resourceType 0) or a batch's (1), at the top
     * (folderId 0) or in a folder; tagIds comma-separated, sortBy as AppConstants.SortType.
     */
    public Observable<co.valmera.app.data.model.freeresources.MultilevelFolderResponse> getStudyMaterial(int resourceType, int batchId,
            int folderId, int page, String tagIds, String query, String sortBy) {
        return api().getStudyMaterial(getAccessToken(), resourceType, batchId, folderId, page, tagIds, query, sortBy);
    }

    /**
     * Puts uploaded files (by their upload's url) at a study-material level.
     */
    public Observable<BaseResponseModel> saveStudyMaterialAttachments(int resourceType, int batchId, int folderId, List<Attachment> attachments) {
        // Only each attachment's url is sent, in list order, and no other attachment field; an
        // empty list sends urls: [].
        JsonObject body = new JsonObject();
        body.addProperty("resourceType", resourceType);
        body.addProperty("batchId", batchId);
        body.addProperty("folderId", folderId);
        com.google.gson.JsonArray urls = new com.google.gson.JsonArray();
        for (Attachment attachment : attachments) {
            urls.add(attachment.getUrl());
        }
        body.add("urls", urls);
        return api().saveStudyMaterialAttachments(getAccessToken(), body);
    }

    public Observable<BaseResponseModel> renameStudyMaterialAttachment(int attachmentId, String fileName) {
        // Body {fileName}, with the attachment named in the call.
        JsonObject body = new JsonObject();
        body.addProperty("fileName", fileName);
        return api().renameStudyMaterialAttachment(getAccessToken(), attachmentId, body);
    }

    public Observable<BaseResponseModel> deleteStudyMaterialAttachment(int attachmentId) {
        return api().deleteStudyMaterialAttachment(getAccessToken(), attachmentId);
    }

    /**
     * Sets a batch's external study-material link; an empty link removes it.
     */
    public Observable<BaseResponseModel> updateStudyMaterialLink(String batchCode, String link) {
        JsonObject body = new JsonObject();
        body.addProperty("batchCode", batchCode);
        body.addProperty("link", link);
        return api().updateStudyMaterialLink(getAccessToken(), body);
    }

    public Observable<NameId> createFolderTag(String name) {
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        // Emits the new tag itself, unwrapped from NameIdResponse.
        return api().createFolderTag(getAccessToken(), body).map(co.valmera.app.data.model.base.NameIdResponse::getData);
    }

    public Observable<co.valmera.app.data.model.batch.list.ResourceStatusResponseModel> getResourceStatus(String videoId, int orgId) {
        // orgId comes from the caller, not from the preferences.
        return api().getResourceStatus(getAccessToken(), videoId, orgId);
    }

    public Observable<co.valmera.app.data.model.freeresources.FreeVideosResponse> getFreeVideos(String tagIds) {
        // tagIds narrows the free videos; getBatchVideos lists a batch's videos instead.
        return api().getFreeVideos(getAccessToken(), tagIds);
    }

    public Observable<co.valmera.app.data.model.freeresources.FreeVideosResponse> getBatchVideos(int batchId) {
        return api().getBatchVideos(getAccessToken(), batchId);
    }

    /**
     * How often this device has opened a study-material file of that name.
     */
    public int getOpenCount(String fileName) {
        // Keyed by file name alone, so "notes.pdf" is counted under openCount_notes.pdf and two
        // files with the same name share a count; 0 when never opened.
        return prefs.getInt("openCount_" + fileName, 0);
    }

    public void setOpenCount(String fileName, int count) {
        prefs.edit().putInt("openCount_" + fileName, count).apply();
    }

    // Lists area: a batch's or a course's students and join requests

    public Observable<StudentListModel> getBatchStudents(String batchCode, String type, int active, int page, String query) {
        // Overload with paging: type, active flag, page and query pass through unchanged.
        return api().getBatchStudents(getAccessToken(), batchCode, type, active, page, query);
    }

    /**
     * The course counterpart of the call above, with the course named by id.
     */
    public Observable<StudentListModel> getCourseStudents(int courseId, String type, int active, int page, String query) {
        return api().getCourseStudents(getAccessToken(), courseId, type, active, page, query);
    }

    public Observable<BaseResponseModel> removeBatchStudent(String batchCode, int studentId) {
        return api().removeBatchStudent(getAccessToken(), batchCode, studentId);
    }

    public Observable<BaseResponseModel> updateBatchStudentStatus(String batchCode, int studentId, int isActive) {
        // isActive is an int flag sent in the body {isActive}.
        JsonObject body = new JsonObject();
        body.addProperty("isActive", isActive);
        return api().updateBatchStudentStatus(getAccessToken(), batchCode, studentId, body);
    }

    /**
     * Accepts or declines one student's request, or with all every pending one.
     */
    public Observable<BaseResponseModel> respondToJoinRequest(String batchCode, int studentId, boolean accept, boolean all) {
        // studentId and both flags are always sent together, whatever their values.
        JsonObject body = new JsonObject();
        body.addProperty("studentId", studentId);
        body.addProperty("accept", accept);
        body.addProperty("all", all);
        return api().respondToJoinRequest(getAccessToken(), batchCode, body);
    }

    // Lists area: the chats list

    public Observable<co.valmera.app.data.model.chatV2.ConversationModelV2> getConversations(int type, int page, String query) {
        // type, page and query pass through; the two calls below page through their own lists.
        return api().getConversations(getAccessToken(), type, page, query);
    }

    public Observable<co.valmera.app.data.model.chatV2.ConversationModelV2> getUnRepliedConversations(int page) {
        return api().getUnRepliedConversations(getAccessToken(), page);
    }

    public Observable<co.valmera.app.data.model.chatV2.ConversationModelV2> getDisappearingGroups(int page) {
        return api().getDisappearingGroups(getAccessToken(), page);
    }

    // Chat window, chatV2 categories and feedback

    /**
     * A page of messages older than before (the newest page when before is null).
     */
    public Observable<co.valmera.app.data.model.chatV2.MessagesResponse> fetchChatMessages(String conversationId, String before, int limit) {
        return api().fetchChatMessages(getAccessToken(), conversationId, before, limit);
    }

    public Observable<co.valmera.app.data.model.chatV2.Conversation.Response> fetchConversation(String conversationId) {
        return api().fetchConversation(getAccessToken(), conversationId);
    }

    public Observable<co.valmera.app.data.model.chatV2.Conversation.Response> fetchConversationWithUser(int userId) {
        // Looks up the conversation with one user by their id.
        return api().fetchConversationWithUser(getAccessToken(), userId);
    }

    /**
     * A conversation with the user, started from a source (ConversationSource) and, when given,
     * its first message.
     */
    public Observable<co.valmera.app.data.model.chatV2.Conversation.Response> createConversation(int userId, int source, int sourceId,
            co.valmera.app.data.model.chatV2.MessageV2 message) {
        // conversationSource and its id record where the chat was started from.
        JsonObject body = new JsonObject();
        body.addProperty("userId", userId);
        body.addProperty("conversationSource", source);
        body.addProperty("conversationSourceId", sourceId);
        // The first message is serialised with Gson only when given; otherwise the key is absent.
        if (message != null) {
            body.add("message", new com.google.gson.Gson().toJsonTree(message));
        }
        return api().createConversation(getAccessToken(), body);
    }

    /** The people a new chat or group can be started with. */
    public Observable<co.valmera.app.data.model.chatV2.ChatUser.ListResponse> fetchChatContacts() {
        return api().fetchChatContacts(getAccessToken());
    }

    /** A new group of the contacts (their user ids) under the name given. */
    public Observable<co.valmera.app.data.model.chatV2.Conversation.Response> createChatGroup(String name, java.util.List<Integer> userIds) {
        // Goes to the same createConversation endpoint as above, with conversationName and userIds
        // in place of userId and source.
        JsonObject body = new JsonObject();
        body.addProperty("conversationName", name);
        // User ids become a JSON array such as [5, 8, 13].
        body.add("userIds", new com.google.gson.Gson().toJsonTree(userIds));
        return api().createConversation(getAccessToken(), body);
    }

    public Observable<co.valmera.app.data.model.chatV2.ChatUser.ListResponse> fetchChatParticipants(String conversationId) {
        return api().fetchChatParticipants(getAccessToken(), conversationId);
    }

    public Observable<BaseResponseModel> deleteChatMessages(String conversationId, java.util.List<String> messageIds) {
        JsonObject body = new JsonObject();
        // Message ids go as a JSON array of strings under messageIds.
        body.add("messageIds", new com.google.gson.Gson().toJsonTree(messageIds));
        return api().deleteChatMessages(getAccessToken(), conversationId, body);
    }

    /**
     * action 1 deletes the conversation, 3 clears it, 4 mutes (value 1) or unmutes it, 5 turns
     * replies off (value 1) or on.
     */
    public Observable<BaseResponseModel> updateConversation(String conversationId, int value, int action) {
        JsonObject body = new JsonObject();
        body.addProperty("value", value);
        body.addProperty("action", action);
        return api().updateConversation(getAccessToken(), conversationId, body);
    }

    public Observable<BaseResponseModel> leaveChatGroup(String conversationId) {
        return api().leaveChatGroup(getAccessToken(), conversationId);
    }

    public Observable<co.valmera.app.data.model.chatV2.ReportChatModel> fetchChatReportReasons() {
        return api().fetchChatReportReasons(getAccessToken());
    }

    public Observable<BaseResponseModel> reportChat(co.valmera.app.data.model.chatV2.ReportAbusiveChat report) {
        // report is serialised as the whole body.
        return api().reportChat(getAccessToken(), report);
    }

    public Observable<co.valmera.app.data.model.chatV2.CategoryResponseModel> fetchChatCategories() {
        return api().fetchChatCategories(getAccessToken());
    }

    public Observable<co.valmera.app.data.model.chatV2.CategoryResponseModel.SubmitResponse> submitChatCategories(java.util.Collection<Integer> categoryIds) {
        JsonObject body = new JsonObject();
        // Body {categoryIds: [...]}; any Collection is accepted, and its iteration order becomes
        // the array order.
        body.add("categoryIds", new com.google.gson.Gson().toJsonTree(categoryIds));
        return api().submitChatCategories(getAccessToken(), body);
    }

    public Observable<co.valmera.app.data.model.feedback.CustomerFeedbackResponseModel> fetchCustomerFeedback() {
        return api().fetchCustomerFeedback(getAccessToken());
    }

    public Observable<BaseResponseModel> submitFeedbackAnswers(int feedbackId, java.util.Collection<Integer> optionIds) {
        JsonObject body = new JsonObject();
        // Option ids go under optionIds, with the feedback form named in the call.
        body.add("optionIds", new com.google.gson.Gson().toJsonTree(optionIds));
        return api().submitFeedbackAnswers(getAccessToken(), feedbackId, body);
    }

    /**
     * Where on this device the file of a sent chat attachment is, by its message id.
     */
    public void setChatAttachmentPath(String messageId, String path) {
        // Keyed per message id; getChatAttachmentPath returns null for a message without a stored
        // path.
        prefs.edit().putString("chatAttachment_" + messageId, path).apply();
    }

    public String getChatAttachmentPath(String messageId) {
        return prefs.getString("chatAttachment_" + messageId, null);
    }

    // Profile: a user's profile screen and its tabs

    public Observable<co.valmera.app.data.model.studentprofile.TabsResponseModel> getProfileTabs(int userId) {
        return api().getProfileTabs(getAccessToken(), userId);
    }

    public Observable<co.valmera.app.data.model.studentprofile.ProfileTabItemsModel> getProfileTabItems(int userId, String tabName) {
        // tabName picks which of the user's profile tabs is listed.
        return api().getProfileTabItems(getAccessToken(), userId, tabName);
    }

    public Observable<BaseResponseModel> addUserToBatch(int userId, int batchId) {
        // Body {batchId}, with the user named in the call.
        JsonObject body = new JsonObject();
        body.addProperty("batchId", batchId);
        return api().addUserToBatch(getAccessToken(), userId, body);
    }

    /**
     * An empty url removes the picture.
     */
    public Observable<BaseResponseModel> updateProfilePicture(int userId, String imageUrl) {
        JsonObject body = new JsonObject();
        body.addProperty("imageUrl", imageUrl);
        return api().updateProfilePicture(getAccessToken(), userId, body);
    }

    public Observable<BaseResponseModel> updateStudentActiveStatus(int studentId, int isActive) {
        // isActive is an int flag, as in updateBatchStudentStatus.
        JsonObject body = new JsonObject();
        body.addProperty("isActive", isActive);
        return api().updateStudentActiveStatus(getAccessToken(), studentId, body);
    }

    public Observable<BaseResponseModel> removeUser(int userId) {
        return api().removeUser(getAccessToken(), userId);
    }

    // Course store: the course list, a course's details, content and purchase

    public Observable<co.valmera.app.data.model.videostore.course.CourseListModel> getStoreCourses(java.util.Map<String, String> query) {
        // query is a map of the store's list parameters, passed on as is.
        return api().getStoreCourses(getAccessToken(), query);
    }

    /**
     * ids: the categories, as "[1,2]".
     */
    public Observable<co.valmera.app.data.model.videostore.categories.CategoryResponseModel> getStoreCategories(String ids) {
        // ids arrive already formatted by the caller; the no-argument getStoreCategories further
        // down is a separate overload.
        return api().getStoreCategories(getAccessToken(), ids);
    }

    public Observable<co.valmera.app.ui.common.filters.generic.GenericFiltersModel> getStoreFilters(int tabCategoryId) {
        return api().getStoreFilters(getAccessToken(), tabCategoryId);
    }

    public Observable<co.valmera.app.data.model.videostore.course.CourseDetailModel.Response> getStoreCourse(int courseId) {
        return api().getStoreCourse(getAccessToken(), courseId);
    }

    /**
     * A gateway's payment for the course, amount in paise.
     */
    public Observable<BaseResponseModel> purchaseStoreCourse(int courseId, String paymentId, long amount) {
        // Body {paymentId, amount}; amount is a long in paise, for example 49900.
        JsonObject body = new JsonObject();
        body.addProperty("paymentId", paymentId);
        body.addProperty("amount", amount);
        return api().purchaseStoreCourse(getAccessToken(), courseId, body);
    }

    public Observable<co.valmera.app.data.model.videostore.overview.GetOverviewModel.OverViewModel> getStoreCourseOverview(int courseId) {
        return api().getStoreCourseOverview(getAccessToken(), courseId);
    }

    /**
     * free: 1 for the folder's free items only.
     */
    public Observable<co.valmera.app.data.model.videostore.content.ContentListResponse> getStoreContents(int courseId, int folderId, int free) {
        return api().getStoreContents(getAccessToken(), courseId, folderId, free);
    }

    public Observable<co.valmera.app.data.model.bundlerecommendation.GatewaysPayloadResponse> getStoreGateways(String purpose) {
        // purpose selects which gateways are listed.
        return api().getStoreGateways(getAccessToken(), purpose);
    }

    public Observable<co.valmera.app.data.model.bundlerecommendation.CartResponse> getStoreOrderCart(String orderId) {
        return api().getStoreOrderCart(getAccessToken(), orderId);
    }

    public Observable<BaseResponseModel> verifyStoreOrder(String orderId, JsonObject payment) {
        // payment is the gateway's result JSON, sent as the body.
        return api().verifyStoreOrder(getAccessToken(), orderId, payment);
    }

    /**
     * The state the user buys courses in, kept when they make it their default; null until then.
     */
    public String getDefaultState() {
        return prefs.getString("storeDefaultState", null);
    }

    public void setDefaultState(String state) {
        // Storing null removes the key, so getDefaultState gives null again.
        prefs.edit().putString("storeDefaultState", state).apply();
    }

    /**
     * The store lists courses as a grid in the organisation's new store layout.
     */
    public int getCourseGridLayoutFlag() {
        // Parses the stored organisation JSON: with none saved the flag is NO, otherwise it is the
        // organisation's isNewStoreUI value.
        co.valmera.app.data.model.login_signup_otp.OrganizationDetails details = getOrganizationDetailsJson() == null ? null
                : new com.google.gson.Gson().fromJson(getOrganizationDetailsJson(), co.valmera.app.data.model.login_signup_otp.OrganizationDetails.class);
        return details == null ? AppConstants.YesNoFlag.NO.getValue() : details.getIsNewStoreUI();
    }

    public void trackEvent(String event, java.util.HashMap<String, Object> params) {
        // Same as logEvent, under another name.
        logEvent(event, params);
    }

    // Tutor batch screens: announcements, homework, resources, enquiries

    public Observable<BaseResponseModel> editBatchAnnouncement(String batchCode, int noticeId, String description) {
        // Only the description is sent; batchCode and noticeId name the announcement.
        JsonObject body = new JsonObject();
        body.addProperty("description", description);
        return api().editBatchAnnouncement(getAccessToken(), batchCode, noticeId, body);
    }

    public Observable<BaseResponseModel> deleteBatchAnnouncement(String batchCode, int noticeId) {
        return api().deleteBatchAnnouncement(getAccessToken(), batchCode, noticeId);
    }

    public Observable<BaseResponseModel> editCourseAnnouncement(int courseId, int noticeId, String description) {
        // The course counterpart of editBatchAnnouncement, naming the course by id.
        JsonObject body = new JsonObject();
        body.addProperty("description", description);
        return api().editCourseAnnouncement(getAccessToken(), courseId, noticeId, body);
    }

    public Observable<BaseResponseModel> deleteCourseAnnouncement(int courseId, int noticeId) {
        return api().deleteCourseAnnouncement(getAccessToken(), courseId, noticeId);
    }

    public Observable<co.valmera.app.data.model.homework.HomeworkSubmissions.Response> getHomeworkSubmissions(int homeworkId) {
        return api().getHomeworkSubmissions(getAccessToken(), homeworkId);
    }

    public Observable<co.valmera.app.data.model.homework.AssignmentStudentDetail.Response> getHomeworkSubmission(int homeworkId, int studentHwId) {
        return api().getHomeworkSubmission(getAccessToken(), homeworkId, studentHwId);
    }

    /**
     * body: sendSMS, remarks, status (submitted, approved or rejected), remarkAttachments.
     */
    public Observable<BaseResponseModel> updateHomeworkSubmission(int homeworkId, int studentHwId, JsonObject body) {
        return api().updateHomeworkSubmission(getAccessToken(), homeworkId, studentHwId, body);
    }

    public Observable<BaseResponseModel> remindHomeworkSubmission(int homeworkId, int studentHwId) {
        // No body is sent; the reminder is for the one submission named.
        return api().remindHomeworkSubmission(getAccessToken(), homeworkId, studentHwId);
    }

    /**
     * A video's details (title, thumbnail, length) by its id on the video site.
     */
    public Observable<co.valmera.app.data.model.resources.YoutubeItem.Response> getYoutubeVideo(String videoId) {
        return api().getYoutubeVideo(getAccessToken(), videoId);
    }

    /**
     * body: link, videoId, title, isFree, tagIds, and batchId or parentFolderId.
     */
    public Observable<co.valmera.app.data.model.resources.AddResourceResponse> addVideoResource(JsonObject body) {
        return api().addVideoResource(getAccessToken(), body);
    }

    // Enquiries: tutorId -1 is the signed-in tutor

    public Observable<co.valmera.app.data.model.enquiry.EnquiryListActivityModel> getEnquiryActivities(int enquiryId, int tutorId) {
        return api().getEnquiryActivities(getAccessToken(), enquiryId, tutorId);
    }

    public Observable<BaseResponseModel> addEnquiryActivity(int enquiryId, co.valmera.app.data.model.enquiry.EnquiryActivity activity, int tutorId) {
        // Only the activity's type and end time are sent, with the tutor id; other fields of
        // EnquiryActivity stay out of the body.
        JsonObject body = new JsonObject();
        body.addProperty("type", activity.getType());
        body.addProperty("endTime", activity.getEndTime());
        body.addProperty("tutorId", tutorId);
        return api().addEnquiryActivity(getAccessToken(), enquiryId, body);
    }

    /**
     * status: done or missed.
     */
    public Observable<BaseResponseModel> markEnquiryActivity(int enquiryId, int activityId, String status, int tutorId) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        body.addProperty("tutorId", tutorId);
        // tutorId goes in the body here, whereas deleteEnquiry puts it in the call.
        return api().markEnquiryActivity(getAccessToken(), enquiryId, activityId, body);
    }

    public Observable<BaseResponseModel> updateEnquiryStatus(int enquiryId, String status, int tutorId) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        body.addProperty("tutorId", tutorId);
        return api().updateEnquiryStatus(getAccessToken(), enquiryId, body);
    }

    public Observable<BaseResponseModel> deleteEnquiry(int enquiryId, int tutorId) {
        return api().deleteEnquiry(getAccessToken(), enquiryId, tutorId);
    }

    public Observable<BaseResponseModel> updateEnquiry(co.valmera.app.data.model.enquiry.Enquiry enquiry) {
        // The whole Enquiry is the body, and its own id names it in the call.
        return api().updateEnquiry(getAccessToken(), enquiry.getId(), enquiry);
    }

    /**
     * Makes the enquirer a student of each batch picked.
     */
    public Observable<BaseResponseModel> addEnquirerToBatches(int enquiryId, String name, String mobile, ArrayList<BatchBaseModel> batches) {
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        body.addProperty("mobile", mobile);
        com.google.gson.JsonArray batchIds = new com.google.gson.JsonArray();
        for (BatchBaseModel batch : batches) {
            // Only each batch's id is sent, so batches 3 and 8 give batchIds [3, 8]; a null list
            // throws.
            batchIds.add(batch.getBatchId());
        }
        body.add("batchIds", batchIds);
        return api().addEnquirerToBatches(getAccessToken(), enquiryId, body);
    }

    public Observable<ArrayList<String>> getEnquiryHistory(int enquiryId) {
        // Emits only the data list of history lines.
        return api().getEnquiryHistory(getAccessToken(), enquiryId).map(co.valmera.app.data.model.enquiry.EnquiryHistoryResponse::getData);
    }

    public Observable<BaseResponseModel> sendEnquirySms(int enquiryId, int tutorId, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        body.addProperty("tutorId", tutorId);
        return api().sendEnquirySms(getAccessToken(), enquiryId, body);
    }

    // Coupons

    /**
     * 1 when the organisation shares generically rather than to WhatsApp.
     */
    public int getShareMode() {
        // 0 when the key was never saved.
        return prefs.getInt("genericShareEnabled", 0);
    }

    public Observable<co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListingBaseModel> getCoupons(int page, String search) {
        // CouponListingPresenter.fetchCoupons calls this with its page counter and search text.
        return api().getCoupons(getAccessToken(), page, search);
    }

    public Observable<co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel> getCoupon(String code) {
        return api().getCoupon(getAccessToken(), code);
    }

    public Observable<co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel> checkCouponCode(String code) {
        // Returns the same model type as getCoupon for the code given.
        return api().checkCouponCode(getAccessToken(), code);
    }

    public Observable<shared.app.core.ui.tutor.coupon.model.CouponDetailsResponse> getCouponDetails(String code) {
        return api().getCouponDetails(getAccessToken(), code);
    }

    /**
     * kind: history, usage, courses or students.
     */
    public Observable<co.valmera.app.ui.tutor.couponManagement.couponHistory.CouponLinesActivity.Lines> getCouponLines(String code, String kind) {
        return api().getCouponLines(getAccessToken(), code, kind);
    }

    public Observable<co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel> createCoupon(co.valmera.app.data.model.coupon.CouponCreateModel coupon) {
        // CouponPresenter.createCoupon chooses this or editCoupon by its isEdit flag; editCoupon
        // takes the model's own code.
        return api().createCoupon(getAccessToken(), coupon);
    }

    public Observable<co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel> editCoupon(String code, co.valmera.app.data.model.coupon.CouponCreateModel coupon) {
        return api().editCoupon(getAccessToken(), code, coupon);
    }

    public Observable<shared.app.core.ui.tutor.coupon.model.ActionResponse> updateCouponStatus(String code, boolean active) {
        JsonObject body = new JsonObject();
        // Body {active: true or false}; CouponListingPresenter reports the result as a status
        // change, not a delete.
        body.addProperty("active", active);
        return api().updateCouponStatus(getAccessToken(), code, body);
    }

    /**
     * body: totalLimit, userLimit or minimumCartValueAllowed.
     */
    public Observable<shared.app.core.ui.tutor.coupon.model.ActionResponse> updateCouponLimits(String code, JsonObject body) {
        return api().updateCouponLimits(getAccessToken(), code, body);
    }

    public Observable<shared.app.core.ui.tutor.coupon.model.ActionResponse> deleteCoupon(String code) {
        // Returns the same ActionResponse as updateCouponStatus; the listing screen handles both
        // through one callback.
        return api().deleteCoupon(getAccessToken(), code);
    }

    public Observable<co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel> updateCouponCourses(String code, com.google.gson.JsonArray log) {
        JsonObject body = new JsonObject();
        // The change log goes under appliedFiltersCourses; updateCouponStudents uses
        // appliedFiltersUsers for the same kind of log.
        body.add("appliedFiltersCourses", log);
        return api().updateCouponCourses(getAccessToken(), code, body);
    }

    public Observable<co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel> updateCouponStudents(String code, com.google.gson.JsonArray log) {
        JsonObject body = new JsonObject();
        body.add("appliedFiltersUsers", log);
        // Reached from CouponPresenter.updateCouponStudents.
        return api().updateCouponStudents(getAccessToken(), code, body);
    }

    public Observable<co.valmera.app.data.model.videostore.course.CourseListModel> getCouponCourses(int page, String search, java.util.Map<String, String> filters) {
        // filters is a map of query values; the coupon screens start page at 1.
        return api().getCouponCourses(getAccessToken(), page, search, filters);
    }

    public Observable<co.valmera.app.ui.common.filters.generic.GenericFiltersModel> getCouponCourseFilters(int tabCategoryId) {
        return api().getCouponCourseFilters(getAccessToken(), tabCategoryId);
    }

    public Observable<appkit.core.main.ui.tutor.coupons.studentselection.CouponSelectionModel> getCouponStudents(int page, String search, java.util.Map<String, String> filters) {
        // CouponPresenter.fetchStudents passes a copy of its filters and expects 20 students a
        // page when it works out hasMore.
        return api().getCouponStudents(getAccessToken(), page, search, filters);
    }

    public Observable<co.valmera.app.ui.common.filters.generic.GenericFiltersModel> getCouponStudentFilters() {
        return api().getCouponStudentFilters(getAccessToken());
    }

    // Sign-up after the OTP, and a new tutor's appointment

    /**
     * loginType 0: the OTP verified the mobile, 1: the email; otpToken and sessionId are that OTP's.
     */
    public Observable<LoginResponse> signUp(int loginType, Integer userType, String name, String countryCode, String mobile,
                                            String email, String otpToken, String imageUrl, long sessionId, String fingerprint) {
        JsonObject body = new JsonObject();
        // The organisation id comes from AppUrls as a string and must parse as an int; otherwise
        // NumberFormatException is thrown when signUp is called.
        body.addProperty("organizationId", Integer.parseInt(co.valmera.app.data.network.config.AppUrls.Instance.getOrgId()));
        body.addProperty("loginType", loginType);
        // userType is boxed, and a null is added as JSON null.
        body.addProperty("userType", userType);
        body.addProperty("name", name);
        body.addProperty("countryCode", countryCode);
        body.addProperty("mobile", mobile);
        body.addProperty("email", email);
        body.addProperty("otpToken", otpToken);
        body.addProperty("imageUrl", imageUrl);
        body.addProperty("sessionId", sessionId);
        body.addProperty("fingerprint", fingerprint);
        return api().signUp(body);
    }

    public Observable<BaseResponseModel> scheduleAppointment(String mobileOrEmail, String name, String date) {
        JsonObject body = new JsonObject();
        // Parses the organisation id the same way as signUp; no saved access token is read.
        body.addProperty("organizationId", Integer.parseInt(co.valmera.app.data.network.config.AppUrls.Instance.getOrgId()));
        body.addProperty("contact", mobileOrEmail);
        body.addProperty("name", name);
        body.addProperty("date", date);
        return api().scheduleAppointment(body);
    }

    /**
     * getUserToken and getUserRole alias getAccessToken and getUserType.
     */
    public String getUserToken() {
        return getAccessToken();
    }

    public int getUserRole() {
        return getUserType();
    }

    // Live classes: going live for a batch or courses (sessionId -1 for a new class), and joining a
    // streamed class

    public Observable<co.valmera.app.data.model.liveClasses.LiveDataResponseModel> getLiveData(int entityId, int courseType) {
        return api().getLiveData(getAccessToken(), entityId, courseType);
    }

    public Observable<co.valmera.app.data.model.liveClasses.CreateLiveSessionResponseModel> createLiveSession(int sessionId, JsonObject body) {
        // -1 creates a session, and any other id updates that session; for example, 57 goes to
        // updateLiveSession with 57.
        return sessionId == -1 ? api().createLiveSession(getAccessToken(), body) : api().updateLiveSession(getAccessToken(), sessionId, body);
    }

    public Observable<co.valmera.app.data.model.antmedia.createSessionRM.CreateData> createStreamSession(int sessionId, JsonObject body) {
        // Stream sessions follow the same -1 rule.
        return sessionId == -1 ? api().createStreamSession(getAccessToken(), body) : api().updateStreamSession(getAccessToken(), sessionId, body);
    }

    public Observable<co.valmera.app.data.model.liveClasses.LiveSessionResponse> getLiveSession(int sessionId) {
        return api().getLiveSession(getAccessToken(), sessionId);
    }

    public Observable<co.valmera.app.data.model.antmedia.getExistingSession.ExistingData> getStreamSession(int sessionId) {
        return api().getStreamSession(getAccessToken(), sessionId);
    }

    public Observable<BaseResponseModel> deleteLiveSession(int sessionId) {
        return api().deleteLiveSession(getAccessToken(), sessionId);
    }

    public Observable<co.valmera.app.data.model.hms.responseModel.JoinHMSSessionResponseModel> joinLiveSession(String sessionId) {
        // The session id is a string here, unlike the int ids of the other session calls.
        return api().joinLiveSession(getAccessToken(), sessionId);
    }

    /**
     * Whether the tutor last chose to tell the students of a live class by SMS (1) or not (0).
     */
    public int getSendSmsState() {
        return prefs.getInt("liveSendSms", AppConstants.YesNoFlag.NO.getValue());
    }

    public void saveSendSmsState(int state) {
        // getSendSmsState reads this value back.
        prefs.edit().putInt("liveSendSms", state).apply();
    }

    public void saveLastSelectedQuality(String quality) {
        // The last quality the user picked; getLastSelectedQuality returns null before any pick.
        prefs.edit().putString("liveLastQuality", quality).apply();
    }

    public String getLastSelectedQuality() {
        return prefs.getString("liveLastQuality", null);
    }

    // Tests: a batch test's results, its marks, editing and deleting it, a student's own result

    /**
     * A page (from 1) of the batch test's results, its students in the order asked (the server's
     * when sortKey is null).
     */
    public Observable<co.valmera.app.data.model.tests.stats.BatchStats.Response> getBatchTestStats(int batchTestId, int page,
            int pageSize, String sortKey, Boolean asc) {
        // asc is a boxed Boolean passed unchanged, so it may be null.
        return api().getBatchTestStats(getAccessToken(), batchTestId, page, pageSize, sortKey, asc);
    }

    /** The organisation's grade bands: each grade with the least percentage that earns it. */
    public Observable<JsonObject> getGradeBands() {
        return api().getGradeBands(getAccessToken());
    }

    public Observable<BaseResponseModel> saveGradeBands(JsonObject body) {
        return api().saveGradeBands(getAccessToken(), body);
    }

    public Observable<co.valmera.app.data.model.tests.student.StudentTestStatsv2.Response> getStudentTestStats(int batchTestId,
            String batchCode) {
        // Adds getCurrentStudentId(), so a parent gets the picked child's result.
        return api().getStudentTestStats(getAccessToken(), batchTestId, batchCode, getCurrentStudentId());
    }

    /**
     * Each student's marks ({studentId, marks}, null marks for one who was absent), or the marks of
     * each of their sections ({studentId, sections}).
     */
    public Observable<BaseResponseModel> uploadTestMarks(int batchTestId, com.google.gson.JsonArray marks, boolean sendSms) {
        JsonObject body = new JsonObject();
        body.add("marks", marks);
        body.addProperty("sendSms", sendSms);
        return api().uploadTestMarks(getAccessToken(), batchTestId, body);
    }

    public Observable<BaseResponseModel> updateTest(int batchTestId, JsonObject body) {
        return api().updateTest(getAccessToken(), batchTestId, body);
    }

    public Observable<BaseResponseModel> deleteTest(int batchTestId, String batchCode) {
        // batchCode goes with the test id.
        return api().deleteTest(getAccessToken(), batchTestId, batchCode);
    }

    // The online player

    public Observable<co.valmera.app.data.model.jwplayer.DrmUrls> getDrmUrls(String contentId, String url) {
        // contentId and the media url go to the service, which answers with DrmUrls.
        return api().getDrmUrls(getAccessToken(), contentId, url);
    }

    public Observable<BaseResponseModel> sendSubscriberData(co.valmera.app.data.model.jwplayer.SubscriberData data) {
        return api().sendSubscriberData(getAccessToken(), data);
    }

    /** The device's address as the server sees it: {"ip": ..}. */
    public Observable<JsonObject> getIpAddress() {
        // No access token is sent.
        return api().getIpAddress();
    }

    // Student batch details

    public Observable<co.valmera.app.data.model.batch.list.StudentBatchResponse> getStudentBatch(String batchCode) {
        return api().getStudentBatch(getAccessToken(), batchCode);
    }

    /** The notices sent to a batch, newest first: {"data": [NoticeHistoryItem]}. */
    /** A batch's tests, for its tutor. */
    public Observable<java.util.List<co.valmera.app.data.model.base.TestBaseModel>> getBatchTests(String batchCode) {
        // Each element of the response's data array is parsed into a TestBaseModel, in order. A
        // response without data makes getAsJsonArray return null and the loop throw, which map
        // turns into an error.
        return api().getBatchTests(getAccessToken(), batchCode).map(response -> {
            java.util.List<co.valmera.app.data.model.base.TestBaseModel> tests = new java.util.ArrayList<>();
            for (com.google.gson.JsonElement test : response.getAsJsonArray("data")) {
                tests.add(new com.google.gson.Gson().fromJson(test, co.valmera.app.data.model.base.TestBaseModel.class));
            }
            return tests;
        });
    }

    public Observable<JsonObject> getBatchNotices(String batchCode) {
        // Returned raw; the caller reads the notices out of the JsonObject.
        return api().getBatchNotices(getAccessToken(), batchCode);
    }

    /** A batch's homework: {"data": [{homeworkId, name, dueDate}]}. */
    public Observable<JsonObject> getBatchHomework(int batchId) {
        return api().getBatchHomework(getAccessToken(), batchId);
    }

    /** A batch's live classes: {"data": [{title, isLive}]}. */
    public Observable<JsonObject> getBatchLiveClasses(int batchId) {
        return api().getBatchLiveClasses(getAccessToken(), batchId);
    }

    // Notification details

    public Observable<BaseResponseModel> deleteNotification(String notificationId) {
        return api().deleteNotification(getAccessToken(), notificationId);
    }

    // Store: recommending a course, answer sheets

    public Observable<co.valmera.app.data.model.videostore.recommendCourse.RecommendUserResponseModel> getRecommendUsers(int courseId, int page,
            String search, java.util.Map<String, String> filters) {
        // courseId, page, search and filters pass through unchanged.
        return api().getRecommendUsers(getAccessToken(), courseId, page, search, filters);
    }

    public Observable<co.valmera.app.ui.common.filters.generic.GenericFiltersModel> getRecommendFilters() {
        return api().getRecommendFilters(getAccessToken());
    }

    public Observable<BaseResponseModel> sendCourseRecommendation(int courseId, JsonObject body) {
        // body is sent as is, with the course named in the call.
        return api().sendCourseRecommendation(getAccessToken(), courseId, body);
    }

    public Observable<core.app.common.ui.common.videostore.subjective.AnswerSheetResponse> submitAnswerSheet(int testId, int studentTestId,
            int contentId, java.util.List<String> urls) {
        JsonObject body = new JsonObject();
        // Answer-sheet urls go as a JSON array under attachments.
        body.addProperty("studentTestId", studentTestId);
        body.addProperty("contentId", contentId);
        body.add("attachments", new com.google.gson.Gson().toJsonTree(urls));
        return api().submitAnswerSheet(getAccessToken(), testId, body);
    }

    // Store: editing a course, sub-categories

    public Observable<co.valmera.app.data.model.videostore.categories.CategoryResponseModel> getStoreCategories() {
        // The no-argument overload, separate from getStoreCategories(ids).
        return api().getStoreCategories(getAccessToken());
    }

    public Observable<co.valmera.app.data.model.base.TaxGstListResponse> getTaxSlabs() {
        return api().getTaxSlabs(getAccessToken());
    }

    public Observable<co.valmera.app.data.model.videostore.overview.GetOverviewModel.OverViewModel> getCourseOverview(int courseId) {
        return api().getCourseOverview(getAccessToken(), courseId);
    }

    public Observable<BaseResponseModel> saveCourse(int courseId, JsonObject body) {
        return api().saveCourse(getAccessToken(), courseId, body);
    }

    public Observable<co.valmera.app.data.model.videostore.categories.CategoryResponseModel> getSubCategories(int categoryId) {
        // categoryId names the parent category; addSubCategory below adds one by name.
        return api().getSubCategories(getAccessToken(), categoryId);
    }

    public Observable<NameIdListResponse> addSubCategory(int categoryId, String name) {
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        return api().addSubCategory(getAccessToken(), categoryId, body);
    }

    // Tutor batch screens: a new announcement's draft, the tutor's enquiries

    public Observable<NoticeResponse> createNotice(String title) {
        JsonObject body = new JsonObject();
        // Creates a draft with only a title; sendNotice later sends a draft to its recipients by
        // id.
        body.addProperty("title", title);
        return api().createNotice(getAccessToken(), body);
    }

    public Observable<JsonObject> getEnquiries() {
        // Returned raw for the caller to read.
        return api().getEnquiries(getAccessToken());
    }

    // A home's server-driven page (its grow and home tabs, a dynamic screen)

    public Observable<co.valmera.app.data.model.dynamiccards.DynamicPageModel> getDynamicPage(String screen, String query) {
        // screen and query pass through, and the answer is a DynamicPageModel.
        return api().getDynamicPage(getAccessToken(), screen, query);
    }
}
