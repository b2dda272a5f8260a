package co.valmera.app.data.network;

import co.valmera.app.data.model.leaderboard.Leaderboard;
import co.valmera.app.data.model.tests.TestPaper;
import co.valmera.app.data.model.homework.HomeworkDetail;
import co.valmera.app.data.model.tests.TestStudents;
import co.valmera.app.data.model.student.TestLinkModel;

import co.valmera.app.data.model.attendance.AttendanceItemModel;
import co.valmera.app.data.model.base.AuthTokenModel;
import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.login_signup_otp.OrgDetailsResponse;
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;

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

    @GET("tests/{testId}/leaderboard")
    Observable<Leaderboard.Response> getLeaderboard(@Header("Authorization") String token, @Path("testId") int testId,
                                                    @Query("type") String type, @Query("batchTestId") Integer batchTestId,
                                                    @Query("limit") Integer limit);

    @GET("cms/tests/{testId}")
    Observable<TestPaper.Response> getTestPaper(@Path("testId") int testId, @Query("act") String accessToken);

    @POST("cms/tests/{testId}/submit")
    Observable<BaseResponseModel> submitTest(@Path("testId") int testId, @Body JsonObject body);

    @POST("batchtests/{batchTestId}/link")
    Observable<TestLinkModel> openTest(@Header("Authorization") String token, @Path("batchTestId") int batchTestId);

    @GET("tests/students")
    Observable<TestStudents> getTestStudents(@Header("Authorization") String token, @Query("batchCode") String batchCode,
                                             @Query("query") String query, @Query("page") int page,
                                             @Query("pageSize") int pageSize);

    @GET("students/homework/{homeworkId}")
    Observable<HomeworkDetail.Response> getStudentHomework(@Header("Authorization") String token, @Path("homeworkId") int homeworkId);

    @PUT("students/homework/{homeworkId}/answers")
    Observable<BaseResponseModel> submitHomeworkAnswers(@Header("Authorization") String token, @Path("homeworkId") int homeworkId,
                                                        @Body JsonObject body);
}
