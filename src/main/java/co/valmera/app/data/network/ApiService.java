/*
 * Declares the backend's endpoints for Retrofit. Each method's annotations give the HTTP verb and
 * a path relative to the base URL of the Retrofit instance built from this interface, and its
 * parameters fill the path placeholders, query string, Authorization header and body. Every method
 * returns a cold RxJava 2 Observable: no request goes out until something subscribes, and each new
 * subscription sends it again. The reply body is converted to the declared type, or kept as a Gson
 * JsonObject where the caller reads keys by name. The token is passed per call, and a few sign-in,
 * sign-up, start-up, test-paper and IP calls take none.
 */
package co.valmera.app.data.network;

import co.valmera.app.data.model.batch.settings.BatchSettingsModel;
import co.valmera.app.data.model.tests.CreatedTest;
import co.valmera.app.data.model.tests.Topic;
import co.valmera.app.data.model.leaderboard.Leaderboard;
import co.valmera.app.data.model.tests.TestPaper;
import co.valmera.app.data.model.homework.HomeworkDetail;
import co.valmera.app.data.model.tests.TestStudents;
import co.valmera.app.data.model.student.TestLinkModel;

import co.valmera.app.data.model.notices.history.NoticeResponse;
import co.valmera.app.data.model.studentlist.StudentListModel;
import co.valmera.app.data.model.base.BatchCodeResponse;
import co.valmera.app.data.model.base.BatchResponse;
import co.valmera.app.data.model.student.AddContactsResponse;
import co.valmera.app.data.model.base.NameIdListResponse;
import co.valmera.app.data.model.batch.settings.CownerResponse;
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings;
import co.valmera.app.data.model.attendance.AttendanceItemModel;
import co.valmera.app.data.model.attendance.StudentAttendanceModel;
import co.valmera.app.data.model.student.dashboard.StudentBatchTestsResponse;
import co.valmera.app.data.model.student.dashboard.StudentDashboardResponse;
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
import co.valmera.app.data.model.batch.list.BatchListResponse;
import co.valmera.app.data.model.credit.CreditHistoryResponse;
import co.valmera.app.data.model.credit.CreditInfo;
import co.valmera.app.data.model.credit.CreditRedeemResponse;
import co.valmera.app.data.model.payments.ezcredit.EzCreditSchemesResponse;
import co.valmera.app.data.model.payments.feerecord.FeeRecordResponse;
import co.valmera.app.data.model.payments.studentpayments.StudentSummary;
import co.valmera.app.data.model.payments.transactions.FeeTransactionsResponse;
import co.valmera.app.data.model.payments.transactions.UnpaidSummaryModel;

import co.valmera.app.data.model.base.ForceUpdateModel;
import co.valmera.app.data.model.login_signup_otp.GenerateOtpResponse;
import co.valmera.app.data.model.login_signup_otp.LoginResponse;
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails;
import co.valmera.app.data.model.splash.OrgSettingsResponse;
import co.valmera.app.data.model.tabs.BottomTabsResponse;
import co.valmera.app.data.model.timetable.EventBatchesResponse;
import co.valmera.app.data.model.timetable.TimetableResponse;

import co.valmera.app.data.model.grow.posters.PostersModel;
import co.valmera.app.data.model.grow.videos.CreateVideoTemplateResponseModel;
import co.valmera.app.data.model.grow.videos.GrowVideoTemplateFormModel;
import co.valmera.app.data.model.grow.videos.MyVideosTemplatesModel;
import co.valmera.app.data.model.liveClasses.courseList.CourseListModel;
import retrofit2.http.DELETE;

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

    /**
     * Takes no Authorization header, so it still works once the access token has lapsed; whatever
     * the refresh needs travels in the JSON body the caller builds. As with every method here, a
     * non-2xx reply reaches the subscriber as an error rather than as an AuthTokenModel item.
     */
    @POST("auth/refresh")
    Observable<AuthTokenModel> refreshAuthToken(@Body JsonObject body);

    /**
     * Retrofit sends the token string verbatim as the header value, so any scheme prefix must
     * already be part of it. A null token leaves the header out entirely rather than sending the
     * word null.
     */
    @GET("organization/details")
    Observable<OrgDetailsResponse> getOrgDetails(@Header("Authorization") String token);

    /**
     * The device token goes in the caller's JSON body, and the reply is read into the shared
     * BaseResponseModel.
     */
    @POST("device/token")
    Observable<BaseResponseModel> registerDeviceToken(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * Each funnel event is its own POST with a JSON body the caller fills; nothing here batches or
     * repeats events.
     */
    @POST("funnel/events")
    Observable<BaseResponseModel> postFunnelEvent(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * caretakerTutorId is a boxed Integer. Passing null drops the query parameter, while a number
     * such as 12 is sent as caretakerTutorId=12.
     */
    @GET("fees/settings")
    Observable<FeeSettingsModel> getFeeSettings(@Header("Authorization") String token, @Query("caretakerTutorId") Integer caretakerTutorId);

    /**
     * Sends the caller's JSON body as a POST and reads the reply as CreateLeadResponse.
     */
    @POST("fees/instalment")
    Observable<CreateLeadResponse> getInstalment(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * classId is a primitive int, so it is always in the query; 0 goes out as classId=0 rather
     * than being left off. date is a String and is dropped when null.
     */
    @GET("batches/{batchId}/attendance")
    Observable<AttendanceItemModel> getAttendance(@Header("Authorization") String token, @Path("batchId") int batchId,
                                                  @Query("date") String date, @Query("classId") int classId);

    /**
     * Creates attendance under the batch id in the path from the caller's JSON body.
     */
    @POST("batches/{batchId}/attendance")
    Observable<BaseResponseModel> markAttendance(@Header("Authorization") String token, @Path("batchId") int batchId, @Body JsonObject body);

    /**
     * Same path as markAttendance but sent as PUT, with the JSON body carrying the changes.
     */
    @PUT("batches/{batchId}/attendance")
    Observable<BaseResponseModel> updateAttendance(@Header("Authorization") String token, @Path("batchId") int batchId, @Body JsonObject body);

    /**
     * A sub-path of the batch's attendance resource, also a PUT, that carries only the topic.
     */
    @PUT("batches/{batchId}/attendance/topic")
    Observable<BaseResponseModel> updateAttendanceTopic(@Header("Authorization") String token, @Path("batchId") int batchId, @Body JsonObject body);

    /**
     * Keyed by the attendance record's own id rather than by the batch id the other attendance
     * calls use.
     */
    @PUT("attendance/{attendanceId}/remark")
    Observable<BaseResponseModel> updateAttendanceRemark(@Header("Authorization") String token, @Path("attendanceId") int attendanceId, @Body JsonObject body);

    // Fees, payments and credits

    @GET("fees/unpaid/summary")
    Observable<UnpaidSummaryModel> getUnpaidSummary(@Header("Authorization") String token, @Query("startDate") String startDate,
                                                    @Query("endDate") String endDate, @Query("batchIds") String batchIds);

    /**
     * Takes the same date range and batchIds as the unpaid summary, plus search and page. batchIds
     * is a single string, so several ids must be joined into it before the call. A null search is
     * left out of the query.
     */
    @GET("fees/unpaid/transactions")
    Observable<FeeTransactionsResponse> getUnpaidTransactions(@Header("Authorization") String token, @Query("startDate") String startDate,
                                                              @Query("endDate") String endDate, @Query("batchIds") String batchIds,
                                                              @Query("search") String search, @Query("page") int page);

    /**
     * Needs only the token; the reply is read into BatchListResponse.
     */
    @GET("fees/batches")
    Observable<BatchListResponse> getFeeBatches(@Header("Authorization") String token);

    /**
     * The caller's JSON body decides which reminder goes out; the reply is a plain
     * BaseResponseModel.
     */
    @POST("fees/reminders")
    Observable<BaseResponseModel> sendFeeReminder(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * The student's id goes in the path, and the reply type is separate from the batch-wide
     * UnpaidSummaryModel.
     */
    @GET("fees/students/{studentId}/summary")
    Observable<StudentSummary> getStudentFeeSummary(@Header("Authorization") String token, @Path("studentId") int studentId);

    /**
     * status is a String; null omits it, so the request then carries no status parameter at all.
     */
    @GET("fees/students/{studentId}/transactions")
    Observable<FeeTransactionsResponse> getStudentTransactions(@Header("Authorization") String token, @Path("studentId") int studentId,
                                                               @Query("status") String status);

    /**
     * Records a payment against one transaction, whose id is in the path. makeFeePayment instead
     * posts to a flat path with everything in the body.
     */
    @POST("fees/transactions/{transactionId}/payment")
    Observable<BaseResponseModel> recordFeePayment(@Header("Authorization") String token, @Path("transactionId") int transactionId,
                                                   @Body JsonObject body);

    /**
     * Unlike recordFeePayment, nothing but the body identifies what is being paid.
     */
    @POST("fees/payments")
    Observable<BaseResponseModel> makeFeePayment(@Header("Authorization") String token, @Body JsonObject body);

    @GET("fees/records/{feeRecordId}")
    Observable<FeeRecordResponse> getFeeRecord(@Header("Authorization") String token, @Path("feeRecordId") int feeRecordId);

    /**
     * Adding an instalment answers with FeeRecordResponse, the same type getFeeRecord returns, so
     * the record can be read straight from the reply.
     */
    @POST("fees/records/{feeRecordId}/instalments")
    Observable<FeeRecordResponse> addInstalment(@Header("Authorization") String token, @Path("feeRecordId") int feeRecordId,
                                                @Body JsonObject body);

    /**
     * Two path ids, in order: the fee record, then the instalment inside it.
     */
    @PUT("fees/records/{feeRecordId}/instalments/{instalmentId}")
    Observable<FeeRecordResponse> updateInstalment(@Header("Authorization") String token, @Path("feeRecordId") int feeRecordId,
                                                   @Path("instalmentId") int instalmentId, @Body JsonObject body);

    @GET("fees/ezcredit/schemes")
    Observable<EzCreditSchemesResponse> getEzCreditSchemes(@Header("Authorization") String token);

    /**
     * page is an int and is always sent; which number the first page has is up to the caller.
     */
    @GET("credits/history")
    Observable<CreditHistoryResponse> getCreditHistory(@Header("Authorization") String token, @Query("page") int page);

    /**
     * Redeeming sends a JSON body and reads the reply as CreditRedeemResponse.
     */
    @POST("credits/redeem")
    Observable<CreditRedeemResponse> redeemCredits(@Header("Authorization") String token, @Body JsonObject body);

    @GET("credits/info")
    Observable<CreditInfo> getCreditInfo(@Header("Authorization") String token);

    // Settings

    @GET("user/settings")
    Observable<JsonObject> getUserSettings(@Header("Authorization") String token);

    /**
     * Settings go both ways as raw JsonObject. Keys are read and written by name at the call
     * sites, and no model checks them.
     */
    @PUT("user/settings")
    Observable<JsonObject> updateUserSettings(@Header("Authorization") String token, @Body JsonObject body);

    @POST("auth/logout")
    Observable<BaseResponseModel> logout(@Header("Authorization") String token);

    /**
     * The organisation's users are read into a NameIdListResponse.
     */
    @GET("org/users")
    Observable<NameIdListResponse> getRegisteredUsers(@Header("Authorization") String token);

    @DELETE("org/users/{userId}")
    Observable<BaseResponseModel> deleteRegisteredUser(@Header("Authorization") String token, @Path("userId") int userId);

    // Counselling

    @GET("counselling/videos")
    Observable<CounsellingModel> getCounsellingVideos(@Header("Authorization") String token, @Query("page") int page, @Query("limit") int limit);

    // Chat filters

    @GET("chat/filters")
    Observable<FiltersData> getChatFilters(@Header("Authorization") String token, @Query("type") String type,
                                           @Query("query") String query, @Query("page") int page, @Query("limit") int limit);

    /**
     * batchTestId and limit are boxed Integers, so each is left out of the query when null. type
     * is a String and is also dropped when null.
     */
    @GET("tests/{testId}/leaderboard")
    Observable<Leaderboard.Response> getLeaderboard(@Header("Authorization") String token, @Path("testId") int testId,
                                                    @Query("type") String type, @Query("batchTestId") Integer batchTestId,
                                                    @Query("limit") Integer limit);

    /**
     * Carries no Authorization header. The access token travels instead as the act query
     * parameter, which puts it in the request URL.
     */
    @GET("cms/tests/{testId}")
    Observable<TestPaper.Response> getTestPaper(@Path("testId") int testId, @Query("act") String accessToken);

    /**
     * Also sent without a header: only the test id in the path and the caller's JSON body identify
     * the submission.
     */
    @POST("cms/tests/{testId}/submit")
    Observable<BaseResponseModel> submitTest(@Path("testId") int testId, @Body JsonObject body);

    /**
     * A POST without a body, so Retrofit sends an empty one; the reply is read as TestLinkModel.
     */
    @POST("batchtests/{batchTestId}/link")
    Observable<TestLinkModel> openTest(@Header("Authorization") String token, @Path("batchTestId") int batchTestId);

    /**
     * Paged by page and pageSize, which are primitives and always sent. batchCode and query are
     * dropped when null.
     */
    @GET("tests/students")
    Observable<TestStudents> getTestStudents(@Header("Authorization") String token, @Query("batchCode") String batchCode,
                                             @Query("query") String query, @Query("page") int page,
                                             @Query("pageSize") int pageSize);

    /**
     * The homework id is a primitive path value, and the reply is the nested
     * HomeworkDetail.Response.
     */
    @GET("students/homework/{homeworkId}")
    Observable<HomeworkDetail.Response> getStudentHomework(@Header("Authorization") String token, @Path("homeworkId") int homeworkId);

    /**
     * Answers go up in a JSON body under the homework id in the path.
     */
    @PUT("students/homework/{homeworkId}/answers")
    Observable<BaseResponseModel> submitHomeworkAnswers(@Header("Authorization") String token, @Path("homeworkId") int homeworkId,
                                                        @Body JsonObject body);

    // Batch settings: tabs, co-owners and caretakers

    @GET("batches/{batchCode}/tabs")
    Observable<BatchTabsOrderSettings> getBatchTabs(@Header("Authorization") String token, @Path("batchCode") String batchCode);

    /**
     * batchCode is a String path value, so Retrofit percent-encodes it: a space becomes %20 and a
     * slash becomes %2F. This keeps the code in one path segment.
     */
    @PUT("batches/{batchCode}/tabs")
    Observable<BaseResponseModel> updateBatchTabs(@Header("Authorization") String token, @Path("batchCode") String batchCode, @Body JsonObject body);

    /**
     * Adds faculty by batch code and answers with a CownerResponse rather than the plain
     * BaseResponseModel.
     */
    @POST("batches/{batchCode}/faculty")
    Observable<CownerResponse> addBatchFaculty(@Header("Authorization") String token, @Path("batchCode") String batchCode, @Body JsonObject body);

    /**
     * Removal names the batch by its numeric id, while adding uses the batch code, so the caller
     * must hold both identifiers.
     */
    @DELETE("batches/{batchId}/faculty/{tutorId}")
    Observable<BaseResponseModel> removeBatchFaculty(@Header("Authorization") String token, @Path("batchId") int batchId, @Path("tutorId") int tutorId);

    @POST("caretakers/{kind}")
    Observable<BaseResponseModel> addCaretaker(@Header("Authorization") String token, @Path("kind") String kind, @Body JsonObject body);

    /**
     * Removal names the tutor by int id under the same kind segment that adding uses.
     */
    @DELETE("caretakers/{kind}/{tutorId}")
    Observable<BaseResponseModel> removeCaretaker(@Header("Authorization") String token, @Path("kind") String kind, @Path("tutorId") int tutorId);

    // Classes of a batch

    @GET("batches/{batchId}/subjects")
    Observable<NameIdListResponse> getBatchSubjects(@Header("Authorization") String token, @Path("batchId") int batchId);

    /**
     * Reads the faculty list as NameIdListResponse. getBatchOwners sends the identical GET and
     * keeps the reply as raw JsonObject.
     */
    @GET("batches/{batchCode}/faculty")
    Observable<NameIdListResponse> getBatchFaculty(@Header("Authorization") String token, @Path("batchCode") String batchCode);

    @GET("batches/{batchCode}/faculty")
    Observable<JsonObject> getBatchOwners(@Header("Authorization") String token, @Path("batchCode") String batchCode);

    /**
     * Creates classes for the batch id in the path from one JSON body; updateClass changes a
     * single class by its timing id.
     */
    @POST("batches/{batchId}/classes")
    Observable<BaseResponseModel> createClasses(@Header("Authorization") String token, @Path("batchId") int batchId, @Body JsonObject body);

    /**
     * Both the batch id and the timing id go in the path, in that order.
     */
    @PUT("batches/{batchId}/classes/{timingId}")
    Observable<BaseResponseModel> updateClass(@Header("Authorization") String token, @Path("batchId") int batchId, @Path("timingId") int timingId, @Body JsonObject body);

    // The start: organisation settings, OTP login, guest login, app updates.

    @GET("organization/settings")
    Observable<OrgSettingsResponse> getOrgSettings(@Query("appId") int appId, @Query("appKey") String appKey,
                                                   @Query("deviceCountry") String deviceCountry, @Query("timeZone") String timeZone);

    /**
     * Takes no Authorization header; the JSON body alone carries the request.
     */
    @POST("login/otp")
    Observable<GenerateOtpResponse> generateOtp(@Body JsonObject body);

    /**
     * Also sent without a header. It answers with LoginResponse, the same type loginAsGuest and
     * signUp return, so one handler can read all three.
     */
    @POST("login/verify")
    Observable<LoginResponse> verifyOtp(@Body JsonObject body);

    @POST("login/guest")
    Observable<LoginResponse> loginAsGuest(@Body JsonObject body);

    /**
     * Both queries are Strings and are dropped when null. No header is sent, and the reply is the
     * ForceUpdateModel that registerDevice also returns.
     */
    @GET("app/update")
    Observable<ForceUpdateModel> checkForceUpdate(@Query("orgCode") String orgCode, @Query("version") String version);

    // Parents

    @POST("students/{studentId}/parents")
    Observable<BaseResponseModel> addParent(@Header("Authorization") String token, @Path("studentId") int studentId, @Body JsonObject body);

    /**
     * Addresses the parent by the parent's own id, while addParent addresses the student the
     * parent is added to.
     */
    @PUT("parents/{parentId}")
    Observable<BaseResponseModel> updateParent(@Header("Authorization") String token, @Path("parentId") int parentId, @Body JsonObject body);

    // Study-material folders

    @GET("folders/{folderId}")
    Observable<FolderDetailModel> getFolderDetail(@Header("Authorization") String token, @Path("folderId") int folderId);

    /**
     * Deletes the folder named by the path id; the reply is only a BaseResponseModel.
     */
    @DELETE("folders/{folderId}")
    Observable<BaseResponseModel> deleteFolder(@Header("Authorization") String token, @Path("folderId") int folderId);

    /**
     * Attaches to the folder in the path. Removal needs both the folder id and the attachment id.
     */
    @POST("folders/{folderId}/attachments")
    Observable<BaseResponseModel> addFolderAttachment(@Header("Authorization") String token, @Path("folderId") int folderId, @Body JsonObject body);

    /**
     * Needs both ids: the folder first, then the attachment.
     */
    @DELETE("folders/{folderId}/attachments/{attachmentId}")
    Observable<BaseResponseModel> removeFolderAttachment(@Header("Authorization") String token, @Path("folderId") int folderId,
                                                         @Path("attachmentId") int attachmentId);

    /**
     * The upload is a JSON body, not multipart, and the reply is read directly into an Attachment.
     */
    @POST("attachments/upload")
    Observable<Attachment> uploadFile(@Header("Authorization") String token, @Body JsonObject body);

    // Adding people to a batch, a course, a student (parents) or the caretakers; target is the path

    @POST("{target}")
    Observable<AddContactsResponse> addContacts(@Header("Authorization") String token, @Path(value = "target", encoded = true) String target, @Body JsonObject body);

    // Grow: marketing posters and videos

    @GET("grow/posters")
    Observable<PostersModel> getPosters(@Header("Authorization") String token, @Query("categoryId") int categoryId);

    /**
     * A single poster is read into the same PostersModel as the category list above it.
     */
    @GET("grow/posters/{posterId}")
    Observable<PostersModel> getPosterDetails(@Header("Authorization") String token, @Path("posterId") int posterId);

    /**
     * courseId and batchId are boxed, so either or both can be left out by passing null.
     */
    @GET("grow/videos/templates/{templateId}/form")
    Observable<GrowVideoTemplateFormModel> getVideoTemplateForm(@Header("Authorization") String token, @Path("templateId") int templateId,
                                                                @Query("courseId") Integer courseId, @Query("batchId") Integer batchId);

    /**
     * The form goes up as a JsonObject body, and the reply is CreateVideoTemplateResponseModel.
     */
    @POST("grow/videos")
    Observable<CreateVideoTemplateResponseModel> createVideo(@Header("Authorization") String token, @Body JsonObject form);

    /**
     * courseId is a primitive here and is always sent, unlike the boxed one in
     * getVideoTemplateForm.
     */
    @GET("grow/videos")
    Observable<MyVideosTemplatesModel> getMyVideos(@Header("Authorization") String token, @Query("courseId") int courseId, @Query("page") int page);

    /**
     * Videos are named by a String id here, while templates use ints.
     */
    @DELETE("grow/videos/{videoId}")
    Observable<BaseResponseModel> deleteVideo(@Header("Authorization") String token, @Path("videoId") String videoId);

    // Live classes

    @GET("live/courses")
    Observable<CourseListModel> getLiveCourses(@Header("Authorization") String token, @Query("page") int page, @Query("pageSize") int pageSize,
                                               @Query("search") String search, @Query("selected") String selectedIds);

    // Profile

    @PUT("profile/sections")
    Observable<BaseResponseModel> updateProfileSection(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * Answers with VerifyEmailResponseModel rather than the plain base response.
     */
    @POST("profile/email/verify")
    Observable<VerifyEmailResponseModel> verifyEmail(@Header("Authorization") String token, @Body JsonObject body);

    @POST("profile/otp")
    Observable<BaseResponseModel> sendProfileOtp(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * Pairs with sendProfileOtp. The two calls share no parameter other than the token, so
     * anything that links them must be in the bodies.
     */
    @POST("profile/otp/verify")
    Observable<BaseResponseModel> verifyProfileOtp(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * No body is declared, so the POST goes out empty and the token alone goes with it.
     */
    @POST("profile/bank/terms")
    Observable<BaseResponseModel> acceptBankTerms(@Header("Authorization") String token);

    // Batches

    @GET("batches/{batchCode}")
    Observable<BatchResponse> getBatch(@Header("Authorization") String token, @Path("batchCode") String batchCode);

    /**
     * Returns the same BatchResponse as getBatch, so the created batch can be read without a
     * second call.
     */
    @POST("batches")
    Observable<BatchResponse> createBatch(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * The code being checked is the path value, percent-encoded like batchCode elsewhere.
     */
    @GET("batch-codes/{batchCode}")
    Observable<BatchCodeResponse> checkBatchCode(@Header("Authorization") String token, @Path("batchCode") String batchCode);

    /**
     * Overloaded by the getBatchStudents further down, which uses a different path and adds type,
     * active, page and query; Java picks between them by argument count.
     */
    @GET("batches/{batchCode}/students")
    Observable<StudentListModel> getBatchStudents(@Header("Authorization") String token, @Path("batchCode") String batchCode);

    /**
     * Categories, courses and subjects are all read into NameIdListResponse, and each level is
     * keyed by the previous level's int id in the path.
     */
    @GET("categories")
    Observable<NameIdListResponse> getCategories(@Header("Authorization") String token);

    @GET("categories/{categoryId}/courses")
    Observable<NameIdListResponse> getCourses(@Header("Authorization") String token, @Path("categoryId") int categoryId);

    @GET("courses/{courseId}/subjects")
    Observable<NameIdListResponse> getCourseSubjects(@Header("Authorization") String token, @Path("courseId") int courseId);

    // Announcements

    @POST("notices/{noticeId}/send")
    Observable<NoticeResponse> sendNotice(@Header("Authorization") String token, @Path("noticeId") String noticeId, @Body JsonObject body);

    // The home screens: the signed-in user's session and the device's registration.

    @GET("user/session")
    Observable<UserLoginDetails> getUserSession(@Header("Authorization") String token);

    /**
     * Registering the device answers with ForceUpdateModel, the type checkForceUpdate returns.
     */
    @POST("device/register")
    Observable<ForceUpdateModel> registerDevice(@Header("Authorization") String token, @Body JsonObject body);

    // The timetable: a day's events, and the events a tutor makes.

    @GET("events")
    Observable<TimetableResponse> getEvents(@Header("Authorization") String token, @Query("date") String date,
                                            @Query("query") String query, @Query("batchIds") String batchIds,
                                            @Query("filterType") int filterType, @Query("page") int page,
                                            @Query("studentId") int studentId);

    /**
     * Creates an event from the JSON body; updateEvent and deleteEvent then address it by its int
     * id.
     */
    @POST("events")
    Observable<BaseResponseModel> createEvent(@Header("Authorization") String token, @Body JsonObject body);

    @PUT("events/{eventId}")
    Observable<BaseResponseModel> updateEvent(@Header("Authorization") String token, @Path("eventId") int eventId,
                                              @Body JsonObject body);

    /**
     * Deletes by event id, with no body.
     */
    @DELETE("events/{eventId}")
    Observable<BaseResponseModel> deleteEvent(@Header("Authorization") String token, @Path("eventId") int eventId);

    /**
     * Returns EventBatchesResponse, which getHomeBatches also uses.
     */
    @GET("events/batches")
    Observable<EventBatchesResponse> getEventBatches(@Header("Authorization") String token);

    // A student's reports and attendance history (studentId -1: the signed-in student).

    @GET("student/dashboard")
    Observable<StudentDashboardResponse> getStudentDashboard(@Header("Authorization") String token,
                                                             @Query("studentId") int studentId);

    /**
     * Left as raw JsonObject, unlike the typed StudentBatchTestsResponse that getStudentBatchTests
     * returns.
     */
    @GET("batchtests")
    Observable<JsonObject> getBatchTests(@Header("Authorization") String token, @Query("batchCode") String batchCode);

    /**
     * studentId is a primitive int, so it is always in the query string.
     */
    @GET("student/batches/{batchCode}/tests")
    Observable<StudentBatchTestsResponse> getStudentBatchTests(@Header("Authorization") String token,
                                                               @Path("batchCode") String batchCode,
                                                               @Query("studentId") int studentId);

    /**
     * batchId goes in the path, while studentId, month and page go in the query. Only month can be
     * left out, by passing null.
     */
    @GET("student/batches/{batchId}/attendance")
    Observable<StudentAttendanceModel> getStudentAttendance(@Header("Authorization") String token,
                                                            @Path("batchId") int batchId, @Query("studentId") int studentId,
                                                            @Query("month") String month, @Query("page") int page);

    /**
     * Feedback is attached to an attendance record by the record's id, as a PUT with a JSON body.
     */
    @PUT("attendance/{attendanceId}/feedback")
    Observable<BaseResponseModel> submitAttendanceFeedback(@Header("Authorization") String token,
                                                           @Path("attendanceId") int attendanceId, @Body JsonObject body);

    /**
     * Needs only the token; the tabs come back as BottomTabsResponse.
     */
    @GET("home/tabs")
    Observable<BottomTabsResponse> getHomeTabs(@Header("Authorization") String token);

    /**
     * studentId is always sent, and the reply type matches getEventBatches.
     */
    @GET("home/batches")
    Observable<EventBatchesResponse> getHomeBatches(@Header("Authorization") String token, @Query("studentId") int studentId);

    // Study-material folders: creating and renaming them, and their tags

    @POST("folders")
    Observable<BaseResponseModel> createFolder(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * Updates the folder in the path; createFolder posts to the same collection without an id.
     */
    @PUT("folders/{folderId}")
    Observable<BaseResponseModel> updateFolder(@Header("Authorization") String token, @Path("folderId") int folderId, @Body JsonObject body);

    /**
     * Tags are listed as NameIdListResponse, and createFolderTag posts to this same path.
     */
    @GET("folders/tags")
    Observable<NameIdListResponse> getFolderTags(@Header("Authorization") String token);

    // A tutor's SMS and live-class credit

    @GET("recharges/sms")
    Observable<co.valmera.app.data.model.sms.SmsDetailsModel> getSmsDetails(@Header("Authorization") String token);

    /**
     * The SMS and live credit details are two separate GETs, each read into its own model.
     */
    @GET("recharges/live")
    Observable<co.valmera.app.data.model.liveClasses.LiveStreamResponseModel> getLiveStreamDetails(@Header("Authorization") String token);

    /**
     * kind selects, as a path segment, which credit is recharged; the JSON body carries the rest.
     */
    @POST("recharges/{kind}")
    Observable<BaseResponseModel> rechargeCredits(@Header("Authorization") String token, @Path("kind") String kind, @Body JsonObject body);

    /**
     * Reads into the same Leaderboard.Response as getLeaderboard but names the course and content
     * in the path. A null limit is left out.
     */
    @GET("courses/{courseId}/contents/{contentId}/leaderboard")
    Observable<Leaderboard.Response> getCourseLeaderboard(@Header("Authorization") String token, @Path("courseId") int courseId,
                                                          @Path("contentId") int contentId, @Query("limit") Integer limit);

    // Creating tests

    @GET("tests/subjects")
    Observable<NameIdListResponse> getTestSubjects(@Header("Authorization") String token, @Query("batchCode") String batchCode);

    /**
     * subjectId and chapterId are primitives and always sent, so each level needs a chosen parent
     * before it is fetched.
     */
    @GET("tests/chapters")
    Observable<NameIdListResponse> getTestChapters(@Header("Authorization") String token, @Query("subjectId") int subjectId);

    /**
     * Topics come back as Topic.Response, not the NameIdListResponse that the subject and chapter
     * calls use.
     */
    @GET("tests/topics")
    Observable<Topic.Response> getTestTopics(@Header("Authorization") String token, @Query("chapterId") int chapterId);

    /**
     * Test settings are fetched by the batch id in the path, not by the batch code the subject
     * list uses.
     */
    @GET("tests/batches/{batchId}/settings")
    Observable<BatchSettingsModel> getTestBatchSettings(@Header("Authorization") String token, @Path("batchId") int batchId);

    /**
     * Answers with CreatedTest rather than a base response.
     */
    @POST("tests")
    Observable<CreatedTest> createTest(@Header("Authorization") String token, @Body JsonObject body);


    @PUT("tests/batches/{batchId}/subjects")
    Observable<BaseResponseModel> updateBatchSubjects(@Header("Authorization") String token, @Path("batchId") int batchId,
                                                      @Body JsonObject body);

    // Store: shipping addresses

    @GET("shipment/addresses")
    Observable<co.valmera.app.ui.common.videostore.batchdetail.address.AddressResponse.ListResponse> fetchAddresses(@Header("Authorization") String token);

    /**
     * The body is a typed AddShipmentAddressModel, which Retrofit's body converter serialises.
     */
    @POST("shipment/addresses")
    Observable<co.valmera.app.ui.common.videostore.batchdetail.address.AddressResponse> addAddress(@Header("Authorization") String token,
            @Body co.valmera.app.ui.common.videostore.batchdetail.overview.AddShipmentAddressModel body);

    /**
     * Uses the same body type as addAddress, with the address id in the path.
     */
    @PUT("shipment/addresses/{addressId}")
    Observable<co.valmera.app.ui.common.videostore.batchdetail.address.AddressResponse> updateAddress(@Header("Authorization") String token,
            @Path("addressId") int addressId, @Body co.valmera.app.ui.common.videostore.batchdetail.overview.AddShipmentAddressModel body);

    /**
     * Deletes by address id, with no body.
     */
    @DELETE("shipment/addresses/{addressId}")
    Observable<BaseResponseModel> deleteAddress(@Header("Authorization") String token, @Path("addressId") int addressId);

    // Store: filter options

    @GET("store/filters/{typeId}/options")
    Observable<co.valmera.app.ui.common.videostore.genericfilters.FilterOptionsResponse> fetchFilterOptions(@Header("Authorization") String token,
            @Path("typeId") int typeId, @Query("page") int page, @Query("search") String search);

    // the start: a parent links a child
    @GET("parent/students")
    Observable<JsonObject> findStudentsToLink(@Header("Authorization") String token, @Query("query") String query);

    /**
     * Sent and answered as raw JsonObject, so the caller builds the keys and reads them by name.
     */
    @POST("parent/children")
    Observable<JsonObject> linkChild(@Header("Authorization") String token, @Body JsonObject body);

    // Home screens: the student's sticky course card, a batch code, the survey, buying a course

    @GET("home/sticky-card")
    Observable<co.valmera.app.data.model.dynamiccards.revampModels.StickyCardResponse> getStickyCard(@Header("Authorization") String token);

    /**
     * A POST with no body, which Retrofit sends with an empty one.
     */
    @POST("home/sticky-card/close")
    Observable<BaseResponseModel> closeStickyCard(@Header("Authorization") String token);

    /**
     * code is a String query and is dropped when null.
     */
    @GET("home/batch-code")
    Observable<co.valmera.app.data.model.base.TextDataResponse> findHomeBatch(@Header("Authorization") String token, @Query("code") String code);

    @GET
    Observable<co.valmera.app.data.model.base.TextDataResponse> getSurveyHash(@Header("Authorization") String token, @retrofit2.http.Url String url);

    /**
     * Everything about the coupon travels in the JSON body, and the reply is CouponApplyResponse.
     */
    @POST("store/coupons/apply")
    Observable<co.valmera.app.data.model.bundlerecommendation.CouponApplyResponse> applyCourseCoupon(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * Uses a different path and reply type from getStoreGateways below, which also takes a purpose
     * query.
     */
    @GET("store/payment-gateways")
    Observable<co.valmera.app.data.model.bundlerecommendation.GatewaysPayloadData> getPaymentGateways(@Header("Authorization") String token);

    /**
     * Creating an order answers with CartResponse, the type getStoreOrderCart also returns.
     */
    @POST("store/orders")
    Observable<co.valmera.app.data.model.bundlerecommendation.CartResponse> createCourseOrder(@Header("Authorization") String token, @Body JsonObject body);

    // Notifications: sending them to recipients, the lists of received, sent and scheduled ones

    @GET("notifications/recipients")
    Observable<co.valmera.app.data.model.notifications.NotificationRecipientsModel> getNotificationRecipients(@Header("Authorization") String token);

    /**
     * Creates a notification from a JSON body; updateNotification and deleteNotification address
     * one by a String id.
     */
    @POST("notifications")
    Observable<BaseResponseModel> createNotification(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * notificationId is a String path value and is percent-encoded.
     */
    @PUT("notifications/{notificationId}")
    Observable<BaseResponseModel> updateNotification(@Header("Authorization") String token, @Path("notificationId") String notificationId,
                                                     @Body JsonObject body);

    /**
     * Sends a JSON body and reads SmsCountDetailModel.Response.
     */
    @POST("notifications/sms-count")
    Observable<co.valmera.app.data.model.sms.SmsCountDetailModel.Response> getSmsCount(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * type is a String query and is dropped when null.
     */
    @GET("notifications")
    Observable<co.valmera.app.data.model.notifications.NotificationData.ListResponse> getNotifications(@Header("Authorization") String token,
                                                                                                       @Query("type") String type);

    /**
     * A PUT without a body, so Retrofit sends an empty one; it names no particular notification.
     */
    @PUT("notifications/read")
    Observable<BaseResponseModel> markNotificationsRead(@Header("Authorization") String token);

    // Free resources and study material: a level's folders and files, tags, files' names, a batch's
    // link, and the free videos with their status

    @GET("study-material")
    Observable<co.valmera.app.data.model.freeresources.MultilevelFolderResponse> getStudyMaterial(@Header("Authorization") String token,
            @Query("resourceType") int resourceType, @Query("batchId") int batchId, @Query("folderId") int folderId,
            @Query("page") int page, @Query("tagIds") String tagIds, @Query("query") String query, @Query("sortBy") String sortBy);

    /**
     * Saves attachments from one JSON body. Renaming and deleting then address each attachment by
     * its int id.
     */
    @POST("study-material/attachments")
    Observable<BaseResponseModel> saveStudyMaterialAttachments(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * A PUT to the attachment id in the path, with a JSON body.
     */
    @PUT("study-material/attachments/{attachmentId}")
    Observable<BaseResponseModel> renameStudyMaterialAttachment(@Header("Authorization") String token,
            @Path("attachmentId") int attachmentId, @Body JsonObject body);

    @DELETE("study-material/attachments/{attachmentId}")
    Observable<BaseResponseModel> deleteStudyMaterialAttachment(@Header("Authorization") String token, @Path("attachmentId") int attachmentId);

    /**
     * The link travels only in the body; no id is in the path.
     */
    @PUT("study-material/link")
    Observable<BaseResponseModel> updateStudyMaterialLink(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * Shares its path with getFolderTags but is a POST, and the reply is a single NameIdResponse.
     */
    @POST("folders/tags")
    Observable<co.valmera.app.data.model.base.NameIdResponse> createFolderTag(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * videoId is a String path value, and orgId is a primitive query that is always sent.
     */
    @GET("resources/{videoId}/status")
    Observable<co.valmera.app.data.model.batch.list.ResourceStatusResponseModel> getResourceStatus(@Header("Authorization") String token,
            @Path("videoId") String videoId, @Query("orgId") int orgId);

    /**
     * A null tagIds drops the query, so the request asks without tags.
     */
    @GET("resources/videos")
    Observable<co.valmera.app.data.model.freeresources.FreeVideosResponse> getFreeVideos(@Header("Authorization") String token,
            @Query("tagIds") String tagIds);

    /**
     * Uses the same FreeVideosResponse type as getFreeVideos, scoped by the batch id in the path.
     */
    @GET("batches/{batchId}/videos")
    Observable<co.valmera.app.data.model.freeresources.FreeVideosResponse> getBatchVideos(@Header("Authorization") String token,
            @Path("batchId") int batchId);

    // Lists area: a batch's or a course's students (active or inactive members, or join requests),
    // paged and searched; removing a student, making one active or inactive; answering join requests.

    @GET("batch-students/{batchCode}")
    Observable<co.valmera.app.data.model.studentlist.StudentListModel> getBatchStudents(@Header("Authorization") String token,
            @Path("batchCode") String batchCode, @Query("type") String type, @Query("active") int active,
            @Query("page") int page, @Query("query") String query);

    /**
     * Takes the same type, active, page and query as the batch list, with a numeric course id in
     * place of the batch code.
     */
    @GET("course-students/{courseId}")
    Observable<co.valmera.app.data.model.studentlist.StudentListModel> getCourseStudents(@Header("Authorization") String token,
            @Path("courseId") int courseId, @Query("type") String type, @Query("active") int active,
            @Query("page") int page, @Query("query") String query);

    /**
     * A DELETE that names the batch by code and the student by int id.
     */
    @DELETE("batch-students/{batchCode}/{studentId}")
    Observable<co.valmera.app.data.model.base.BaseResponseModel> removeBatchStudent(@Header("Authorization") String token,
            @Path("batchCode") String batchCode, @Path("studentId") int studentId);

    /**
     * Same path as removeBatchStudent, but a PUT with a JSON body.
     */
    @PUT("batch-students/{batchCode}/{studentId}")
    Observable<co.valmera.app.data.model.base.BaseResponseModel> updateBatchStudentStatus(@Header("Authorization") String token,
            @Path("batchCode") String batchCode, @Path("studentId") int studentId, @Body JsonObject body);

    /**
     * Answers join requests for the batch from one JSON body.
     */
    @POST("batch-students/{batchCode}/requests")
    Observable<co.valmera.app.data.model.base.BaseResponseModel> respondToJoinRequest(@Header("Authorization") String token,
            @Path("batchCode") String batchCode, @Body JsonObject body);

    // Lists area: the chats list (the user's conversations or student groups, unreplied ones,
    // disappearing groups)

    @GET("chats/list")
    Observable<co.valmera.app.data.model.chatV2.ConversationModelV2> getConversations(@Header("Authorization") String token,
            @Query("type") int type, @Query("page") int page, @Query("query") String query);

    /**
     * Both of these paged lists return ConversationModelV2, like getConversations, and take only a
     * page.
     */
    @GET("chats/unreplied")
    Observable<co.valmera.app.data.model.chatV2.ConversationModelV2> getUnRepliedConversations(@Header("Authorization") String token,
            @Query("page") int page);

    @GET("chats/disappearing")
    Observable<co.valmera.app.data.model.chatV2.ConversationModelV2> getDisappearingGroups(@Header("Authorization") String token,
            @Query("page") int page);

    // Chat window, chatV2 categories and feedback

    @GET("chat/conversations/{conversationId}/messages")
    Observable<co.valmera.app.data.model.chatV2.MessagesResponse> fetchChatMessages(@Header("Authorization") String token,
            @Path("conversationId") String conversationId, @Query("before") String before, @Query("limit") int limit);

    /**
     * conversationId is a String path value, percent-encoded if it holds reserved characters.
     */
    @GET("chat/conversations/{conversationId}")
    Observable<co.valmera.app.data.model.chatV2.Conversation.Response> fetchConversation(@Header("Authorization") String token,
            @Path("conversationId") String conversationId);

    /**
     * Looks a conversation up by the other user's int id; both lookups return
     * Conversation.Response.
     */
    @GET("chat/conversations/with/{userId}")
    Observable<co.valmera.app.data.model.chatV2.Conversation.Response> fetchConversationWithUser(@Header("Authorization") String token,
            @Path("userId") int userId);

    /**
     * A new conversation is described entirely by the JSON body and comes back as
     * Conversation.Response.
     */
    @POST("chat/conversations")
    Observable<co.valmera.app.data.model.chatV2.Conversation.Response> createConversation(@Header("Authorization") String token,
            @Body JsonObject body);

    @GET("chat/contacts")
    Observable<co.valmera.app.data.model.chatV2.ChatUser.ListResponse> fetchChatContacts(@Header("Authorization") String token);

    /**
     * Contacts and participants share ChatUser.ListResponse; participants are scoped by the
     * conversation in the path.
     */
    @GET("chat/conversations/{conversationId}/participants")
    Observable<co.valmera.app.data.model.chatV2.ChatUser.ListResponse> fetchChatParticipants(@Header("Authorization") String token,
            @Path("conversationId") String conversationId);

    /**
     * Deletion goes through a POST with a JSON body rather than a DELETE.
     */
    @POST("chat/conversations/{conversationId}/messages/delete")
    Observable<BaseResponseModel> deleteChatMessages(@Header("Authorization") String token,
            @Path("conversationId") String conversationId, @Body JsonObject body);

    /**
     * Changes to a conversation go by PUT, with a JSON body, to its String id.
     */
    @PUT("chat/conversations/{conversationId}")
    Observable<BaseResponseModel> updateConversation(@Header("Authorization") String token,
            @Path("conversationId") String conversationId, @Body JsonObject body);

    /**
     * A POST with no body, which Retrofit sends with an empty one.
     */
    @POST("chat/conversations/{conversationId}/leave")
    Observable<BaseResponseModel> leaveChatGroup(@Header("Authorization") String token, @Path("conversationId") String conversationId);

    /**
     * Reasons are read into ReportChatModel, while reportChat sends its own typed body.
     */
    @GET("chat/report/reasons")
    Observable<co.valmera.app.data.model.chatV2.ReportChatModel> fetchChatReportReasons(@Header("Authorization") String token);

    /**
     * The report is a typed ReportAbusiveChat body rather than a JsonObject.
     */
    @POST("chat/report")
    Observable<BaseResponseModel> reportChat(@Header("Authorization") String token, @Body co.valmera.app.data.model.chatV2.ReportAbusiveChat report);

    @GET("chat/categories")
    Observable<co.valmera.app.data.model.chatV2.CategoryResponseModel> fetchChatCategories(@Header("Authorization") String token);

    /**
     * Shares its path with fetchChatCategories, and the POST reply is the nested SubmitResponse
     * type.
     */
    @POST("chat/categories")
    Observable<co.valmera.app.data.model.chatV2.CategoryResponseModel.SubmitResponse> submitChatCategories(@Header("Authorization") String token,
            @Body JsonObject body);

    /**
     * Needs only the token; the reply is CustomerFeedbackResponseModel.
     */
    @GET("feedback")
    Observable<co.valmera.app.data.model.feedback.CustomerFeedbackResponseModel> fetchCustomerFeedback(@Header("Authorization") String token);

    /**
     * Answers are posted under an int feedback id in the path.
     */
    @POST("feedback/{feedbackId}/answers")
    Observable<BaseResponseModel> submitFeedbackAnswers(@Header("Authorization") String token, @Path("feedbackId") int feedbackId,
            @Body JsonObject body);

    // Profile: a user's profile screen and its tabs

    @GET("profile/{userId}/tabs")
    Observable<co.valmera.app.data.model.studentprofile.TabsResponseModel> getProfileTabs(@Header("Authorization") String token,
            @Path("userId") int userId);

    /**
     * tabName is a String path segment and is percent-encoded, so a name with spaces stays one
     * segment.
     */
    @GET("profile/{userId}/tabs/{tabName}")
    Observable<co.valmera.app.data.model.studentprofile.ProfileTabItemsModel> getProfileTabItems(@Header("Authorization") String token,
            @Path("userId") int userId, @Path("tabName") String tabName);

    @POST("profile/{userId}/batches")
    Observable<BaseResponseModel> addUserToBatch(@Header("Authorization") String token, @Path("userId") int userId,
            @Body JsonObject body);

    /**
     * The picture change is a PUT under the user id with a JSON body, not a multipart upload.
     */
    @PUT("profile/{userId}/picture")
    Observable<BaseResponseModel> updateProfilePicture(@Header("Authorization") String token, @Path("userId") int userId,
            @Body JsonObject body);

    /**
     * Changes a student's status under the students path, unlike the profile calls around it,
     * which are keyed by user id.
     */
    @PUT("students/{studentId}/status")
    Observable<BaseResponseModel> updateStudentActiveStatus(@Header("Authorization") String token, @Path("studentId") int studentId,
            @Body JsonObject body);

    /**
     * Removes the user named by the int path id, with no body.
     */
    @DELETE("profile/{userId}")
    Observable<BaseResponseModel> removeUser(@Header("Authorization") String token, @Path("userId") int userId);

    // Course store: the course list, a course's details, content and purchase

    @GET("store/courses")
    Observable<co.valmera.app.data.model.videostore.course.CourseListModel> getStoreCourses(@Header("Authorization") String token,
            @retrofit2.http.QueryMap java.util.Map<String, String> query);

    /**
     * Overloaded by the getStoreCategories below, which sends the same GET with no ids. Passing
     * null ids here drops the query and makes the two requests identical.
     */
    @GET("store/categories")
    Observable<co.valmera.app.data.model.videostore.categories.CategoryResponseModel> getStoreCategories(@Header("Authorization") String token,
            @Query("ids") String ids);

    /**
     * tabCategoryId is a primitive and is always sent.
     */
    @GET("store/filters")
    Observable<co.valmera.app.ui.common.filters.generic.GenericFiltersModel> getStoreFilters(@Header("Authorization") String token,
            @Query("tabCategoryId") int tabCategoryId);

    /**
     * The course sits under the reply's data key, and CourseDetailModel.Response unwraps it.
     */
    @GET("store/courses/{courseId}")
    Observable<co.valmera.app.data.model.videostore.course.CourseDetailModel.Response> getStoreCourse(@Header("Authorization") String token,
            @Path("courseId") int courseId);

    /**
     * The purchase is a POST under the course id, and the JSON body carries the rest.
     */
    @POST("store/courses/{courseId}/purchase")
    Observable<BaseResponseModel> purchaseStoreCourse(@Header("Authorization") String token, @Path("courseId") int courseId,
            @Body JsonObject body);

    /**
     * Same GET as getCourseOverview further down, read into the same OverViewModel; the two send
     * identical requests.
     */
    @GET("store/courses/{courseId}/overview")
    Observable<co.valmera.app.data.model.videostore.overview.GetOverviewModel.OverViewModel> getStoreCourseOverview(
            @Header("Authorization") String token, @Path("courseId") int courseId);

    /**
     * Both ids are path values, and free is a primitive query that is always sent. The reply's
     * Data holds isAccessible and the folder's contents.
     */
    @GET("store/courses/{courseId}/folders/{folderId}/contents")
    Observable<co.valmera.app.data.model.videostore.content.ContentListResponse> getStoreContents(@Header("Authorization") String token,
            @Path("courseId") int courseId, @Path("folderId") int folderId, @Query("free") int free);

    /**
     * purpose is a String query and is dropped when null.
     */
    @GET("store/gateways")
    Observable<co.valmera.app.data.model.bundlerecommendation.GatewaysPayloadResponse> getStoreGateways(@Header("Authorization") String token,
            @Query("purpose") String purpose);

    /**
     * orderId is a String path value, and verifyStoreOrder posts to the same order.
     */
    @GET("store/orders/{orderId}/cart")
    Observable<co.valmera.app.data.model.bundlerecommendation.CartResponse> getStoreOrderCart(@Header("Authorization") String token,
            @Path("orderId") String orderId);

    /**
     * Verifies the order named by the String path id, using whatever the caller puts in the body.
     */
    @POST("store/orders/{orderId}/verify")
    Observable<BaseResponseModel> verifyStoreOrder(@Header("Authorization") String token, @Path("orderId") String orderId,
            @Body JsonObject body);

    // Tutor batch screens: announcements, homework, resources, enquiries

    @PUT("batches/{batchCode}/notices/{noticeId}")
    Observable<BaseResponseModel> editBatchAnnouncement(@Header("Authorization") String token, @Path("batchCode") String batchCode,
            @Path("noticeId") int noticeId, @Body JsonObject body);

    /**
     * Names the batch by code and the notice by int id, while the course variants below use a
     * numeric course id.
     */
    @DELETE("batches/{batchCode}/notices/{noticeId}")
    Observable<BaseResponseModel> deleteBatchAnnouncement(@Header("Authorization") String token, @Path("batchCode") String batchCode,
            @Path("noticeId") int noticeId);

    /**
     * Course announcements are edited by PUT with a numeric course id and a notice id.
     */
    @PUT("courses/{courseId}/notices/{noticeId}")
    Observable<BaseResponseModel> editCourseAnnouncement(@Header("Authorization") String token, @Path("courseId") int courseId,
            @Path("noticeId") int noticeId, @Body JsonObject body);

    @DELETE("courses/{courseId}/notices/{noticeId}")
    Observable<BaseResponseModel> deleteCourseAnnouncement(@Header("Authorization") String token, @Path("courseId") int courseId,
            @Path("noticeId") int noticeId);

    /**
     * Lists a homework's submissions; the single-submission calls below add the student's homework
     * id.
     */
    @GET("homework/{homeworkId}/submissions")
    Observable<co.valmera.app.data.model.homework.HomeworkSubmissions.Response> getHomeworkSubmissions(@Header("Authorization") String token,
            @Path("homeworkId") int homeworkId);

    /**
     * Two path ids: the homework, then one student's submission inside it.
     */
    @GET("homework/{homeworkId}/submissions/{studentHwId}")
    Observable<co.valmera.app.data.model.homework.AssignmentStudentDetail.Response> getHomeworkSubmission(@Header("Authorization") String token,
            @Path("homeworkId") int homeworkId, @Path("studentHwId") int studentHwId);

    @PUT("homework/{homeworkId}/submissions/{studentHwId}")
    Observable<BaseResponseModel> updateHomeworkSubmission(@Header("Authorization") String token, @Path("homeworkId") int homeworkId,
            @Path("studentHwId") int studentHwId, @Body JsonObject body);

    /**
     * A POST with no body, which Retrofit sends empty; the two path ids say whom to remind.
     */
    @POST("homework/{homeworkId}/submissions/{studentHwId}/remind")
    Observable<BaseResponseModel> remindHomeworkSubmission(@Header("Authorization") String token, @Path("homeworkId") int homeworkId,
            @Path("studentHwId") int studentHwId);

    @GET("youtube/videos/{videoId}")
    Observable<co.valmera.app.data.model.resources.YoutubeItem.Response> getYoutubeVideo(@Header("Authorization") String token,
            @Path("videoId") String videoId);

    /**
     * Uses the same path string as getFreeVideos but as a POST, and answers with
     * AddResourceResponse.
     */
    @POST("resources/videos")
    Observable<co.valmera.app.data.model.resources.AddResourceResponse> addVideoResource(@Header("Authorization") String token,
            @Body JsonObject body);

    /**
     * tutorId is a primitive query, always sent alongside the enquiry id in the path.
     */
    @GET("enquiries/{enquiryId}/activities")
    Observable<co.valmera.app.data.model.enquiry.EnquiryListActivityModel> getEnquiryActivities(@Header("Authorization") String token,
            @Path("enquiryId") int enquiryId, @Query("tutorId") int tutorId);

    /**
     * Adds an activity, from a JSON body, to the enquiry in the path.
     */
    @POST("enquiries/{enquiryId}/activities")
    Observable<BaseResponseModel> addEnquiryActivity(@Header("Authorization") String token, @Path("enquiryId") int enquiryId,
            @Body JsonObject body);

    /**
     * Two path ids: the enquiry, then the activity within it.
     */
    @PUT("enquiries/{enquiryId}/activities/{activityId}")
    Observable<BaseResponseModel> markEnquiryActivity(@Header("Authorization") String token, @Path("enquiryId") int enquiryId,
            @Path("activityId") int activityId, @Body JsonObject body);

    /**
     * Status goes by PUT to its own sub-path rather than through updateEnquiry.
     */
    @PUT("enquiries/{enquiryId}/status")
    Observable<BaseResponseModel> updateEnquiryStatus(@Header("Authorization") String token, @Path("enquiryId") int enquiryId,
            @Body JsonObject body);

    /**
     * A DELETE that also carries tutorId in the query.
     */
    @DELETE("enquiries/{enquiryId}")
    Observable<BaseResponseModel> deleteEnquiry(@Header("Authorization") String token, @Path("enquiryId") int enquiryId,
            @Query("tutorId") int tutorId);

    /**
     * The body is the typed Enquiry model rather than a JsonObject.
     */
    @PUT("enquiries/{enquiryId}")
    Observable<BaseResponseModel> updateEnquiry(@Header("Authorization") String token, @Path("enquiryId") int enquiryId,
            @Body co.valmera.app.data.model.enquiry.Enquiry enquiry);

    /**
     * Adds the enquirer to the batches given in the body.
     */
    @POST("enquiries/{enquiryId}/batches")
    Observable<BaseResponseModel> addEnquirerToBatches(@Header("Authorization") String token, @Path("enquiryId") int enquiryId,
            @Body JsonObject body);

    @GET("enquiries/{enquiryId}/history")
    Observable<co.valmera.app.data.model.enquiry.EnquiryHistoryResponse> getEnquiryHistory(@Header("Authorization") String token,
            @Path("enquiryId") int enquiryId);

    @POST("enquiries/{enquiryId}/sms")
    Observable<BaseResponseModel> sendEnquirySms(@Header("Authorization") String token, @Path("enquiryId") int enquiryId,
            @Body JsonObject body);

    // Coupons: the tutor's coupons, their details, limits, courses and students

    @GET("coupons")
    Observable<co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListingBaseModel> getCoupons(
            @Header("Authorization") String token, @Query("page") int page, @Query("search") String search);

    /**
     * Coupons are addressed by their String code in the path, percent-encoded, here and in the
     * calls below.
     */
    @GET("coupons/{code}")
    Observable<co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel> getCoupon(
            @Header("Authorization") String token, @Path("code") String code);

    /**
     * Sends the same kind of GET and reads the same CouponBaseModel as getCoupon.
     */
    @GET("coupons/{code}/availability")
    Observable<co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel> checkCouponCode(
            @Header("Authorization") String token, @Path("code") String code);

    /**
     * Details are read into CouponDetailsResponse, a different type from getCoupon's.
     */
    @GET("coupons/{code}/details")
    Observable<shared.app.core.ui.tutor.coupon.model.CouponDetailsResponse> getCouponDetails(
            @Header("Authorization") String token, @Path("code") String code);

    /**
     * kind is a String query and is dropped when null. The reply type is the Lines class nested in
     * CouponLinesActivity.
     */
    @GET("coupons/{code}/lines")
    Observable<co.valmera.app.ui.tutor.couponManagement.couponHistory.CouponLinesActivity.Lines> getCouponLines(
            @Header("Authorization") String token, @Path("code") String code, @Query("kind") String kind);

    /**
     * Creating and editing both send a typed CouponCreateModel body; editing adds the code in the
     * path.
     */
    @POST("coupons")
    Observable<co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel> createCoupon(
            @Header("Authorization") String token, @Body co.valmera.app.data.model.coupon.CouponCreateModel body);

    @PUT("coupons/{code}")
    Observable<co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel> editCoupon(
            @Header("Authorization") String token, @Path("code") String code, @Body co.valmera.app.data.model.coupon.CouponCreateModel body);

    /**
     * The status, limit and delete calls all read the same ActionResponse.
     */
    @PUT("coupons/{code}/status")
    Observable<shared.app.core.ui.tutor.coupon.model.ActionResponse> updateCouponStatus(
            @Header("Authorization") String token, @Path("code") String code, @Body JsonObject body);

    @PUT("coupons/{code}/limits")
    Observable<shared.app.core.ui.tutor.coupon.model.ActionResponse> updateCouponLimits(
            @Header("Authorization") String token, @Path("code") String code, @Body JsonObject body);

    /**
     * Deleting needs only the code in the path and answers with ActionResponse.
     */
    @DELETE("coupons/{code}")
    Observable<shared.app.core.ui.tutor.coupon.model.ActionResponse> deleteCoupon(
            @Header("Authorization") String token, @Path("code") String code);

    /**
     * Course and student lists are sent by PUT with JSON bodies and answered with CouponBaseModel.
     */
    @PUT("coupons/{code}/courses")
    Observable<co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel> updateCouponCourses(
            @Header("Authorization") String token, @Path("code") String code, @Body JsonObject body);

    @PUT("coupons/{code}/students")
    Observable<co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel> updateCouponStudents(
            @Header("Authorization") String token, @Path("code") String code, @Body JsonObject body);

    /**
     * page and search are sent alongside the filters map, so a map entry with either name would
     * add a second parameter rather than replace the first. Map keys and values must be non-null,
     * or Retrofit throws. The reply's list may sit under data or under courseList, and
     * CourseListModel reads either.
     */
    @GET("coupons/eligible/courses")
    Observable<co.valmera.app.data.model.videostore.course.CourseListModel> getCouponCourses(
            @Header("Authorization") String token, @Query("page") int page, @Query("search") String search,
            @retrofit2.http.QueryMap java.util.Map<String, String> filters);

    /**
     * tabCategoryId is a primitive and is always sent.
     */
    @GET("coupons/eligible/courses/filters")
    Observable<co.valmera.app.ui.common.filters.generic.GenericFiltersModel> getCouponCourseFilters(
            @Header("Authorization") String token, @Query("tabCategoryId") int tabCategoryId);

    /**
     * Same shape as getCouponCourses, with an explicit page and search plus a filters map, but
     * read into CouponSelectionModel.
     */
    @GET("coupons/eligible/students")
    Observable<appkit.core.main.ui.tutor.coupons.studentselection.CouponSelectionModel> getCouponStudents(
            @Header("Authorization") String token, @Query("page") int page, @Query("search") String search,
            @retrofit2.http.QueryMap java.util.Map<String, String> filters);

    /**
     * Needs only the token; student filters take no tab category.
     */
    @GET("coupons/eligible/students/filters")
    Observable<co.valmera.app.ui.common.filters.generic.GenericFiltersModel> getCouponStudentFilters(
            @Header("Authorization") String token);

    // Sign-up after the OTP, and a new tutor's appointment

    @POST("signup")
    Observable<LoginResponse> signUp(@Body JsonObject body);

    /**
     * Takes no Authorization header; the JSON body alone carries the appointment.
     */
    @POST("signup/appointment")
    Observable<BaseResponseModel> scheduleAppointment(@Body JsonObject body);

    // Live classes: going live for a batch or courses, and joining a streamed class

    @GET("live/data")
    Observable<co.valmera.app.data.model.liveClasses.LiveDataResponseModel> getLiveData(@Header("Authorization") String token,
            @Query("entityId") int entityId, @Query("courseType") int courseType);

    /**
     * Shares its method and path with createStreamSession; the two differ only in the type the
     * reply is read into.
     */
    @POST("live/sessions")
    Observable<co.valmera.app.data.model.liveClasses.CreateLiveSessionResponseModel> createLiveSession(@Header("Authorization") String token,
            @Body JsonObject body);

    /**
     * Paired the same way as the create calls: updateStreamSession sends this identical PUT and
     * reads a different type.
     */
    @PUT("live/sessions/{sessionId}")
    Observable<co.valmera.app.data.model.liveClasses.CreateLiveSessionResponseModel> updateLiveSession(@Header("Authorization") String token,
            @Path("sessionId") int sessionId, @Body JsonObject body);

    @POST("live/sessions")
    Observable<co.valmera.app.data.model.antmedia.createSessionRM.CreateData> createStreamSession(@Header("Authorization") String token,
            @Body JsonObject body);

    @PUT("live/sessions/{sessionId}")
    Observable<co.valmera.app.data.model.antmedia.createSessionRM.CreateData> updateStreamSession(@Header("Authorization") String token,
            @Path("sessionId") int sessionId, @Body JsonObject body);

    /**
     * getStreamSession sends this same GET and reads the reply as ExistingData.
     */
    @GET("live/sessions/{sessionId}")
    Observable<co.valmera.app.data.model.liveClasses.LiveSessionResponse> getLiveSession(@Header("Authorization") String token,
            @Path("sessionId") int sessionId);

    @GET("live/sessions/{sessionId}")
    Observable<co.valmera.app.data.model.antmedia.getExistingSession.ExistingData> getStreamSession(@Header("Authorization") String token,
            @Path("sessionId") int sessionId);

    /**
     * Deletes by int session id, with no body.
     */
    @DELETE("live/sessions/{sessionId}")
    Observable<BaseResponseModel> deleteLiveSession(@Header("Authorization") String token, @Path("sessionId") int sessionId);

    /**
     * sessionId is a String here, while the other session calls take an int; either way it fills
     * the one path segment.
     */
    @POST("live/sessions/{sessionId}/join")
    Observable<co.valmera.app.data.model.hms.responseModel.JoinHMSSessionResponseModel> joinLiveSession(@Header("Authorization") String token,
            @Path("sessionId") String sessionId);

    // Tests: a batch test's results, its marks, editing and deleting it, a student's own result

    @GET("batchtests/{batchTestId}/stats")
    Observable<co.valmera.app.data.model.tests.stats.BatchStats.Response> getBatchTestStats(@Header("Authorization") String token,
            @Path("batchTestId") int batchTestId, @Query("page") int page, @Query("pageSize") int pageSize,
            @Query("sortKey") String sortKey, @Query("asc") Boolean asc);

    /**
     * Mixes a path id with batchCode and studentId queries; studentId is a primitive and is always
     * sent.
     */
    @GET("student/batchtests/{batchTestId}/stats")
    Observable<co.valmera.app.data.model.tests.student.StudentTestStatsv2.Response> getStudentTestStats(
            @Header("Authorization") String token, @Path("batchTestId") int batchTestId, @Query("batchCode") String batchCode,
            @Query("studentId") int studentId);

    /**
     * Marks go up as a JSON body to the batch test id.
     */
    @PUT("batchtests/{batchTestId}/marks")
    Observable<BaseResponseModel> uploadTestMarks(@Header("Authorization") String token, @Path("batchTestId") int batchTestId,
            @Body JsonObject body);

    /**
     * Grade bands are read raw as JsonObject and saved with a PUT to the same path.
     */
    @GET("tests/grades")
    Observable<JsonObject> getGradeBands(@Header("Authorization") String token);

    @PUT("tests/grades")
    Observable<BaseResponseModel> saveGradeBands(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * Editing a batch test is a PUT to its id; deleting it adds batchCode.
     */
    @PUT("batchtests/{batchTestId}")
    Observable<BaseResponseModel> updateTest(@Header("Authorization") String token, @Path("batchTestId") int batchTestId,
            @Body JsonObject body);

    /**
     * A DELETE that carries batchCode in the query; a null code is left out.
     */
    @DELETE("batchtests/{batchTestId}")
    Observable<BaseResponseModel> deleteTest(@Header("Authorization") String token, @Path("batchTestId") int batchTestId,
            @Query("batchCode") String batchCode);

    // The online player

    @GET("videos/{contentId}/drm")
    Observable<co.valmera.app.data.model.jwplayer.DrmUrls> getDrmUrls(@Header("Authorization") String token,
            @Path("contentId") String contentId, @Query("url") String url);

    /**
     * The body is a typed SubscriberData model, which Retrofit converts.
     */
    @POST("courses/subscriber-data")
    Observable<BaseResponseModel> sendSubscriberData(@Header("Authorization") String token,
            @Body co.valmera.app.data.model.jwplayer.SubscriberData body);

    /**
     * Takes no token and no parameters, and reads the reply as raw JsonObject.
     */
    @GET("ip")
    Observable<JsonObject> getIpAddress();

    // Student batch details

    @GET("student/batches/{batchCode}")
    Observable<co.valmera.app.data.model.batch.list.StudentBatchResponse> getStudentBatch(@Header("Authorization") String token,
            @Path("batchCode") String batchCode);

    /**
     * Notices, homework and live classes are all read raw as JsonObject. Notices are keyed by
     * batch code, and the other two by numeric batch id.
     */
    @GET("student/batches/{batchCode}/notices")
    Observable<JsonObject> getBatchNotices(@Header("Authorization") String token, @Path("batchCode") String batchCode);

    @GET("student/batches/{batchId}/homework")
    Observable<JsonObject> getBatchHomework(@Header("Authorization") String token, @Path("batchId") int batchId);

    /**
     * Live classes sit under the live path, not the student batch path that the two calls above
     * use.
     */
    @GET("live/batches/{batchId}")
    Observable<JsonObject> getBatchLiveClasses(@Header("Authorization") String token, @Path("batchId") int batchId);

    // Notification details

    @DELETE("notifications/{notificationId}")
    Observable<BaseResponseModel> deleteNotification(@Header("Authorization") String token, @Path("notificationId") String notificationId);

    // Store: recommending a course, answer sheets

    @GET("store/courses/{courseId}/recommend/users")
    Observable<co.valmera.app.data.model.videostore.recommendCourse.RecommendUserResponseModel> getRecommendUsers(@Header("Authorization") String token,
            @Path("courseId") int courseId, @retrofit2.http.Query("page") int page, @retrofit2.http.Query("search") String search,
            @retrofit2.http.QueryMap java.util.Map<String, String> filters);

    /**
     * Takes only the token, and its filters share GenericFiltersModel with the store and coupon
     * filter calls.
     */
    @GET("store/recommend/filters")
    Observable<co.valmera.app.ui.common.filters.generic.GenericFiltersModel> getRecommendFilters(@Header("Authorization") String token);

    /**
     * Sends the recommendation for the course id in the path, from a JSON body.
     */
    @POST("store/courses/{courseId}/recommend")
    Observable<BaseResponseModel> sendCourseRecommendation(@Header("Authorization") String token, @Path("courseId") int courseId,
            @Body JsonObject body);

    /**
     * Answer sheets go to a subjective test's id in the path, and the reply is read into
     * AnswerSheetResponse.
     */
    @POST("store/subjective-tests/{testId}/answer-sheets")
    Observable<core.app.common.ui.common.videostore.subjective.AnswerSheetResponse> submitAnswerSheet(@Header("Authorization") String token,
            @Path("testId") int testId, @Body JsonObject body);

    // Store: editing a course, sub-categories

    @GET("store/categories")
    Observable<co.valmera.app.data.model.videostore.categories.CategoryResponseModel> getStoreCategories(@Header("Authorization") String token);

    /**
     * Needs only the token; the reply is TaxGstListResponse.
     */
    @GET("store/tax-slabs")
    Observable<co.valmera.app.data.model.base.TaxGstListResponse> getTaxSlabs(@Header("Authorization") String token);

    @GET("store/courses/{courseId}/overview")
    Observable<co.valmera.app.data.model.videostore.overview.GetOverviewModel.OverViewModel> getCourseOverview(@Header("Authorization") String token,
            @Path("courseId") int courseId);

    /**
     * Writes to the course id in the path with a JSON body.
     */
    @PUT("store/courses/{courseId}")
    Observable<BaseResponseModel> saveCourse(@Header("Authorization") String token, @Path("courseId") int courseId, @Body JsonObject body);

    /**
     * Sub-categories are listed and added at the same path, keyed by the parent category id.
     */
    @GET("store/categories/{categoryId}/sub-categories")
    Observable<co.valmera.app.data.model.videostore.categories.CategoryResponseModel> getSubCategories(@Header("Authorization") String token,
            @Path("categoryId") int categoryId);

    /**
     * Posting a sub-category answers with a NameIdListResponse rather than a single item.
     */
    @POST("store/categories/{categoryId}/sub-categories")
    Observable<NameIdListResponse> addSubCategory(@Header("Authorization") String token, @Path("categoryId") int categoryId,
            @Body JsonObject body);

    // Tutor batch screens: a new announcement's draft, the tutor's enquiries

    @POST("notices")
    Observable<NoticeResponse> createNotice(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * The enquiry list comes back raw, while single enquiries use typed models.
     */
    @GET("enquiries")
    Observable<JsonObject> getEnquiries(@Header("Authorization") String token);

    // A home's server-driven page (its grow and home tabs, a dynamic screen), by the tab's query or screen

    @GET("home/page")
    Observable<co.valmera.app.data.model.dynamiccards.DynamicPageModel> getDynamicPage(@Header("Authorization") String token,
            @Query("screen") String screen, @Query("query") String query);
}
