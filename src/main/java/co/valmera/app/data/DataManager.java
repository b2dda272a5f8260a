package co.valmera.app.data;

import android.content.Context;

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
import co.valmera.app.data.model.timetable.BatchListResponse;
import co.valmera.app.data.model.timetable.TimetableResponse;
import co.valmera.app.data.model.base.AuthTokenModel;
import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.login_signup_otp.OrgDetailsResponse;
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
import co.valmera.app.data.network.ApiService;
import co.valmera.app.data.network.NetworkSingleton;
import co.valmera.app.data.prefs.PreferenceHelper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import io.reactivex.Observable;

/**
 * What presenters read and change: the preferences (PreferenceHelper) and the backend's API. The
 * API goes through NetworkSingleton's client without certificate pins: the pinned keys live in a
 * native library this build does not have.
 */
@Singleton
public class DataManager extends PreferenceHelper {

    private final NetworkSingleton networkSingleton;
    private ApiService apiService;

    @Inject
    public DataManager(Context context, NetworkSingleton networkSingleton) {
        super(context);
        this.networkSingleton = networkSingleton;
    }

    private ApiService api() {
        if (apiService == null) {
            apiService = networkSingleton.getNonPinnedRetrofit().create(ApiService.class);
        }
        return apiService;
    }

    public Observable<AuthTokenModel> refreshAuthToken(JsonObject body) {
        return api().refreshAuthToken(body);
    }

    public Observable<OrgDetailsResponse> getOrgDetailsResponse(String token) {
        return api().getOrgDetails(token);
    }

    public Observable<BaseResponseModel> registerDeviceToken(String token, JsonObject body) {
        return api().registerDeviceToken(token, body);
    }

    public Observable<BaseResponseModel> postFunnelEvent(String token, JsonObject body) {
        return api().postFunnelEvent(token, body);
    }

    public Observable<FeeSettingsModel> getFeeSettings(String token, Integer caretakerTutorId) {
        return api().getFeeSettings(token, caretakerTutorId);
    }

    public Observable<CreateLeadResponse> getInstalment(String token, JsonObject body) {
        return api().getInstalment(token, body);
    }

    public Observable<AttendanceItemModel> getAttendance(int batchId, String date, int classId) {
        return api().getAttendance(getAccessToken(), batchId, date, classId);
    }

    /**
     * Records a class's first attendance, with its topic; classId -1 is a day without a class.
     */
    public Observable<BaseResponseModel> markAttendance(int batchId, String date, JsonArray attendance, boolean sendSms,
                                                        int classId, String topic) {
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
        JsonObject body = attendanceBody(date, classId);
        body.add("attendance", attendance);
        body.addProperty("sendSms", sendSms);
        return api().updateAttendance(getAccessToken(), batchId, body);
    }

    public Observable<BaseResponseModel> updateAttendanceTopic(int batchId, String date, String topic, int classId) {
        JsonObject body = attendanceBody(date, classId);
        body.addProperty("topic", topic);
        return api().updateAttendanceTopic(getAccessToken(), batchId, body);
    }

    public Observable<BaseResponseModel> updateAttendanceRemark(int studentId, int attendanceId, String remark,
                                                                int batchId, int classId) {
        JsonObject body = new JsonObject();
        body.addProperty("studentId", studentId);
        body.addProperty("remark", remark);
        body.addProperty("batchId", batchId);
        body.addProperty("classId", classId);
        return api().updateAttendanceRemark(getAccessToken(), attendanceId, body);
    }

    private JsonObject attendanceBody(String date, int classId) {
        JsonObject body = new JsonObject();
        body.addProperty("date", date);
        body.addProperty("classId", classId);
        return body;
    }

    // The start: organisation settings, OTP login, guest login, app updates.

    public Observable<OrgSettingsResponse> getOrgSettings(int appId, String appKey, String deviceCountry, String timeZone) {
        return api().getOrgSettings(appId, appKey, deviceCountry, timeZone);
    }

    /**
     * otpType 0 sends the OTP to a mobile number, 1 to an email address.
     */
    public Observable<GenerateOtpResponse> generateOtp(String contact, int orgId, int otpType, boolean viaCall,
                                                       String eventType, int resendCount) {
        JsonObject body = new JsonObject();
        body.addProperty("contact", contact);
        body.addProperty("organizationId", orgId);
        body.addProperty("otpType", otpType);
        body.addProperty("viaCall", viaCall);
        body.addProperty("eventType", eventType);
        body.addProperty("resendCount", resendCount);
        return api().generateOtp(body);
    }

    public Observable<LoginResponse> verifyOtp(String contact, String otp, int otpType, long sessionId, int orgId) {
        JsonObject body = new JsonObject();
        body.addProperty("contact", contact);
        body.addProperty("otp", otp);
        body.addProperty("otpType", otpType);
        body.addProperty("sessionId", sessionId);
        body.addProperty("organizationId", orgId);
        return api().verifyOtp(body);
    }

    public Observable<LoginResponse> loginAsGuest(int orgId) {
        JsonObject body = new JsonObject();
        body.addProperty("organizationId", orgId);
        body.addProperty("deviceId", ValmeraApplication.Companion.getDeviceId());
        return api().loginAsGuest(body);
    }

    public Observable<ForceUpdateModel> checkForceUpdate(String orgCode, String version) {
        return api().checkForceUpdate(orgCode, version);
    }

    // The home screens: the signed-in user's session and the device's registration.

    public Observable<UserLoginDetails> getUserSession() {
        return api().getUserSession(getAccessToken());
    }

    /**
     * Registers this device and app version; the answer says whether the app must be updated.
     */
    public Observable<ForceUpdateModel> registerDevice(String orgCode, String version) {
        JsonObject body = new JsonObject();
        body.addProperty("orgCode", orgCode);
        body.addProperty("version", version);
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
        StringBuilder ids = new StringBuilder();
        for (Integer id : batchIds) {
            ids.append(ids.length() > 0 ? "," : "").append(id);
        }
        return api().getEvents(getAccessToken(), date, query, ids.toString(), filterType, page);
    }

    /**
     * One event for each batch, at time (yyyy-MM-dd HH:mm:ss).
     */
    public Observable<BaseResponseModel> createEvent(String name, List<Integer> batchIds, String time, boolean sendSms) {
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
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
        return api().getEventBatches(getAccessToken()).map(BatchListResponse::getData);
    }

    // A student's reports and attendance history (studentId -1: the signed-in student).

    public Observable<StudentDashboard> getStudentDashboard(int studentId) {
        return api().getStudentDashboard(getAccessToken(), studentId).map(StudentDashboardResponse::getData);
    }

    public Observable<ArrayList<StudentBatchTest>> getStudentBatchTests(String batchCode, int studentId) {
        return api().getStudentBatchTests(getAccessToken(), batchCode, studentId).map(StudentBatchTestsResponse::getData);
    }

    /**
     * A page of the classes of a month (yyyy-MM).
     */
    public Observable<StudentAttendanceModel> getStudentAttendance(int batchId, int studentId, String month, int page) {
        return api().getStudentAttendance(getAccessToken(), batchId, studentId, month, page);
    }

    public Observable<BaseResponseModel> submitAttendanceFeedback(int attendanceId, int rating, String feedback) {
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
     * The signed-in user's batches: a tutor's own, a student's, a parent's children's.
     */
    public Observable<ArrayList<BatchBaseModel>> getHomeBatches() {
        return api().getHomeBatches(getAccessToken()).map(BatchListResponse::getData);
    }
}
