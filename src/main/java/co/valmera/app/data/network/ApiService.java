package co.valmera.app.data.network;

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
import retrofit2.http.DELETE;

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The backend's HTTP API. Calls made for a signed-in user carry its access token in Authorization.
 */
public interface ApiService {

    @POST("auth/refresh")
    Observable<AuthTokenModel> refreshAuthToken(@Body JsonObject body);

    @GET("organization/details")
    Observable<OrgDetailsResponse> getOrgDetails(@Header("Authorization") String token);

    @POST("device/token")
    Observable<BaseResponseModel> registerDeviceToken(@Header("Authorization") String token, @Body JsonObject body);

    @POST("funnel/events")
    Observable<BaseResponseModel> postFunnelEvent(@Header("Authorization") String token, @Body JsonObject body);

    @GET("fees/settings")
    Observable<FeeSettingsModel> getFeeSettings(@Header("Authorization") String token, @Query("caretakerTutorId") Integer caretakerTutorId);

    @POST("fees/instalment")
    Observable<CreateLeadResponse> getInstalment(@Header("Authorization") String token, @Body JsonObject body);

    @GET("batches/{batchId}/attendance")
    Observable<AttendanceItemModel> getAttendance(@Header("Authorization") String token, @Path("batchId") int batchId,
                                                  @Query("date") String date, @Query("classId") int classId);

    @POST("batches/{batchId}/attendance")
    Observable<BaseResponseModel> markAttendance(@Header("Authorization") String token, @Path("batchId") int batchId, @Body JsonObject body);

    @PUT("batches/{batchId}/attendance")
    Observable<BaseResponseModel> updateAttendance(@Header("Authorization") String token, @Path("batchId") int batchId, @Body JsonObject body);

    @PUT("batches/{batchId}/attendance/topic")
    Observable<BaseResponseModel> updateAttendanceTopic(@Header("Authorization") String token, @Path("batchId") int batchId, @Body JsonObject body);

    @PUT("attendance/{attendanceId}/remark")
    Observable<BaseResponseModel> updateAttendanceRemark(@Header("Authorization") String token, @Path("attendanceId") int attendanceId, @Body JsonObject body);

    // Grow: marketing posters and videos

    @GET("grow/posters")
    Observable<PostersModel> getPosters(@Header("Authorization") String token, @Query("categoryId") int categoryId);

    @GET("grow/posters/{posterId}")
    Observable<PostersModel> getPosterDetails(@Header("Authorization") String token, @Path("posterId") int posterId);

    @GET("grow/videos/templates/{templateId}/form")
    Observable<GrowVideoTemplateFormModel> getVideoTemplateForm(@Header("Authorization") String token, @Path("templateId") int templateId,
                                                                @Query("courseId") Integer courseId, @Query("batchId") Integer batchId);

    @POST("grow/videos")
    Observable<CreateVideoTemplateResponseModel> createVideo(@Header("Authorization") String token, @Body JsonObject form);

    @GET("grow/videos")
    Observable<MyVideosTemplatesModel> getMyVideos(@Header("Authorization") String token, @Query("courseId") int courseId, @Query("page") int page);

    @DELETE("grow/videos/{videoId}")
    Observable<BaseResponseModel> deleteVideo(@Header("Authorization") String token, @Path("videoId") String videoId);

    @POST("files")
    Observable<FileUploadResponse> uploadFile(@Header("Authorization") String token, @Body JsonObject file);

    // Live classes

    @GET("live/courses")
    Observable<CourseListModel> getLiveCourses(@Header("Authorization") String token, @Query("page") int page, @Query("pageSize") int pageSize,
                                               @Query("search") String search, @Query("selected") String selectedIds);
}
