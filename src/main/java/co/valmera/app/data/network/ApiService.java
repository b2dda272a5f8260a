package co.valmera.app.data.network;

import co.valmera.app.data.model.attendance.AttendanceItemModel;
import co.valmera.app.data.model.attendance.StudentAttendanceModel;
import co.valmera.app.data.model.student.dashboard.StudentBatchTestsResponse;
import co.valmera.app.data.model.student.dashboard.StudentDashboardResponse;
import co.valmera.app.data.model.base.AuthTokenModel;
import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.login_signup_otp.OrgDetailsResponse;
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;

import co.valmera.app.data.model.base.ForceUpdateModel;
import co.valmera.app.data.model.login_signup_otp.GenerateOtpResponse;
import co.valmera.app.data.model.login_signup_otp.LoginResponse;
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails;
import co.valmera.app.data.model.splash.OrgSettingsResponse;
import co.valmera.app.data.model.tabs.BottomTabsResponse;
import co.valmera.app.data.model.timetable.BatchListResponse;
import co.valmera.app.data.model.timetable.TimetableResponse;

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

    // The start: organisation settings, OTP login, guest login, app updates.

    @GET("organization/settings")
    Observable<OrgSettingsResponse> getOrgSettings(@Query("appId") int appId, @Query("appKey") String appKey,
                                                   @Query("deviceCountry") String deviceCountry, @Query("timeZone") String timeZone);

    @POST("login/otp")
    Observable<GenerateOtpResponse> generateOtp(@Body JsonObject body);

    @POST("login/verify")
    Observable<LoginResponse> verifyOtp(@Body JsonObject body);

    @POST("login/guest")
    Observable<LoginResponse> loginAsGuest(@Body JsonObject body);

    @GET("app/update")
    Observable<ForceUpdateModel> checkForceUpdate(@Query("orgCode") String orgCode, @Query("version") String version);

    // The home screens: the signed-in user's session and the device's registration.

    @GET("user/session")
    Observable<UserLoginDetails> getUserSession(@Header("Authorization") String token);

    @POST("device/register")
    Observable<ForceUpdateModel> registerDevice(@Header("Authorization") String token, @Body JsonObject body);

    // The timetable: a day's events, and the events a tutor makes.

    @GET("events")
    Observable<TimetableResponse> getEvents(@Header("Authorization") String token, @Query("date") String date,
                                            @Query("query") String query, @Query("batchIds") String batchIds,
                                            @Query("filterType") int filterType, @Query("page") int page);

    @POST("events")
    Observable<BaseResponseModel> createEvent(@Header("Authorization") String token, @Body JsonObject body);

    @PUT("events/{eventId}")
    Observable<BaseResponseModel> updateEvent(@Header("Authorization") String token, @Path("eventId") int eventId,
                                              @Body JsonObject body);

    @DELETE("events/{eventId}")
    Observable<BaseResponseModel> deleteEvent(@Header("Authorization") String token, @Path("eventId") int eventId);

    @GET("events/batches")
    Observable<BatchListResponse> getEventBatches(@Header("Authorization") String token);

    // A student's reports and attendance history (studentId -1: the signed-in student).

    @GET("student/dashboard")
    Observable<StudentDashboardResponse> getStudentDashboard(@Header("Authorization") String token,
                                                             @Query("studentId") int studentId);

    @GET("student/batches/{batchCode}/tests")
    Observable<StudentBatchTestsResponse> getStudentBatchTests(@Header("Authorization") String token,
                                                               @Path("batchCode") String batchCode,
                                                               @Query("studentId") int studentId);

    @GET("student/batches/{batchId}/attendance")
    Observable<StudentAttendanceModel> getStudentAttendance(@Header("Authorization") String token,
                                                            @Path("batchId") int batchId, @Query("studentId") int studentId,
                                                            @Query("month") String month, @Query("page") int page);

    @PUT("attendance/{attendanceId}/feedback")
    Observable<BaseResponseModel> submitAttendanceFeedback(@Header("Authorization") String token,
                                                           @Path("attendanceId") int attendanceId, @Body JsonObject body);

    @GET("home/tabs")
    Observable<BottomTabsResponse> getHomeTabs(@Header("Authorization") String token);

    @GET("home/batches")
    Observable<BatchListResponse> getHomeBatches(@Header("Authorization") String token);
}
