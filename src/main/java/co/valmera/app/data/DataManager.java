package co.valmera.app.data;

import android.content.Context;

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
import co.valmera.app.data.network.ApiService;
import co.valmera.app.data.network.NetworkSingleton;
import co.valmera.app.data.prefs.PreferenceHelper;
import co.valmera.app.utils.AppConstants;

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

    // Settings: the user's as the server last gave them, and this device's own

    public Observable<JsonObject> getUserSettings() {
        return api().getUserSettings(getAccessToken());
    }

    public Observable<JsonObject> updateUserSettings(JsonObject body) {
        return api().updateUserSettings(getAccessToken(), body);
    }

    public Observable<BaseResponseModel> logout() {
        return api().logout(getAccessToken());
    }

    public void saveUserSettings(JsonObject settings) {
        android.content.SharedPreferences.Editor editor = prefs.edit();
        for (String key : new String[]{"sms", "emails", "storeEnabled", "storeAvailable", "groupStudyEnabled",
                "customGrading", "registeredUser"}) {
            if (settings != null && settings.has(key)) {
                editor.putInt(key, settings.get(key).getAsInt());
            }
        }
        editor.apply();
    }

    public int getEmailSetting() {
        return prefs.getInt("emails", AppConstants.YesNoFlag.NO.getValue());
    }

    public int getStoreSetting() {
        return prefs.getInt("storeEnabled", AppConstants.YesNoFlag.NO.getValue());
    }

    public int getStoreAvailability() {
        return prefs.getInt("storeAvailable", AppConstants.YesNoFlag.NO.getValue());
    }

    public int getGroupStudySetting() {
        return prefs.getInt("groupStudyEnabled", AppConstants.YesNoFlag.INVALID.getValue());
    }

    public int getCustomGradingSetting() {
        return prefs.getInt("customGrading", AppConstants.YesNoFlag.INVALID.getValue());
    }

    public boolean isRegisteredUser() {
        return prefs.getInt("registeredUser", AppConstants.YesNoFlag.NO.getValue()) == AppConstants.YesNoFlag.YES.getValue();
    }

    public boolean isSoundEnabled() {
        return prefs.getBoolean("soundEnabled", true);
    }

    public boolean isVibrateEnabled() {
        return prefs.getBoolean("vibrateEnabled", true);
    }

    public void setVibrateEnabled(boolean enabled) {
        prefs.edit().putBoolean("vibrateEnabled", enabled).apply();
    }

    public boolean isPipEnabled() {
        return prefs.getBoolean("pipEnabled", true);
    }

    public void setPipEnabled(boolean enabled) {
        prefs.edit().putBoolean("pipEnabled", enabled).apply();
    }

    // Counselling

    public Observable<CounsellingModel> getCounsellingVideos(int page, int limit) {
        return api().getCounsellingVideos(getAccessToken(), page, limit);
    }

    // Chat filters

    public Observable<FiltersData> getChatFilters(String type, String query, int page, int limit) {
        return api().getChatFilters(getAccessToken(), type, query, page, limit);
    }

    // Parents

    public Observable<BaseResponseModel> addParent(int studentId, JsonObject body) {
        return api().addParent(getAccessToken(), studentId, body);
    }

    public Observable<BaseResponseModel> updateParent(int parentId, JsonObject body) {
        return api().updateParent(getAccessToken(), parentId, body);
    }

    // Study-material folders

    public Observable<FolderDetailModel> getFolderDetail(int folderId) {
        return api().getFolderDetail(getAccessToken(), folderId);
    }

    public Observable<BaseResponseModel> deleteFolder(int folderId) {
        return api().deleteFolder(getAccessToken(), folderId);
    }

    public Observable<BaseResponseModel> addFolderAttachment(int folderId, int attachmentId) {
        JsonObject body = new JsonObject();
        body.addProperty("attachmentId", attachmentId);
        return api().addFolderAttachment(getAccessToken(), folderId, body);
    }

    public Observable<BaseResponseModel> removeFolderAttachment(int folderId, int attachmentId) {
        return api().removeFolderAttachment(getAccessToken(), folderId, attachmentId);
    }

    /**
     * The file goes as its name, format (its extension) and content in base64.
     */
    public Observable<Attachment> uploadFile(java.io.File file) {
        return Observable.fromCallable(() -> {
            JsonObject body = new JsonObject();
            String name = file.getName();
            body.addProperty("fileName", name);
            body.addProperty("format", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "");
            body.addProperty("content", android.util.Base64.encodeToString(
                    java.nio.file.Files.readAllBytes(file.toPath()), android.util.Base64.NO_WRAP));
            return body;
        }).flatMap(body -> api().uploadFile(getAccessToken(), body));
    }

    // Profile

    public Observable<BaseResponseModel> updateProfileSection(int userId, JsonArray fields) {
        JsonObject body = new JsonObject();
        body.addProperty("userId", userId);
        body.add("fields", fields);
        return api().updateProfileSection(getAccessToken(), body);
    }

    public Observable<VerifyEmailResponseModel> verifyEmail(String email) {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        return api().verifyEmail(getAccessToken(), body);
    }

    /**
     * type is the change the OTP confirms ("basic_update" or "bank_update"); with no email it goes
     * to the saved mobile.
     */
    public Observable<BaseResponseModel> sendProfileOtp(String type, String email) {
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        body.addProperty("email", email);
        return api().sendProfileOtp(getAccessToken(), body);
    }

    public Observable<BaseResponseModel> verifyProfileOtp(String type, String email, String otp, java.util.Map<String, String> fields) {
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        body.addProperty("email", email);
        body.addProperty("otp", otp);
        if (fields != null) {
            JsonObject changed = new JsonObject();
            for (java.util.Map.Entry<String, String> field : fields.entrySet()) {
                changed.addProperty(field.getKey(), field.getValue());
            }
            body.add("fields", changed);
        }
        return api().verifyProfileOtp(getAccessToken(), body);
    }

    public Observable<BaseResponseModel> acceptBankTerms() {
        return api().acceptBankTerms(getAccessToken());
    }
}
