/*
 * A base presenter that MVP screens extend. It links a view to a DataManager that holds the
 * session, user, organization and push-token state. Network calls are built as Rx streams that run
 * on the scheduler provider's io thread, report back on its main thread, and are added to one
 * CompositeDisposable. Errors go through handleError or handleApiError; a 401 with an expired
 * token refreshes the auth token and then re-runs the failed call by name through retryApi. Logout
 * and push registration keep the stored session, the Firebase topic subscriptions and third-party
 * SDKs in step. attachView must come before any call that shows a loader, and detachView ends all
 * pending work.
 */
package co.valmera.app.ui.base;

import android.os.Bundle;
import android.text.TextUtils;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.R;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.funnel.FunnelEventRequests;
import co.valmera.app.data.model.base.AuthTokenModel;
import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.login_signup_otp.GuestLoginDetails;
import co.valmera.app.data.model.login_signup_otp.OrgDetailsResponse;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.model.login_signup_otp.ParentLoginDetails;
import co.valmera.app.data.model.login_signup_otp.StudentLoginDetails;
import co.valmera.app.data.model.login_signup_otp.TutorLoginDetails;
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails;
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.common.utils.ViewUtils;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.rx.SchedulerProvider;

import com.freshchat.consumer.sdk.Freshchat;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.webengage.sdk.android.WebEngage;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.survicate.surveys.Survicate;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.push.IntercomPushClient;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

import okhttp3.MultipartBody;
import timber.log.Timber;

/**
 * Most view calls here go through getMvpView() with no null check, so a subclass must attach a
 * view before it starts a request; only the result callbacks check isViewAttached.
 */
public class BasePresenter<V extends ActivityView> implements BasePresenter2<V> {

    /**
     * The single store that every getter, save method and request in this class reads or writes;
     * the presenter keeps no user state of its own.
     */
    public final DataManager dataManager;

    /**
     * Holds every Rx subscription started here, so detachView can end all of them at once.
     */
    public final CompositeDisposable compositeDisposable;

    public final SchedulerProvider schedulerProvider;

    /**
     * Null until attachView and again after detachView; isViewAttached tests this field.
     */
    public V mvpView;

    /**
     * Made on the main dispatcher with a SupervisorJob, so one failing child coroutine does not
     * cancel its siblings.
     */
    public CoroutineScope coroutineScope;

    @Inject
    public BasePresenter(DataManager dataManager,
                         SchedulerProvider schedulerProvider,
                         CompositeDisposable compositeDisposable) {
        this.dataManager = dataManager;
        this.schedulerProvider = schedulerProvider;
        this.compositeDisposable = compositeDisposable;
        coroutineScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain().plus(SupervisorKt.SupervisorJob(null)));
    }

    @Override
    public void attachView(V mvpView) {
        this.mvpView = mvpView;
    }

    @Override
    public void detachView() {
        // A disposed CompositeDisposable disposes anything added to it later, so a presenter
        // cannot start new Rx work with the same instance after detach.
        compositeDisposable.dispose();
        // Cancels the coroutine scope for good; a re-attached presenter would need a new scope
        // before it could launch coroutines again.
        CoroutineScopeKt.cancel(coroutineScope, null);

        this.mvpView = null;
    }

    public boolean isViewAttached() {
        return mvpView != null;
    }

    @Override
    public void fetchInstalment(Integer instalmentId) {
        JsonObject jsonObject = new JsonObject();
        if (instalmentId != null) {
            jsonObject.addProperty("instalmentId", instalmentId);
        }
        getMvpView().showLoading();
        getCompositeDisposable().add(getDataManager()
                .getInstalment(getDataManager().getAccessToken(), jsonObject)
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(response -> onLeadCreated(response),
                        throwable -> onLeadCreateError(throwable)));

    }

    @Override
    public int getCaretakerId() {
        return getDataManager().getCaretakerTutorId();
    }

    @Override
    public int getCurrentStudentId() {
        return getDataManager().getCurrentStudentId();
    }

    @Override
    public int getUserId() {
        return getDataManager().getUserId();
    }

    @Override
    public int getOrgId() {
        return getDataManager().getOrgId();
    }

    @Override
    public void trackStudentLead(Integer userId, String name, String country, String phone, String email) {
        // Events are sent only for an attached student; calls for any other user type do nothing.
        if (isViewAttached() && isStudent())
            publishFunnelEvent(FunnelEventRequests.createLeadEvent(userId, name, country, phone, email));
    }

    @Override
    public float getTaxRate() {
        // -1.0F marks that no rate is cached. In that case this starts fetchFeeSettings and
        // returns -1.0F at once. The real rate arrives later, when onFeeSettingsSuccess stores it
        // and calls updateFeeSettingsView, and the next call returns it from the cache.
        if (getDataManager().getCachedTaxRate() != -1.0F)
            return getDataManager().getCachedTaxRate();

        else fetchFeeSettings(getDataManager().getCaretakerTutorId());
        return -1.0F;
    }

    @Override
    public void trackStudentEventFull(Integer batchId, Integer courseId, Integer contentId, Integer eventType,
                                      Integer typeId, Integer orgId, String subEventType, String uuid) {
        if (isViewAttached() && isStudent())
            publishFunnelEvent(FunnelEventRequests.createStudentEvent(batchId, courseId, contentId, eventType, typeId, orgId, subEventType, uuid));
    }

    public final void publishFunnelEvent(JsonObject jsonObject) {
        // Fire-and-forget: success and failure are only logged, and no loader or error is shown.
        getCompositeDisposable().add(getDataManager()
                .postFunnelEvent(getDataManager().getAccessToken(), jsonObject)
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(commonResponse -> Timber.i("publishFunnelEvent Success: " + jsonObject),
                        throwable -> Timber.i("publishFunnelEvent Failure: " + jsonObject)));
    }

    @Override
    public void setSoundEnabled(boolean b) {
        getDataManager().setSoundEnabled(b);
    }

    @Override
    public int getSelectedOrgId() {
        return getDataManager().getSelectedOrgId();
    }

    @Override
    public String getUserEmail() {
        return getDataManager().getUserEmail();
    }

    @Override
    public boolean isInternationalPaymentEnabled() {
        // Reads the stored organization JSON twice. readOrganizationDetails returns null when
        // nothing is stored, so this assumes saveOrganizationDetails or a login has already run.
        return ViewUtils.isTrue(getOrganizationDetails2().getIsInternational()) &&
                ViewUtils.isEnabledFlag(getOrganizationDetails2().getIsPaymentEnabled());
    }

    @Override
    public int getAppVersionCode() {
        return getDataManager().getAppVersionCode();
    }

    @Override
    public int getAccountStatus() {
        return getDataManager().getAccountStatus();
    }

    @Override
    public boolean isFlagEnabled() {
        return getDataManager().isFlagEnabled();
    }

    @Override
    public boolean hasFlag(String key) {
        return getDataManager().hasFlag(key);
    }

    @Override
    public void fetchFeeSettings(int caretakerTutorId) {
        getMvpView().showLoading();
        getCompositeDisposable().add(getDataManager()
                .getFeeSettings(getDataManager().getAccessToken(), caretakerTutorId == -1 ? null : caretakerTutorId)
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(feeSettingsModel -> onFeeSettingsSuccess(caretakerTutorId, feeSettingsModel),
                        throwable -> onFeeSettingsError(caretakerTutorId, throwable)));
    }

    @Override
    public boolean isGuest() {
        return getDataManager().getUserType() == AppConstants.UserType2.GUEST.getValue();
    }

    @Override
    public UserBaseModel getCurrentUserModel() {
        UserBaseModel userBaseModel = new UserBaseModel();
        userBaseModel.setId(getDataManager().getUserRecordId());
        userBaseModel.setName(getDataManager().getUserName());
        userBaseModel.setEmail(getDataManager().getUserEmail());
        userBaseModel.setMobile(getDataManager().getUserMobile());
        userBaseModel.setType(getDataManager().getUserType());
        return userBaseModel;
    }

    @Override
    public void handleError(RetrofitException e, Bundle bundle, String apiName) {
        // A null exception, such as a non-Retrofit error passed on by call(), shows only the
        // default API error.
        if (e == null) {
            getMvpView().showErrorResource(R.string.api_default_error);
            return;
        }
        // HTTP errors branch as follows. 409 shows the conflict message. A 401 with an expired
        // token refreshes and retries. Anything else shows the server message, or a generic one if
        // it has none. For example, a 401 whose token is not expired fails the second test and
        // shows the server message, with no refresh.
        if (e.getKind() == RetrofitException.ErrorKind.HTTP) {
            if (e.getErrorCode() == 409)
                getMvpView().showConflictError(e.getErrorMessage());
            else if (e.getErrorCode() != 401 || !e.isTokenExpired())
                if (e.getErrorMessage() != null)
                    getMvpView().showServerError(e.getErrorMessage());
                else
                    getMvpView().showErrorResource(R.string.some_error);
            else retryWithRefreshToken(bundle, apiName);
        } else if (e.getKind() == RetrofitException.ErrorKind.NETWORK)
            if (e.getCause() instanceof SocketTimeoutException)
                getMvpView().showErrorResource(R.string.connection_error);
            else getMvpView().showErrorResource(R.string.connection_error);
        else getMvpView().showErrorResource(R.string.some_error);
    }

    @Override
    public OrganizationDetails getOrganizationDetails2() {
        // Parses the stored JSON on each call; no parsed copy is kept.
        return readOrganizationDetails();
    }

    @Override
    public DataManager getDataManager() {
        return dataManager;
    }

    @Override
    public boolean isParent() {
        return getDataManager().getUserType() == AppConstants.UserType2.PARENT.getValue();
    }

    @Override
    public boolean isFaculty() {
        // isFaculty and isPremium compare the stored plan type with a fixed string, so both need
        // getPlanType to return non-null.
        return getDataManager().getPlanType().contentEquals("faculty");
    }

    @Override
    public boolean isStudent() {
        return getDataManager().getUserType() == AppConstants.UserType2.STUDENT.getValue();
    }

    @Override
    public boolean isActiveSubscriber() { return getDataManager().getActiveSubscriberFlag() == 1;  }

    @Override
    public boolean isTutor() {
        return getDataManager().getUserType() == AppConstants.UserType2.TUTOR.getValue();
    }

    @Override
    public String getUserMobile() {
        return getDataManager().getUserMobile();
    }

    @Override
    public OrganizationDetails readOrganizationDetails() {
        // A null or empty stored string gives null and not an empty object, so callers must check
        // for null.
        String orgDetailsString = getDataManager().getOrganizationDetailsJson();
        OrganizationDetails organizationDetails = null;
        if (orgDetailsString != null && !orgDetailsString.equals("")) {
            // An anonymous TypeToken subclass keeps the generic type for Gson.
            Type type = new TypeToken<OrganizationDetails>() {
            }.getType();
            organizationDetails = new Gson().fromJson(orgDetailsString, type);
        }

        return organizationDetails;
    }

    @Override
    public boolean isPremium() {
        return getDataManager().getPlanType().contentEquals("premium");
    }

    @Override
    public void logout2(boolean showSessionExpiredBanner) {
        logoutUser(showSessionExpiredBanner, true);
    }

    public void logoutUser(boolean showSessionExpiredBanner, boolean popStack) {
        // This call is not null-checked, so a caller that wants the banner must have a view
        // attached.
        if (showSessionExpiredBanner)
            getMvpView().showErrorMessageRes(R.string.you_have_been_logged_out);

        if (getMvpView() != null)
            Freshchat.resetUser(getMvpView().getContext());

        Intercom.client().logout();
        // Drops the Firebase topics before the session is cleared, since the topic names depend on
        // the application's sessionId.
        unsubscribeFromAllTopics(ValmeraApplication.sessionId);
        getDataManager().setLoginMode(AppConstants.LoginMode.MODE_LOGGED_OUT);
        // Name, phone and email are read before clearSession and written back by saveUserDetails
        // after it, so they outlive the logout.
        String name = getDataManager().getUserName();
        String mobile = getDataManager().getUserPhone();
        String email = getDataManager().getUserEmail2();
        // The WebEngage user logout runs only for a known, non-guest user type; the type is read
        // here before clearSession resets it.
        if (getDataManager().getUserType() != AppConstants.UserType2.GUEST.getValue() &&
                getDataManager().getUserType() != -1)
            WebEngage.get().user().logout();
        getDataManager().clearSession();
        getDataManager().saveUserDetails(name, email, mobile);
        getDataManager().clearUserData();
        // popStack only decides whether the login screen opens. The navigation stack is cleared,
        // app state reset and onLogoutFinished called either way.
        if (popStack)
            getMvpView().navigateToLogin();
        getMvpView().clearNavigationStack();
        getDataManager().clearAppState();
        getMvpView().onLogoutFinished();
        Survicate.reset();

        // deleteInstanceId blocks, so it runs on a new background thread so the main thread is not
        // held up. A failure is only printed.
        new Thread() {
            @Override
            public void run() {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();// blocking call
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Removes the same topic families that registerPushToken adds for the three user types. The
     * wl_ family is skipped for "clp". For example, source "abc" drops abc, abc_tutors,
     * abc_students and abc_parents along with the shared topics.
     */
    public final void unsubscribeFromAllTopics(final String source) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(source);

        FirebaseMessaging.getInstance().unsubscribeFromTopic("valmera_all");

        if (!source.equals("clp")) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("wl_all");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("wl_tutors");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("wl_students");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("wl_parents");
        }

        FirebaseMessaging.getInstance().unsubscribeFromTopic("tutors");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("students");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("parents");

        FirebaseMessaging.getInstance().unsubscribeFromTopic(source + "_tutors");
        FirebaseMessaging.getInstance().unsubscribeFromTopic(source + "_students");
        FirebaseMessaging.getInstance().unsubscribeFromTopic(source + "_parents");
    }

    @Override
    public void fetchOrgDetails() {
        getMvpView().showLoading();
        getCompositeDisposable().add(getDataManager()
                .getOrgDetailsResponse(getDataManager().getAccessToken())
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(orgDetailsResponse -> onOrgDetailsSuccess(orgDetailsResponse),
                        throwable -> onOrgDetailsError(throwable)));
    }

    @Override
    public void saveTokens(String authToken, String newRefreshToken) {
        getDataManager().saveTokens(authToken, newRefreshToken);
    }

    @Override
    public void fetchPushToken(final String source) {
        // Without a valid auth token, the stored push token is cleared and a refresh is flagged.
        // Nothing is registered unless the user is logged in.
        if (!getDataManager().hasValidToken()) {
            getDataManager().setFcmToken(null);
            getDataManager().setDeviceTokenRegistered(false);
            getDataManager().setTokenRefreshRequired(true);
        }

        // The token is cleared before the async Firebase lookup, so the stored state reads as
        // unregistered until onDeviceTokenUpdated succeeds.
        if (!getDataManager().isFcmTokenRegistered() && getDataManager().getLoginMode() == AppConstants.LoginMode.MODE_LOGGED_IN.getType()) {
            getDataManager().setFcmToken(null);
            getDataManager().setDeviceTokenRegistered(false);
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            // A failed or empty instance-id task is dropped without a retry; the
                            // token is registered only when the task yields a result.
                            if (!task.isSuccessful()) {
                                return;
                            }
                            if (task.getResult() != null) {
                                final String token = task.getResult().getToken();
                                registerPushToken(source, token);
                            }
                        }
                    });
        }
    }

    /**
     * An empty or null token is ignored. The unregistered-user topics are dropped, and then topics
     * are added by user type. Tutors are also split by premium plan, and the wl_ topics are added
     * only when source is not "clp". Any other user type gets only the source and valmera_all
     * topics.
     */
    public final void registerPushToken(String source, final String token) {
        if (TextUtils.isEmpty(token))
            return;

        // The topics for unregistered users are left first, so a logged-in device does not get
        // both sets of pushes.
        FirebaseMessaging.getInstance().unsubscribeFromTopic(source + "_unregistered_user");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("unregistered_user");

        FirebaseMessaging.getInstance().subscribeToTopic(source);
        FirebaseMessaging.getInstance().subscribeToTopic("valmera_all");

        if (!source.equals("clp"))
            FirebaseMessaging.getInstance().subscribeToTopic("wl_all");

        if (getDataManager().getUserType() == AppConstants.UserType2.TUTOR.getValue()) {
            FirebaseMessaging.getInstance().subscribeToTopic("tutors");
            FirebaseMessaging.getInstance().subscribeToTopic(source + "_tutors");
            if (isPremium()) {
                FirebaseMessaging.getInstance().subscribeToTopic("pro_tutors");
                FirebaseMessaging.getInstance().subscribeToTopic(source + "_pro_tutors");
            } else {
                FirebaseMessaging.getInstance().subscribeToTopic("non_pro_tutors");
                FirebaseMessaging.getInstance().subscribeToTopic(source + "_non_pro_tutors");
            }
            if (!source.equals("clp")) {
                FirebaseMessaging.getInstance().subscribeToTopic("wl_tutors");

                if (isPremium())
                    FirebaseMessaging.getInstance().subscribeToTopic("wl_pro_tutors");
                else
                    FirebaseMessaging.getInstance().subscribeToTopic("wl_non_pro_tutors");
            }

        } else if (getDataManager().getUserType() == AppConstants.UserType2.STUDENT.getValue()) {
            FirebaseMessaging.getInstance().subscribeToTopic("students");
            FirebaseMessaging.getInstance().subscribeToTopic(source + "_students");
            if (!source.equals("clp"))
                FirebaseMessaging.getInstance().subscribeToTopic("wl_students");

        } else if (getDataManager().getUserType() == AppConstants.UserType2.PARENT.getValue()) {
            FirebaseMessaging.getInstance().subscribeToTopic("parents");
            FirebaseMessaging.getInstance().subscribeToTopic(source + "_parents");
            if (!source.equals("clp"))
                FirebaseMessaging.getInstance().subscribeToTopic("wl_parents");
        }

        // The chat, analytics and Intercom SDKs get the token only while a view with a context is
        // attached. The Firebase topics and the server call below still run without one.
        if (getMvpView() != null && getMvpView().getContext() != null) {
            Freshchat.getInstance(getMvpView().getContext()).setPushRegistrationToken(token);
            if (AnalyticsManager.getInstance().getClient(getMvpView().getContext()) != null) {
                AnalyticsManager.getInstance().getClient(getMvpView().getContext()).pushFcmRegistrationId(token, true);
            }
            new IntercomPushClient().sendTokenToIntercom(getMvpView().getApplicationContext(), token);
        }

        // Registers with the server under the current access token. Only on success are the token
        // and registered flag saved. After a failure, when reached from fetchPushToken, they stay
        // null and false.
        getCompositeDisposable().add(getDataManager()
                .registerDeviceToken(getDataManager().getAccessToken(), buildDeviceTokenParams(token, true))
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(model -> {
                            onDeviceTokenUpdated(token, model);
                        },
                        throwable -> {
                            // registration failures are ignored
                        }));
    }

    /**
     * deviceType is added only when isRegistered2 is true. For example, ("t", true) gives
     * {"deviceType":"android","deviceToken":"t"}, and ("t", false) gives {"deviceToken":"t"}.
     */
    public JsonObject buildDeviceTokenParams(String token, boolean isRegistered2) {
        JsonObject jsonObject = new JsonObject();
        if (isRegistered2)
            jsonObject.addProperty("deviceType", "android");
        jsonObject.addProperty("deviceToken", token);
        return jsonObject;
    }

    private void onDeviceTokenUpdated(String token, BaseResponseModel baseResponse) {
        getDataManager().setFcmToken(token);
        getDataManager().setDeviceTokenRegistered(true);
    }

    private void onOrgDetailsError(Throwable error) {
        // Results that arrive after detachView are dropped, so the view is never touched once it
        // is gone.
        if (!isViewAttached())
            return;

        getMvpView().hideLoading();
        if (error instanceof RetrofitException) {
            // The bundle is null because retryApi re-runs fetchOrgDetails without reading one.
            // Non-Retrofit errors only hide the loader.
            handleError((RetrofitException) error, null, "API_ORG_DETAILS");
        }
    }

    private void onOrgDetailsSuccess(OrgDetailsResponse orgDetailsResponse) {
        if (!isViewAttached())
            return;
        getMvpView().hideLoading();
        OrgDetailsResponse.OrgDetailsData orgDetailsData = orgDetailsResponse.getOrgDetailsData();
        // If this throws, RxJava's lambda observer passes the exception to the error consumer,
        // onOrgDetailsError. That handler only hides the loader, because the exception is not a
        // RetrofitException.
        Objects.requireNonNull(orgDetailsData);

        // Saving here refreshes both the JSON that readOrganizationDetails parses and the single
        // flags saved beside it.
        saveOrganizationDetails(orgDetailsData.getOrganizationDetails());
        getMvpView().showContent();
    }

    private void onFeeSettingsError(int caretakerTutorId, Throwable error) {
        if (!isViewAttached())
            return;

        getMvpView().hideLoading();
        getMvpView().showErrorMessageRes(R.string.error_fetching_tax_settings);
        getMvpView().dismissErrorDialog();
        // The caretaker id goes into the bundle under CARETAKER_TUTOR_ID so that retryApi, after a
        // token refresh, can call fetchFeeSettings again with the same id.
        Bundle bundle = new Bundle();
        bundle.putInt("CARETAKER_TUTOR_ID", caretakerTutorId);
        if (error instanceof RetrofitException) {
            handleError((RetrofitException) error, bundle, "API_FEE_SETTINGS");
        }
    }

    private void onFeeSettingsSuccess(int caretakerTutorId, FeeSettingsModel feeSettingsModel) {
        if (!isViewAttached())
            return;

        // Storing the tax rate ends the -1.0F fallback in getTaxRate. The caretaker id is saved
        // beside the rate so it can be matched to the tutor it was fetched for.
        getDataManager().setTaxRate(feeSettingsModel.getFeeSettings().getTax());
        getDataManager().setFeeCaretakerId(caretakerTutorId);
        getMvpView().hideLoading();
        getMvpView().updateFeeSettingsView();
        getMvpView().showFeeSettings(feeSettingsModel);
    }

    private void onRefreshTokenError(Throwable e) {
        // Any refresh failure logs the user out with the session-expired banner and pops to login.
        getMvpView().hideLoading();
        logout2(true);
    }

    private void onRefreshTokenSuccess(Bundle bundle, String apiName, AuthTokenModel authTokenModel) {
        // The new token and expiry are saved before retryApi, so the re-run request reads the
        // fresh token through getAccessToken. The refresh token itself is not replaced here.
        getDataManager().setAuthToken(authTokenModel.getAuthToken().getToken());
        getDataManager().setTokenExpiryTime(authTokenModel.getAuthToken().getTokenExpiryTime());
        retryApi(bundle, apiName);
        getMvpView().hideLoading();
    }

    @Override
    public void retryApi(Bundle bundle, String apiName) {
        // Only these two names are re-run by the base class; every other name goes to the view's
        // retryFailed. For API_FEE_SETTINGS, Bundle.getInt returns 0 if the key is missing.
        if (apiName.equals("API_FEE_SETTINGS")) {
            fetchFeeSettings(bundle.getInt("CARETAKER_TUTOR_ID"));

        } else if (apiName.equals("API_ORG_DETAILS")) {
            fetchOrgDetails();

        } else getMvpView().retryFailed(bundle, apiName);
    }

    public void retryOnUnauthorized(RetrofitException error, Bundle bundle, String apiName) {
        if (error == null)
            return;

        // Only a 401 with an expired token starts a refresh. Other errors, and a null error, are
        // ignored here and shown to no one.
        if (error.getKind() == RetrofitException.ErrorKind.HTTP)
            if (error.getErrorCode() == 401 && error.isTokenExpired())
                retryWithRefreshToken(bundle, apiName);
    }

    public void retryWithRefreshToken(Bundle bundle, String apiName) {
        getMvpView().showLoading();
        // The refresh request uses the stored refresh token, not the access token.
        // buildRefreshTokenParams reads the org id from the view, so a view must be attached.
        getCompositeDisposable().add(getDataManager()
                .refreshAuthToken(buildRefreshTokenParams())
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(authTokenModel -> onRefreshTokenSuccess(bundle, apiName, authTokenModel),
                        throwable -> onRefreshTokenError(throwable)));
    }

    public JsonObject buildRefreshTokenParams() {
        String refreshToken = getDataManager().getRefreshToken();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("refreshToken", refreshToken);
        jsonObject.addProperty("orgId", getMvpView().getSelectedOrgIdFromView());
        return jsonObject;
    }

    private void onLeadCreated(CreateLeadResponse createLeadResponse) {
        if (!isViewAttached())
            return;
        getMvpView().hideLoading();
        getMvpView().showLead(createLeadResponse);
    }

    private void onLeadCreateError(Throwable error) {
        // Only Retrofit errors show their server message; others just hide the loader.
        if (!isViewAttached())
            return;

        getMvpView().hideLoading();
        if (error instanceof RetrofitException) {
            getMvpView().showError(((RetrofitException) error).getErrorMessage());
        }
    }

    /**
     * Unlike handleError, this shows no messages. Any case other than an expired 401 goes to the
     * view's retryFailed with the same bundle and name.
     */
    public void handleApiError(RetrofitException e, Bundle bundle, String apiName) {
        if (e == null)
            return;

        if (e.getKind() == RetrofitException.ErrorKind.HTTP) {
            if (e.getErrorCode() == 401 && e.isTokenExpired())
                retryWithRefreshToken(bundle, apiName);
            else getMvpView().retryFailed(bundle, apiName);
        } else getMvpView().retryFailed(bundle, apiName);
    }

    @Override
    public MultipartBody.Part[] createMultipartBodies(String... params) {
        // Builds the multipart form parts from the string params; the pairing of those params is
        // decided by ErrorLogger.
        return ErrorLogger.toMultipartBodies(params);
    }

    @Override
    public List<MultipartBody.Part> createMultipartList(String... params) {
        return ErrorLogger.toMultipartList(params);
    }

    @Override
    public ArrayList<HelpVideoData> getHelpVideos2() {
        return getDataManager().getHelpVideoList();
    }

    public SchedulerProvider getSchedulerProvider() {
        return schedulerProvider;
    }

    public V getMvpView() {
        return mvpView;
    }

    public CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    public static class MvpViewNotAttachedException extends RuntimeException {
        public MvpViewNotAttachedException() {
            super("Please call Presenter.onAttach(MvpView) before" +
                    " requesting data to the Presenter");
        }
    }

    public void saveOrganizationDetails(OrganizationDetails organizationDetails) {
        // A null argument changes nothing. The whole object is also saved as JSON, and
        // readOrganizationDetails and getOrganizationDetails2 parse that JSON back.
        if (organizationDetails != null) {

            getDataManager().setContentStoreEnabled(organizationDetails.getIsContentStoreFeature());
            getDataManager().setStoreEnabled(organizationDetails.getIsStoreEnabled());
            getDataManager().setGroupStudyEnabled(organizationDetails.getIsGroupStudyEnabled());
            getDataManager().setOrgDetailsJson(new Gson().toJson(organizationDetails));
            getDataManager().setHelpVideos(organizationDetails.getHelpVideos());
            getDataManager().setYoutubeKey(organizationDetails.getYoutubeKey());
            getDataManager().setWatermarkActive(organizationDetails.getIsWatermarkActive());
            getDataManager().setTotalStudents(organizationDetails.getTotalStudents());
            getDataManager().setOrgCreatedDate(organizationDetails.getOrgCreatedDate());
            getDataManager().setTotalSignedUp(organizationDetails.getTotalSignedUp());
            getDataManager().setTotalStudyMaterial(organizationDetails.getTotalStudyMaterial());
            getDataManager().setAppUsageStartDate(organizationDetails.getAppUsageStartDate());
            getDataManager().setYoutubeHtml(organizationDetails.getYoutubeHtml());
            getDataManager().setUxCamEnabled(organizationDetails.getUxCamEnabled());
            getDataManager().setWebSocketEnabled(organizationDetails.getIsWebSocketEnabled());
            getDataManager().setFacebookAppId(organizationDetails.getFacebookAppId());
            getDataManager().setFacebookClientToken(organizationDetails.getFacebookClientToken());
            getDataManager().setRestrictScreenCast(organizationDetails.getRestrictScreenCast());

            getDataManager().setCurrencySymbol(organizationDetails.getCurrencySymbol());
            getDataManager().setAppIconUrl(organizationDetails.getAppIconUrl());
            getDataManager().setOrgName(organizationDetails.getOrgName());
            getDataManager().setContactUsJson(new Gson().toJson(organizationDetails.getContactUs()));
            getDataManager().setSendSmsEnabled(organizationDetails.getSendSmsEnabled());
            getDataManager().setNewStoreUi(organizationDetails.getIsNewStoreUI());
            getDataManager().setNewLoader(organizationDetails.getNewLoader());

            getDataManager().setWebStoreEnabled(organizationDetails.getIsWebStoreEnabled());
            getDataManager().setWebStoreUrl(organizationDetails.getWebStoreUrl());
            getDataManager().setOrgAppColor(organizationDetails.getOrgAppColor());

            getDataManager().setMarketingImage(organizationDetails.getImgMarketing());
            getDataManager().setDiyEnabled(organizationDetails.getIsDiy());
            getDataManager().setActiveSubscriber(organizationDetails.getIsActiveSubscriber());
        }
    }

    public void saveGuestLoginDetails(GuestLoginDetails guestLoginDetails) {
        // A null argument is ignored. Help videos and the YouTube key are saved only when the
        // response has organization details.
        if (guestLoginDetails == null)
            return;

        getDataManager().setGuestId(guestLoginDetails.getGuestId());

        if (guestLoginDetails.getOrganizationDetails() != null) {
            getDataManager().setHelpVideos(guestLoginDetails.getOrganizationDetails().getHelpVideos());
            getDataManager().setYoutubeKey(guestLoginDetails.getOrganizationDetails().getYoutubeKey());
        }
    }

    /**
     * Saves the auth token, refresh token and expiry together so the refresh flow always has a
     * matching set. saveUserLoginDetails does not save them.
     */
    public void saveLoginTokens(UserLoginDetails loginDetails) {
        getDataManager().setAuthToken(loginDetails.getToken());
        getDataManager().setRefreshToken(loginDetails.getRefreshToken());
        getDataManager().setTokenExpiryTime(loginDetails.getTokenExpiryTime());
    }


    public void saveUserLoginDetails(UserLoginDetails userLoginDetails) {
        // The login mode is set first. fetchPushToken registers a token only in MODE_LOGGED_IN, so
        // calling it before this would skip registration.
        getDataManager().setLoginMode(AppConstants.LoginMode.MODE_LOGGED_IN);
        getDataManager().setUserId(userLoginDetails.getUser().getId());
        getDataManager().setUserName(userLoginDetails.getUser().getName());
        getDataManager().setUserEmail(userLoginDetails.getUser().getEmail());
        getDataManager().setHash(userLoginDetails.getUser().getHash());
        UserBaseModel user = userLoginDetails.getUser();
        // The mobile number is saved with a "+" prefix and only when present. For example, "12345"
        // is saved as "+12345", and a null number leaves the stored value unchanged.
        if (user != null && user.getMobile() != null)
            getDataManager().setUserMobile("+" + userLoginDetails.getUser().getMobile());
        getDataManager().setUserImageUrl(userLoginDetails.getUser().getImageUrl());
        getDataManager().setUserDob(userLoginDetails.getUser().getDob());
        getDataManager().setUserBio(userLoginDetails.getUser().getBio());
        getDataManager().setUserType(userLoginDetails.getUser().getType());
        getDataManager().setUserCreatedDate(userLoginDetails.getUserCreatedDate());

        // The organization fields are copied only when user settings are present, even though they
        // come from getOrganizationDetails, so a response with settings is expected to have
        // organization details too.
        if (userLoginDetails.getUserSettings() != null) {
            getDataManager().setSmsEnabled(userLoginDetails.getUserSettings().getSms());
            getDataManager().setEmailsEnabled(userLoginDetails.getUserSettings().getEmails());
            getDataManager().setNotificationsEnabled(userLoginDetails.getUserSettings().getNotifications());
            getDataManager().setContentStoreEnabled(userLoginDetails.getOrganizationDetails().getIsContentStoreFeature());
            getDataManager().setStoreEnabled(userLoginDetails.getOrganizationDetails().getIsStoreEnabled());
            getDataManager().setGenericShareEnabled(userLoginDetails.getOrganizationDetails().getIsGenericShare());
            getDataManager().setGroupStudyEnabled(userLoginDetails.getOrganizationDetails().getIsGroupStudyEnabled());
            getDataManager().setOrgDetailsJson(new Gson().toJson(userLoginDetails.getOrganizationDetails()));
            getDataManager().setYoutubeKey(userLoginDetails.getOrganizationDetails().getYoutubeKey());
            getDataManager().setWatermarkActive(userLoginDetails.getOrganizationDetails().getIsWatermarkActive());
            getDataManager().setFacebookAppId(userLoginDetails.getOrganizationDetails().getFacebookAppId());
            getDataManager().setFacebookClientToken(userLoginDetails.getOrganizationDetails().getFacebookClientToken());
        }
    }

    public void saveParentLoginDetails(ParentLoginDetails parentLoginDetails) {
        getDataManager().setParentId(parentLoginDetails.getParentId());

        // The children JSON is saved first because isChildLinked reads the stored JSON, not the
        // argument.
        getDataManager().setChildrenJson(new Gson().toJson(parentLoginDetails.getChildren()));

        // A previously selected student is kept if they are still linked; otherwise the first
        // child becomes current, and with no children it is -1. For example, with children [7, 9]
        // and a stored selection of 9, the current student is 9; with a selection of 4, it is 7.
        if (parentLoginDetails.getChildren() != null && parentLoginDetails.getChildren().size() > 0) {
            if (getDataManager().getSelectedStudent() != -1 && isChildLinked(getDataManager().getSelectedStudent()))
                getDataManager().setCurrentStudentId(getDataManager().getSelectedStudent());
            else
                getDataManager().setCurrentStudentId(parentLoginDetails.getChildren().get(0).getStudentId());
        } else
            getDataManager().setCurrentStudentId(-1);
    }

    public void saveStudentLoginDetails(StudentLoginDetails studentLoginDetails) {
        getDataManager().setStudentId(studentLoginDetails.getStudentId());
        getDataManager().setParentsJson(new Gson().toJson(studentLoginDetails.getParents()));
    }

    /**
     * Parses the stored children JSON on each call and scans it in order, returning on the first
     * matching studentId.
     */
    public final boolean isChildLinked(int studentId) {
        Type type = new TypeToken<ArrayList<StudentBaseModel>>() {
        }.getType();
        ArrayList<StudentBaseModel> linkedParentChildren = new Gson().fromJson(getDataManager()
                .getChildrenJson(), type);

        for (StudentBaseModel studentBaseModel : linkedParentChildren) {
            if (studentBaseModel.getStudentId() == studentId)
                return true;
        }

        return false;
    }

    @Override
    public boolean hasStudentsLinked() {
        // Non-parents always get false. For a parent, the children are read from the stored JSON.
        if (!isParent())
            return false;

        Type type = new TypeToken<ArrayList<StudentBaseModel>>() {
        }.getType();
        ArrayList<StudentBaseModel> studentsLinked = new Gson().fromJson(getDataManager()
                .getChildrenJson(), type);

        if (studentsLinked != null && studentsLinked.size() > 0) {
            // Side effect: when no student is selected, the first linked child becomes the current
            // student.
            if (getDataManager().getSelectedStudent() == -1)
                getDataManager().setCurrentStudentId(studentsLinked.get(0).getStudentId());
            return true;
        }

        return false;
    }

    public void saveTutorLoginDetails(TutorLoginDetails tutorLoginDetails) {
        // A null argument is ignored. The upgrade model is saved as JSON even when it is null.
        if (tutorLoginDetails != null) {
            getDataManager().setTutorId(tutorLoginDetails.getTutorId());
            getDataManager().setPremiumExpiry(tutorLoginDetails.getPremiumExpiry());
            getDataManager().setPremiumStatus(tutorLoginDetails.getPremiumStatus());
            getDataManager().setPremiumType(tutorLoginDetails.getPremiumType());
            String upgradeToProJson = new Gson().toJson(tutorLoginDetails.getUpgradeToProModel());
            getDataManager().setUpgradeToProJson(upgradeToProJson);

            if (tutorLoginDetails.getOrganizationDetails() != null) {
                getDataManager().setHelpVideos(tutorLoginDetails.getOrganizationDetails().getHelpVideos());
                getDataManager().setYoutubeKey(tutorLoginDetails.getOrganizationDetails().getYoutubeKey());
            }
        }
    }

    /**
     * The permissions asked for, as a screen hands them to askPermissions.
     */
    public String[] getPermissions(String... permissions) {
        // Returns the same varargs array it was given.
        return permissions;
    }

    /**
     * Runs a call with the loader up; its result reaches onSuccess only while the screen is
     * attached, and an error goes to handleError under apiName.
     */
    protected <T> void call(io.reactivex.Observable<T> observable, io.reactivex.functions.Consumer<T> onSuccess, String apiName) {
        // Non-Retrofit errors are passed as null, so handleError shows the default API error. A
        // RetrofitException keeps its full path, refresh-and-retry under apiName included; the
        // null bundle gives retryApi no extra data.
        subscribeWithLoader(observable, onSuccess, throwable ->
                handleError(throwable instanceof RetrofitException ? (RetrofitException) throwable : null, null, apiName));
    }

    /**
     * Runs a call with the loader up; its result reaches onSuccess, and its error onError, only
     * while the screen is attached, once the loader is down.
     */
    protected <T> void subscribeWithLoader(io.reactivex.Observable<T> observable, io.reactivex.functions.Consumer<T> onSuccess,
                                           io.reactivex.functions.Consumer<Throwable> onError) {
        // Needs an attached view, because the loader is shown before the subscription starts.
        getMvpView().showLoading();
        getCompositeDisposable().add(observable
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(result -> {
                    // After detachView, callbacks do nothing: the loader is not hidden and
                    // onSuccess or onError is not called.
                    if (isViewAttached()) {
                        getMvpView().hideLoading();
                        onSuccess.accept(result);
                    }
                }, throwable -> {
                    if (isViewAttached()) {
                        getMvpView().hideLoading();
                        onError.accept(throwable);
                    }
                }));
    }
}
