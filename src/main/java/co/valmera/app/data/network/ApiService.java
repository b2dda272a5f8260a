package co.valmera.app.data.network;

import co.valmera.app.data.model.attendance.AttendanceItemModel;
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

    // Settings

    @GET("user/settings")
    Observable<JsonObject> getUserSettings(@Header("Authorization") String token);

    @PUT("user/settings")
    Observable<JsonObject> updateUserSettings(@Header("Authorization") String token, @Body JsonObject body);

    @POST("auth/logout")
    Observable<BaseResponseModel> logout(@Header("Authorization") String token);

    // Counselling

    @GET("counselling/videos")
    Observable<CounsellingModel> getCounsellingVideos(@Header("Authorization") String token, @Query("page") int page, @Query("limit") int limit);

    // Chat filters

    @GET("chat/filters")
    Observable<FiltersData> getChatFilters(@Header("Authorization") String token, @Query("type") String type,
                                           @Query("query") String query, @Query("page") int page, @Query("limit") int limit);

    // Parents

    @POST("students/{studentId}/parents")
    Observable<BaseResponseModel> addParent(@Header("Authorization") String token, @Path("studentId") int studentId, @Body JsonObject body);

    @PUT("parents/{parentId}")
    Observable<BaseResponseModel> updateParent(@Header("Authorization") String token, @Path("parentId") int parentId, @Body JsonObject body);

    // Study-material folders

    @GET("folders/{folderId}")
    Observable<FolderDetailModel> getFolderDetail(@Header("Authorization") String token, @Path("folderId") int folderId);

    @DELETE("folders/{folderId}")
    Observable<BaseResponseModel> deleteFolder(@Header("Authorization") String token, @Path("folderId") int folderId);

    @POST("folders/{folderId}/attachments")
    Observable<BaseResponseModel> addFolderAttachment(@Header("Authorization") String token, @Path("folderId") int folderId, @Body JsonObject body);

    @DELETE("folders/{folderId}/attachments/{attachmentId}")
    Observable<BaseResponseModel> removeFolderAttachment(@Header("Authorization") String token, @Path("folderId") int folderId,
                                                         @Path("attachmentId") int attachmentId);

    @POST("attachments/upload")
    Observable<Attachment> uploadFile(@Header("Authorization") String token, @Body JsonObject body);

    // Profile

    @PUT("profile/sections")
    Observable<BaseResponseModel> updateProfileSection(@Header("Authorization") String token, @Body JsonObject body);

    @POST("profile/email/verify")
    Observable<VerifyEmailResponseModel> verifyEmail(@Header("Authorization") String token, @Body JsonObject body);

    @POST("profile/otp")
    Observable<BaseResponseModel> sendProfileOtp(@Header("Authorization") String token, @Body JsonObject body);

    @POST("profile/otp/verify")
    Observable<BaseResponseModel> verifyProfileOtp(@Header("Authorization") String token, @Body JsonObject body);

    @POST("profile/bank/terms")
    Observable<BaseResponseModel> acceptBankTerms(@Header("Authorization") String token);
}
