package co.valmera.app.data;

import android.content.Context;

import co.valmera.app.data.model.attendance.AttendanceItemModel;
import co.valmera.app.data.model.base.AuthTokenModel;
import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.login_signup_otp.OrgDetailsResponse;
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
import co.valmera.app.data.model.common.upload.FileUploadResponse;
import co.valmera.app.data.model.grow.posters.PostersModel;
import co.valmera.app.data.model.grow.videos.CreateVideoTemplateResponseModel;
import co.valmera.app.data.model.grow.videos.GrowVideoTemplateFormModel;
import co.valmera.app.data.model.grow.videos.MyVideosTemplatesModel;
import co.valmera.app.data.model.liveClasses.courseList.CourseListModel;
import co.valmera.app.data.network.ApiService;
import co.valmera.app.data.network.NetworkSingleton;
import co.valmera.app.data.prefs.PreferenceHelper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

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

    // Grow: marketing posters and videos

    public Observable<PostersModel> getPosters(int categoryId) {
        return api().getPosters(getAccessToken(), categoryId);
    }

    public Observable<PostersModel> getPosterDetails(int posterId) {
        return api().getPosterDetails(getAccessToken(), posterId);
    }

    public Observable<GrowVideoTemplateFormModel> getVideoTemplateForm(int templateId, Integer courseId, Integer batchId) {
        return api().getVideoTemplateForm(getAccessToken(), templateId, courseId, batchId);
    }

    public Observable<CreateVideoTemplateResponseModel> createVideo(JsonObject form) {
        return api().createVideo(getAccessToken(), form);
    }

    public Observable<MyVideosTemplatesModel> getMyVideos(int courseId, int page) {
        return api().getMyVideos(getAccessToken(), courseId, page);
    }

    public Observable<BaseResponseModel> deleteVideo(String videoId) {
        return api().deleteVideo(getAccessToken(), videoId);
    }

    /**
     * Sends the file's name and its bytes (Base64) to the backend, which answers where it keeps it.
     */
    public Observable<FileUploadResponse> uploadFile(File file) {
        return Observable.fromCallable(() -> {
            JsonObject body = new JsonObject();
            body.addProperty("name", file.getName());
            body.addProperty("content", android.util.Base64.encodeToString(Files.readAllBytes(file.toPath()), android.util.Base64.NO_WRAP));
            return body;
        }).flatMap(body -> api().uploadFile(getAccessToken(), body));
    }

    // Live classes

    /**
     * selectedIds: the courses already chosen, comma-separated; they come marked.
     */
    public Observable<CourseListModel> getLiveCourses(int page, int pageSize, String search, String selectedIds) {
        return api().getLiveCourses(getAccessToken(), page, pageSize, search, selectedIds);
    }
}
