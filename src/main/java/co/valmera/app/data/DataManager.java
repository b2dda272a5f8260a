package co.valmera.app.data;

import co.valmera.app.data.model.leaderboard.Leaderboard;
import co.valmera.app.data.model.tests.TestPaper;
import co.valmera.app.data.model.homework.HomeworkDetail;
import co.valmera.app.data.model.tests.TestStudents;
import co.valmera.app.data.model.student.TestLinkModel;

import android.content.Context;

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
        return api().getTestPaper(testId, accessToken);
    }

    public Observable<BaseResponseModel> submitTest(int testId, String accessToken, JsonObject answers, int timeTaken) {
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
        return prefs.getString("hash", "");
    }

    public void setHash(String hash) {
        prefs.edit().putString("hash", hash).apply();
    }

    /**
     * A page (from 1) of the batch's students to give a test to, those whose name has query if one is given.
     */
    public Observable<TestStudents> getTestStudents(String batchCode, String query, int page, int pageSize) {
        return api().getTestStudents(getAccessToken(), batchCode, query, page, pageSize);
    }

    public Observable<HomeworkDetail.Response> getStudentHomework(int homeworkId) {
        return api().getStudentHomework(getAccessToken(), homeworkId);
    }

    /**
     * The signed-in student's written answers, in place of those sent before.
     */
    public Observable<BaseResponseModel> submitHomeworkAnswers(int homeworkId, JsonArray answers) {
        JsonObject body = new JsonObject();
        body.add("answers", answers);
        return api().submitHomeworkAnswers(getAccessToken(), homeworkId, body);
    }
}
