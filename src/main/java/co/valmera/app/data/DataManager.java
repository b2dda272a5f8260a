package co.valmera.app.data;

import android.content.Context;

import co.valmera.app.data.model.notices.history.NoticeResponse;
import co.valmera.app.data.model.studentlist.StudentListModel;
import co.valmera.app.data.model.base.BatchCodeResponse;
import co.valmera.app.data.model.base.BatchResponse;
import co.valmera.app.data.model.student.AddContactsResponse;
import co.valmera.app.data.model.base.NameIdListResponse;
import co.valmera.app.data.model.batch.settings.CownerResponse;
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings;
import co.valmera.app.data.model.attendance.AttendanceItemModel;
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

    // Batch settings: tabs, co-owners and caretakers

    public Observable<BatchTabsOrderSettings> getBatchTabs(String batchCode) {
        return api().getBatchTabs(getAccessToken(), batchCode);
    }

    public Observable<BaseResponseModel> updateBatchTabs(String batchCode, JsonObject tabsOrder) {
        return api().updateBatchTabs(getAccessToken(), batchCode, tabsOrder);
    }

    public Observable<CownerResponse> addBatchFaculty(String batchCode, JsonObject contact) {
        return api().addBatchFaculty(getAccessToken(), batchCode, contact);
    }

    public Observable<BaseResponseModel> removeBatchFaculty(int batchId, int tutorId) {
        return api().removeBatchFaculty(getAccessToken(), batchId, tutorId);
    }

    /**
     * kind is payment or enquiry (caretakers) or assignee (enquiry assignees).
     */
    public Observable<BaseResponseModel> addCaretaker(String kind, JsonObject contact) {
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

    public Observable<BaseResponseModel> createClasses(int batchId, JsonObject body) {
        return api().createClasses(getAccessToken(), batchId, body);
    }

    public Observable<BaseResponseModel> updateClass(int batchId, int timingId, JsonObject body) {
        return api().updateClass(getAccessToken(), batchId, timingId, body);
    }

    // Adding people to a batch, a course, a student (parents) or the caretakers

    public Observable<AddContactsResponse> addContacts(String target, JsonObject body) {
        return api().addContacts(getAccessToken(), target, body);
    }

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
        co.valmera.app.data.model.login_signup_otp.OrganizationDetails details = getOrganizationDetailsJson() == null ? null
                : new com.google.gson.Gson().fromJson(getOrganizationDetailsJson(), co.valmera.app.data.model.login_signup_otp.OrganizationDetails.class);
        return details == null || details.getHelpAndSupport() == null ? null : details.getHelpAndSupport().getDeeplink();
    }

    // Batches

    public Observable<BatchResponse> getBatch(String batchCode) {
        return api().getBatch(getAccessToken(), batchCode);
    }

    public Observable<BatchResponse> createBatch(JsonObject batch) {
        return api().createBatch(getAccessToken(), batch);
    }

    public Observable<BatchCodeResponse> checkBatchCode(String batchCode) {
        return api().checkBatchCode(getAccessToken(), batchCode);
    }

    public Observable<StudentListModel> getBatchStudents(String batchCode) {
        return api().getBatchStudents(getAccessToken(), batchCode);
    }

    public Observable<NameIdListResponse> getCategories() {
        return api().getCategories(getAccessToken());
    }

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

    /**
     * The user's country as stored at sign-in, or null.
     */
    public co.valmera.app.data.model.signups.CountryResponseModel getCountryResponse() {
        String json = prefs.getString("countryResponse", null);
        return json == null ? null : new com.google.gson.Gson().fromJson(json, co.valmera.app.data.model.signups.CountryResponseModel.class);
    }

    public void setCountryResponse(String json) {
        prefs.edit().putString("countryResponse", json).apply();
    }
}
