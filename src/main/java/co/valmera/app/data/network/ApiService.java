package co.valmera.app.data.network;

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

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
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

    // Batch settings: tabs, co-owners and caretakers

    @GET("batches/{batchCode}/tabs")
    Observable<BatchTabsOrderSettings> getBatchTabs(@Header("Authorization") String token, @Path("batchCode") String batchCode);

    @PUT("batches/{batchCode}/tabs")
    Observable<BaseResponseModel> updateBatchTabs(@Header("Authorization") String token, @Path("batchCode") String batchCode, @Body JsonObject body);

    @POST("batches/{batchCode}/faculty")
    Observable<CownerResponse> addBatchFaculty(@Header("Authorization") String token, @Path("batchCode") String batchCode, @Body JsonObject body);

    @DELETE("batches/{batchId}/faculty/{tutorId}")
    Observable<BaseResponseModel> removeBatchFaculty(@Header("Authorization") String token, @Path("batchId") int batchId, @Path("tutorId") int tutorId);

    @POST("caretakers/{kind}")
    Observable<BaseResponseModel> addCaretaker(@Header("Authorization") String token, @Path("kind") String kind, @Body JsonObject body);

    @DELETE("caretakers/{kind}/{tutorId}")
    Observable<BaseResponseModel> removeCaretaker(@Header("Authorization") String token, @Path("kind") String kind, @Path("tutorId") int tutorId);

    // Classes of a batch

    @GET("batches/{batchId}/subjects")
    Observable<NameIdListResponse> getBatchSubjects(@Header("Authorization") String token, @Path("batchId") int batchId);

    @GET("batches/{batchCode}/faculty")
    Observable<NameIdListResponse> getBatchFaculty(@Header("Authorization") String token, @Path("batchCode") String batchCode);

    @POST("batches/{batchId}/classes")
    Observable<BaseResponseModel> createClasses(@Header("Authorization") String token, @Path("batchId") int batchId, @Body JsonObject body);

    @PUT("batches/{batchId}/classes/{timingId}")
    Observable<BaseResponseModel> updateClass(@Header("Authorization") String token, @Path("batchId") int batchId, @Path("timingId") int timingId, @Body JsonObject body);

    // Adding people to a batch, a course, a student (parents) or the caretakers; target is the path

    @POST("{target}")
    Observable<AddContactsResponse> addContacts(@Header("Authorization") String token, @Path(value = "target", encoded = true) String target, @Body JsonObject body);

    // Batches

    @GET("batches/{batchCode}")
    Observable<BatchResponse> getBatch(@Header("Authorization") String token, @Path("batchCode") String batchCode);

    @POST("batches")
    Observable<BatchResponse> createBatch(@Header("Authorization") String token, @Body JsonObject body);

    @GET("batch-codes/{batchCode}")
    Observable<BatchCodeResponse> checkBatchCode(@Header("Authorization") String token, @Path("batchCode") String batchCode);

    @GET("batches/{batchCode}/students")
    Observable<StudentListModel> getBatchStudents(@Header("Authorization") String token, @Path("batchCode") String batchCode);

    @GET("categories")
    Observable<NameIdListResponse> getCategories(@Header("Authorization") String token);

    @GET("categories/{categoryId}/courses")
    Observable<NameIdListResponse> getCourses(@Header("Authorization") String token, @Path("categoryId") int categoryId);

    @GET("courses/{courseId}/subjects")
    Observable<NameIdListResponse> getCourseSubjects(@Header("Authorization") String token, @Path("courseId") int courseId);

    // Announcements

    @POST("notices/{noticeId}/send")
    Observable<NoticeResponse> sendNotice(@Header("Authorization") String token, @Path("noticeId") String noticeId, @Body JsonObject body);
}
