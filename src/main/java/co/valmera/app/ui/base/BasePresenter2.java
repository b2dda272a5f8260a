/*
 * Declares what a screen's presenter offers: attaching and detaching its view, the signed-in
 * user's roles and ids, organisation settings, tracking calls, error handling and multipart
 * building. Implementations supply the abstract methods. The default methods only combine or
 * rename them: onAttach and onDetach forward to attachView and detachView, and getHelpVideos and
 * getRepository return what getHelpVideos2 and getDataManager return.
 */
package co.valmera.app.ui.base;

import android.os.Bundle;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.network.retrofit.RetrofitException;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

/**
 * The presenter side of the MVP pair. Screens attach with attachView or onAttach and let go with
 * detachView or onDetach; both pairs do the same.
 */
public interface BasePresenter2<V extends ActivityView> {

    void attachView(V mvpView);

    void detachView();

    /**
     * Forwards to attachView, so an implementation that overrides only attachView also serves
     * callers that use onAttach.
     */
    default void onAttach(V mvpView) {
        attachView(mvpView);
    }

    /**
     * Forwards to detachView in the same way, so the two teardown names never diverge unless an
     * implementation overrides this default.
     */
    default void onDetach() {
        detachView();
    }

    void fetchInstalment(Integer instalmentId);

    int getCaretakerId();

    int getCurrentStudentId();

    int getUserId();

    int getOrgId();

    void trackStudentLead(Integer userId, String name, String country, String phone, String email);

    float getTaxRate();

    void trackStudentEventFull(Integer batchId, Integer courseId, Integer contentId, Integer eventType,
                               Integer typeId, Integer orgId, String subEventType, String uuid);

    void setSoundEnabled(boolean b);

    int getSelectedOrgId();

    String getUserEmail();

    boolean isInternationalPaymentEnabled();

    int getAppVersionCode();

    int getAccountStatus();

    boolean isFlagEnabled();

    boolean hasFlag(String key);

    void fetchFeeSettings(int caretakerTutorId);

    boolean isGuest();

    UserBaseModel getCurrentUserModel();

    void handleError(RetrofitException e, Bundle bundle, String apiName);

    OrganizationDetails getOrganizationDetails2();

    DataManager getDataManager();

    boolean isParent();

    boolean isFaculty();

    boolean isStudent();

    boolean isActiveSubscriber();

    boolean isTutor();

    String getUserMobile();

    OrganizationDetails readOrganizationDetails();

    boolean isPremium();

    void logout2(boolean showSessionExpiredBanner);

    void fetchOrgDetails();

    void saveTokens(String authToken, String newRefreshToken);

    void fetchPushToken(String source);

    void retryApi(Bundle bundle, String apiName);

    MultipartBody.Part[] createMultipartBodies(String... params);

    List<MultipartBody.Part> createMultipartList(String... params);

    ArrayList<HelpVideoData> getHelpVideos2();

    boolean hasStudentsLinked();

    // Notifications

    /**
     * Whether the user may send the organisation's notifications: a tutor who is not one of its
     * faculty.
     */
    default boolean hasNotificationPermission() {
        // Both checks go through the abstract role methods, so the implementation's role rules
        // decide the result; a user who is both tutor and faculty gets false.
        return isTutor() && !isFaculty();
    }

    /**
     * Whether the organisation's plan includes sending notifications (YesNoFlag; -1 when it has not
     * said).
     */
    default int getNotificationCreateFlag() {
        // getOrganizationDetails2 may return null here; the check returns -1 instead of calling
        // getIsNotificationPanel on null.
        OrganizationDetails organization = getOrganizationDetails2();
        return organization == null ? -1 : organization.getIsNotificationPanel();
    }

    /**
     * Widens the ArrayList from getHelpVideos2 to a List; it returns the same object, not a copy.
     */
    default List<HelpVideoData> getHelpVideos() {
        return getHelpVideos2();
    }

    default DataManager getRepository() {
        return getDataManager();
    }
}
