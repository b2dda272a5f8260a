/*
 * Wraps one DataManager for the home screens. Plain getters read stored user, login and
 * organisation data synchronously. Load methods start Rx calls on the IO scheduler, observe on the
 * main scheduler and publish a Resource into a MutableLiveData, and some publish a loading state
 * first. Every subscription goes into one CompositeDisposable that onCleared disposes. Because
 * results are published with setValue, these methods must be called on the main thread. Many
 * public methods are aliases that return the same LiveData or value, so observers of either name
 * see the same emissions.
 */
package co.valmera.app.ui.home.viewmodel;

import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.ForceUpdateModel;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.drawer.DrawerOptionsModel;
import co.valmera.app.data.model.login_signup_otp.GuestLoginDetails;
import co.valmera.app.data.model.login_signup_otp.LoginResponse;
import co.valmera.app.data.model.login_signup_otp.OrgDetailsResponse;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.model.login_signup_otp.ParentLoginDetails;
import co.valmera.app.data.model.login_signup_otp.StudentLoginDetails;
import co.valmera.app.data.model.login_signup_otp.TutorLoginDetails;
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails;
import co.valmera.app.data.model.utm.UtmModel;
import co.valmera.app.ui.base.ActivityView;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.base.Resource;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.rx.SchedulerProvider;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

/**
 * The signed-in user, their organisation and their session, as the home screens and their side
 * panel show them.
 */
public class DrawerViewModel extends ViewModel {

    private final DataManager dataManager;
    /**
     * The schedulers are created here rather than injected, and every request below subscribes on
     * ioThread and observes on mainThread.
     */
    private final SchedulerProvider schedulers = new SchedulerProvider();
    /**
     * One container holds all requests. Once onCleared has disposed it, anything added later is
     * disposed at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Only ever set to true, so observers react to the emission rather than to its value.
     */
    private final MutableLiveData<Boolean> refreshLiveData = new MutableLiveData<>();
    private final MutableLiveData<Resource<OrgDetailsResponse>> orgDetailsLiveData = new MutableLiveData<>();
    private final MutableLiveData<Resource<ForceUpdateModel.ForceUpdate>> forceUpdateLiveData = new MutableLiveData<>();
    private final MutableLiveData<Resource<UserLoginDetails>> userLoginLiveData = new MutableLiveData<>();

    public DrawerViewModel(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    /**
     * Same object as getDataManager; getPreferences and getUserPrefs below are further aliases.
     */
    public DataManager getPrefs() {
        return dataManager;
    }

    public DataManager getPreferences() {
        return dataManager;
    }

    public LiveData<Boolean> getRefreshLiveData() {
        return refreshLiveData;
    }

    public LiveData<Resource<OrgDetailsResponse>> getOrgDetailsLiveData() {
        return orgDetailsLiveData;
    }

    public LiveData<Resource<ForceUpdateModel.ForceUpdate>> getForceUpdateLiveData() {
        return forceUpdateLiveData;
    }

    public LiveData<Resource<UserLoginDetails>> getUserLoginLiveData() {
        return userLoginLiveData;
    }

    // The user

    public int getUserTypeId() {
        return dataManager.getUserType();
    }

    /**
     * Builds a new model on every call from the stored fields. A null name, email or phone becomes
     * "", so views need not check for null, while the id and type are copied as stored.
     */
    public UserBaseModel getCurrentUser() {
        UserBaseModel user = new UserBaseModel();
        user.setId(dataManager.getUserId());
        user.setName(dataManager.getUserName() != null ? dataManager.getUserName() : "");
        user.setEmail(dataManager.getUserEmail2() != null ? dataManager.getUserEmail2() : "");
        user.setMobile(dataManager.getUserPhone() != null ? dataManager.getUserPhone() : "");
        user.setType(dataManager.getUserType());
        return user;
    }

    public boolean isLoggedIn() {
        // Only the MODE_LOGGED_IN login mode counts; any other stored mode makes every isLoggedIn
        // check below false.
        return dataManager.getLoginMode() == AppConstants.LoginMode.MODE_LOGGED_IN.getType();
    }

    public boolean isTutor() {
        return getUserTypeId() == AppConstants.UserType2.TUTOR.getValue();
    }

    public boolean isParent() {
        return getUserTypeId() == AppConstants.UserType2.PARENT.getValue();
    }

    public boolean isTutorLoggedIn() {
        return isLoggedIn() && isTutor();
    }

    public boolean hasLinkedStudent() {
        // Returns early for non-parents, so their stored login JSON is not parsed; for a parent it
        // checks the children list from the parsed details.
        return isParent() && !getCurrentParentDetails().getChildren().isEmpty();
    }

    /**
     * The stored JSON is parsed again on every call and nothing is cached. A null string, or JSON
     * that Gson maps to null, gives an empty LoginResponse, while malformed JSON throws from Gson.
     */
    private LoginResponse loginDetails() {
        String json = dataManager.getLoginDetailsJson();
        LoginResponse details = json == null ? null : new Gson().fromJson(json, LoginResponse.class);
        return details != null ? details : new LoginResponse();
    }

    public TutorLoginDetails getTutorDetails() {
        // Each role's details fall back to a new empty instance. For example, a login stored
        // without tutor details makes this return a blank TutorLoginDetails rather than null.
        TutorLoginDetails details = loginDetails().getTutorDetails();
        return details != null ? details : new TutorLoginDetails();
    }

    public TutorLoginDetails getCurrentTutorDetails() {
        return getTutorDetails();
    }

    public StudentLoginDetails getStudentDetails() {
        StudentLoginDetails details = loginDetails().getStudentDetails();
        return details != null ? details : new StudentLoginDetails();
    }

    public ParentLoginDetails getParentDetails() {
        ParentLoginDetails details = loginDetails().getParentDetails();
        return details != null ? details : new ParentLoginDetails();
    }

    public ParentLoginDetails getCurrentParentDetails() {
        return getParentDetails();
    }

    public GuestLoginDetails getGuestDetails() {
        GuestLoginDetails details = loginDetails().getGuestDetails();
        return details != null ? details : new GuestLoginDetails();
    }

    /**
     * The child a parent is looking at; -1 for none.
     */
    public int getSelectedChildId() {
        return dataManager.getSelectedStudent();
    }

    /**
     * The same id is written to two stored keys, the selected student and the current student, so
     * the two stay equal as long as they are changed only here.
     */
    public void setSelectedChildId(int studentId) {
        dataManager.setSelectedStudent(studentId);
        dataManager.setCurrentStudentId(studentId);
    }

    public int getRevolveUserState() {
        return dataManager.getRevolveUserState();
    }

    // The organisation

    public OrganizationDetails getOrganizationDetails() {
        return dataManager.getOrganizationDetails();
    }

    public OrganizationDetails getCurrentOrganization() {
        return getOrganizationDetails();
    }

    public String getOrgName() {
        OrganizationDetails details = getOrganizationDetails();
        // Null when no organisation is stored.
        return details != null ? details.getOrgName() : null;
    }

    public List<DrawerOptionsModel> getDrawerOptions() {
        OrganizationDetails details = getOrganizationDetails();
        List<DrawerOptionsModel> options = details != null ? details.getDrawerOptions() : null;
        // Never null: a missing organisation or option list gives a new empty list that is not
        // written back to storage.
        return options != null ? options : new ArrayList<>();
    }

    public void setOrganizationDetails(OrganizationDetails organizationDetails) {
        // Saving goes through BasePresenter's saveOrganizationDetails on a short-lived presenter
        // with its own CompositeDisposable, which this ViewModel does not track or dispose.
        new BasePresenter<ActivityView>(dataManager, schedulers, new CompositeDisposable())
                .saveOrganizationDetails(organizationDetails);
    }

    public void setWebSocketEnabled(int flag) {
        dataManager.setWebSocketEnabled(flag);
    }

    public void setOrgCode(String orgCode) {
        dataManager.setOrgCode(orgCode);
    }

    public boolean isSmsRechargeEnabled() {
        // True only when the stored flag equals the YES value.
        return dataManager.getSendSmsEnabled() == AppConstants.YesNoFlag.YES.getValue();
    }

    // Refreshing

    /**
     * The side panel draws itself again from what is stored.
     */
    public void refresh() {
        refreshLiveData.setValue(true);
    }

    /**
     * The user's organisation, read again from the server.
     */
    public void loadUser() {
        refreshData();
    }

    public void refreshData() {
        // The access token is read when the call is made. No loading state is published first, so
        // observers see only the success or the error.
        disposables.add(dataManager.getOrgDetailsResponse(dataManager.getAccessToken())
                .subscribeOn(schedulers.ioThread())
                .observeOn(schedulers.mainThread())
                .subscribe(response -> orgDetailsLiveData.setValue(Resource.success(response)),
                        throwable -> orgDetailsLiveData.setValue(Resource.error(throwable))));
    }

    /**
     * The session as the server holds it now: the user's unread count and any declaration to accept.
     */
    public void refreshSession() {
        // Users who are not logged in send no request, and userLoginLiveData keeps its previous
        // value.
        if (!isLoggedIn()) {
            return;
        }
        disposables.add(dataManager.getUserSession()
                .subscribeOn(schedulers.ioThread())
                .observeOn(schedulers.mainThread())
                .subscribe(session -> {
                    // The count is stored before the session is published, so an observer that
                    // calls getNotificationCount sees the new count.
                    dataManager.setNotificationCount(session.getNotificationCount());
                    userLoginLiveData.setValue(Resource.success(session));
                }, throwable -> userLoginLiveData.setValue(Resource.error(throwable))));
    }

    public void fetchInitialData() {
        // These are two independent requests whose results arrive in any order on separate
        // LiveData.
        refreshData();
        refreshSession();
    }

    /**
     * Repeats the calls a failed load needed.
     */
    public void loadRetry(Bundle savedInstanceState, String intentActionText) {
        // Only the session call is repeated; the organisation details are not reloaded.
        refreshSession();
    }

    public void registerDevice(String orgCode, String version) {
        if (!isLoggedIn()) {
            return;
        }
        // Only logged-in users register. The response's data, not the whole response, is published
        // as the force-update result.
        disposables.add(dataManager.registerDevice(orgCode, version)
                .subscribeOn(schedulers.ioThread())
                .observeOn(schedulers.mainThread())
                .subscribe(response -> forceUpdateLiveData.setValue(Resource.success(response.getData())),
                        throwable -> forceUpdateLiveData.setValue(Resource.error(throwable))));
    }

    /**
     * Registers this device's push token with the server once it has one that is not registered.
     */
    public void syncAppToken(String orgCode) {
        // Returns early when the user is not logged in, when no push token is stored yet, or when
        // one has already been registered.
        String token = getFcmToken();
        if (!isLoggedIn() || token == null || dataManager.isFcmTokenRegistered()) {
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("orgCode", orgCode);
        body.addProperty("token", token);
        disposables.add(dataManager.registerDeviceToken(dataManager.getAccessToken(), body)
                .subscribeOn(schedulers.ioThread())
                .observeOn(schedulers.mainThread())
                .subscribe(response -> dataManager.setDeviceTokenRegistered(true), throwable -> {
                }));
    }

    public String getFcmToken() {
        return dataManager.getFcmToken();
    }

    // Notifications and the declaration

    public int getNotificationCount() {
        return dataManager.getNotificationCount();
    }

    public void markNotificationsRead() {
        // The count is zeroed locally before the server call, and it stays zero whether or not
        // that call succeeds.
        dataManager.setNotificationCount(0);
        disposables.add(dataManager.markNotificationsRead()
                .subscribeOn(schedulers.ioThread())
                .observeOn(schedulers.mainThread())
                .subscribe(response -> {
                }, throwable -> {
                }));
    }

    public boolean isPermissionAccepted() {
        return dataManager.isPermissionAccepted();
    }

    public void setPermissionAccepted(boolean accepted) {
        dataManager.setPermissionAccepted(accepted);
    }

    // The install referrer

    public boolean shouldFetchReferrer() {
        return isLoggedIn();
    }

    public boolean isReferrerFetched() {
        return dataManager.isReferrerFetched();
    }

    public void saveUtmData(UtmModel utmModel, String referrer) {
        // The UTM model is stored as a JSON string together with the raw referrer.
        dataManager.setUtmData(new Gson().toJson(utmModel), referrer);
    }

    @Override
    protected void onCleared() {
        // dispose rather than clear, so any request a late caller adds is cancelled immediately.
        disposables.dispose();
    }

    // Home screens (student and parent): the bottom tabs, the organisation's toolbar and share card,
    // a linked batch, the survey, the sticky course card and buying a course from it

    private final MutableLiveData<Resource<co.valmera.app.data.model.tabs.BottomTabsResponse>> bottomTabsLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> openCategoryLiveData = new MutableLiveData<>();
    private final MutableLiveData<main.app.core.utils.livedata.ViewEvent<ArrayList<co.valmera.app.data.model.base.ToolbarItem>>> toolbarItemsLiveData = new MutableLiveData<>();
    private final MutableLiveData<main.app.core.utils.livedata.ViewEvent<co.valmera.app.ui.common.appSharability.data.AppSharingData>> appSharingLiveData = new MutableLiveData<>();
    private final MutableLiveData<Resource<String>> batchCodeLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> surveyHashLiveData = new MutableLiveData<>();
    private final MutableLiveData<co.valmera.app.data.model.common.deeplink.DeeplinkModel> deeplinkLiveData = new MutableLiveData<>();
    private final MutableLiveData<Resource<Object>> feedbackLiveData = new MutableLiveData<>();
    private final MutableLiveData<Resource<co.valmera.app.data.model.dynamiccards.revampModels.StickyCardResponse>> stickyCardLiveData = new MutableLiveData<>();
    private final MutableLiveData<Resource<co.valmera.app.data.model.base.BaseResponseModel>> stickyCardCloseLiveData = new MutableLiveData<>();
    private final MutableLiveData<Resource<co.valmera.app.data.model.bundlerecommendation.CouponApplyResponse>> couponApplyLiveData = new MutableLiveData<>();
    private final MutableLiveData<Resource<co.valmera.app.data.model.bundlerecommendation.GatewaysPayloadData>> paymentGatewaysLiveData = new MutableLiveData<>();
    private final MutableLiveData<Resource<Object>> couponRemovalLiveData = new MutableLiveData<>();
    private final MutableLiveData<Resource<co.valmera.app.data.model.bundlerecommendation.DataCart>> cartLiveData = new MutableLiveData<>();

    public LiveData<Resource<co.valmera.app.data.model.tabs.BottomTabsResponse>> getBottomTabsLiveData() {
        return bottomTabsLiveData;
    }

    /**
     * The parent home's tabs, which it starts by observing them (the student home starts them with
     * loadInitialData).
     */
    public LiveData<Resource<co.valmera.app.data.model.tabs.BottomTabsResponse>> getTabsResult() {
        // The first caller triggers the load. Because loadInitialData sets a loading value
        // synchronously, the value is non-null afterwards and later calls do not reload.
        if (bottomTabsLiveData.getValue() == null) {
            loadInitialData();
        }
        return bottomTabsLiveData;
    }

    public LiveData<Boolean> getOpenCategoryLiveData() {
        return openCategoryLiveData;
    }

    /**
     * Alias of getOpenCategoryLiveData.
     */
    public LiveData<Boolean> getCategoryFlagResult() {
        return openCategoryLiveData;
    }

    public LiveData<main.app.core.utils.livedata.ViewEvent<ArrayList<co.valmera.app.data.model.base.ToolbarItem>>> getToolbarItemsLiveData() {
        return toolbarItemsLiveData;
    }

    public LiveData<main.app.core.utils.livedata.ViewEvent<co.valmera.app.ui.common.appSharability.data.AppSharingData>> getAppSharingLiveData() {
        return appSharingLiveData;
    }

    public LiveData<Resource<String>> getBatchCodeLiveData() {
        return batchCodeLiveData;
    }

    /**
     * Returns the batch-code LiveData, so tab-id observers receive checkBatchCode's results.
     */
    public LiveData<Resource<String>> getTabIdResult() {
        return batchCodeLiveData;
    }

    public LiveData<String> getSurveyHashLiveData() {
        return surveyHashLiveData;
    }

    /**
     * Alias of getSurveyHashLiveData.
     */
    public LiveData<String> getHashResult() {
        return surveyHashLiveData;
    }

    public LiveData<co.valmera.app.data.model.common.deeplink.DeeplinkModel> getDeeplinkLiveData() {
        return deeplinkLiveData;
    }

    public LiveData<co.valmera.app.data.model.common.deeplink.DeeplinkModel> getDeeplinkResult() {
        return deeplinkLiveData;
    }

    public LiveData<Resource<Object>> getFeedbackLiveData() {
        return feedbackLiveData;
    }

    public LiveData<Resource<Object>> getFeedbackResult() {
        return feedbackLiveData;
    }

    public LiveData<Resource<co.valmera.app.data.model.dynamiccards.revampModels.StickyCardResponse>> getStickyCardLiveData() {
        return stickyCardLiveData;
    }

    public LiveData<Resource<co.valmera.app.data.model.base.BaseResponseModel>> getStickyCardCloseLiveData() {
        return stickyCardCloseLiveData;
    }

    public LiveData<Resource<co.valmera.app.data.model.bundlerecommendation.CouponApplyResponse>> getCouponApplyLiveData() {
        return couponApplyLiveData;
    }

    public LiveData<Resource<co.valmera.app.data.model.bundlerecommendation.GatewaysPayloadData>> getPaymentGatewaysLiveData() {
        return paymentGatewaysLiveData;
    }

    public LiveData<Resource<Object>> getCouponRemovalLiveData() {
        return couponRemovalLiveData;
    }

    public LiveData<Resource<co.valmera.app.data.model.bundlerecommendation.DataCart>> getCartLiveData() {
        return cartLiveData;
    }

    /**
     * A failed call's error as the home screens read it: a server's answer wrapped for them.
     */
    private static Throwable apiError(Throwable throwable) {
        // A RetrofitException is wrapped in an ApiException, and any other throwable is passed on
        // unchanged.
        return throwable instanceof co.valmera.app.data.network.retrofit.RetrofitException
                ? new lib.app.core.ui.base.ApiException((co.valmera.app.data.network.retrofit.RetrofitException) throwable) : throwable;
    }

    public UserBaseModel currentUser() {
        return getCurrentUser();
    }

    public UserBaseModel getUser() {
        return getCurrentUser();
    }

    public OrganizationDetails organizationDetails() {
        return getOrganizationDetails();
    }

    public int getUserType() {
        return dataManager.getUserType();
    }

    public Integer getUserSession() {
        return dataManager.getUserType();
    }

    public DataManager getUserPrefs() {
        return dataManager;
    }

    /**
     * A premium plan the stored tutor profile holds and has not lapsed (never for a student or parent).
     */
    public boolean isTutorPremium() {
        // Only logged-in tutors are checked. Premium needs the type to equal "premium" exactly,
        // case-sensitive, and the status to equal YES, so a type of "Premium" gives false.
        TutorLoginDetails tutor = isTutorLoggedIn() ? getTutorDetails() : null;
        return tutor != null && "premium".equals(tutor.getPremiumType())
                && tutor.getPremiumStatus() == AppConstants.YesNoFlag.YES.getValue();
    }

    /**
     * The home's first load: the organisation's toolbar items and share card as stored, whether the
     * category question is pending, and the user's bottom tabs from the server.
     */
    public void loadInitialData() {
        OrganizationDetails organization = getOrganizationDetails();
        if (organization != null) {
            if (organization.getToolbarItems() != null) {
                toolbarItemsLiveData.setValue(new main.app.core.utils.livedata.ViewEvent<>(organization.getToolbarItems()));
            }
            if (organization.getAppSharingDataList() != null && !organization.getAppSharingDataList().isEmpty()) {
                // Only the first sharing entry is published; an empty or missing list publishes
                // nothing.
                appSharingLiveData.setValue(new main.app.core.utils.livedata.ViewEvent<>(organization.getAppSharingDataList().get(0)));
            }
            // The category flag is set only when an organisation is stored; otherwise
            // openCategoryLiveData keeps whatever value it had, possibly none.
            openCategoryLiveData.setValue(organization.getToShowCategorySelection() == AppConstants.YesNoFlag.YES.getValue());
        }
        // Loading is set synchronously before the request, which is what getTabsResult relies on
        // to avoid loading twice.
        bottomTabsLiveData.setValue(Resource.loading());
        disposables.add(dataManager.getHomeTabs()
                .subscribeOn(schedulers.ioThread())
                .observeOn(schedulers.mainThread())
                .subscribe(tabs -> bottomTabsLiveData.setValue(Resource.success(tabs)),
                        throwable -> bottomTabsLiveData.setValue(Resource.error(apiError(throwable)))));
        // The sticky card is requested in the same pass; loadStickyCard itself returns early for
        // users who are not logged in.
        loadStickyCard();
    }

    private void loadStickyCard() {
        if (!isLoggedIn()) {
            return;
        }
        // Loading is not published first, so observers see only the card or the error.
        disposables.add(dataManager.getStickyCard()
                .subscribeOn(schedulers.ioThread())
                .observeOn(schedulers.mainThread())
                .subscribe(card -> stickyCardLiveData.setValue(Resource.success(card)),
                        throwable -> stickyCardLiveData.setValue(Resource.error(apiError(throwable)))));
    }

    public void onStickyCardClosed() {
        // No login check here, unlike loadStickyCard; the close request is always sent.
        disposables.add(dataManager.closeStickyCard()
                .subscribeOn(schedulers.ioThread())
                .observeOn(schedulers.mainThread())
                .subscribe(response -> stickyCardCloseLiveData.setValue(Resource.success(response)),
                        throwable -> stickyCardCloseLiveData.setValue(Resource.error(apiError(throwable)))));
    }

    /**
     * A batch code a link or the user gave: "0" (open the batch) when it is one of the user's; an
     * error carrying the code otherwise.
     */
    public void checkBatchCode(String batchCode) {
        batchCodeLiveData.setValue(Resource.loading());
        disposables.add(dataManager.findHomeBatch(batchCode)
                .subscribeOn(schedulers.ioThread())
                .observeOn(schedulers.mainThread())
                .subscribe(response -> batchCodeLiveData.setValue(Resource.success(response.getData())),
                        throwable -> batchCodeLiveData.setValue(new Resource<>(co.valmera.app.ui.base.ResourceStatus.ERROR, batchCode,
                                apiError(throwable)))));
    }

    /**
     * Alias of checkBatchCode, as is loadBatch below.
     */
    public void searchByName(String batchCode) {
        checkBatchCode(batchCode);
    }

    public void loadBatch(String batchCode) {
        checkBatchCode(batchCode);
    }

    /**
     * The survey the server asks this user to take, if any.
     */
    public void fetchSurveyHash(String surveyEndpoint) {
        if (!isLoggedIn()) {
            return;
        }
        disposables.add(dataManager.getSurveyHash(surveyEndpoint)
                .subscribeOn(schedulers.ioThread())
                .observeOn(schedulers.mainThread())
                .subscribe(response -> surveyHashLiveData.setValue(response.getData()), throwable -> {
                }));
    }

    /**
     * Whether the survey of that hash is still to be shown (it was not taken before).
     */
    public boolean isSurveyHashValid(String surveyHash) {
        // A null or empty hash gives false. Otherwise the flag key is "survey_" plus the hash, so
        // hash "ab12" checks the flag "survey_ab12".
        return surveyHash != null && !surveyHash.isEmpty() && !dataManager.hasFlag("survey_" + surveyHash);
    }

    public String[] requestPermissions(String... permissions) {
        // Returns its argument unchanged.
        return permissions;
    }

    public void onPermissionGranted() {
        setPermissionAccepted(true);
    }

    public void logEvent(int eventId, String paramOne, String paramTwo, String paramThree, String lastFunnelAction) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("event_id", eventId);
        params.put("param_one", paramOne);
        params.put("param_two", paramTwo);
        params.put("param_three", paramThree);
        params.put("last_funnel_action", lastFunnelAction);
        // Null parameters are stored as null map values. The event is logged with the
        // application's static context, so it does not depend on any activity.
        co.valmera.app.data.analytics.EventTracker.logEvent("funnel_event", params, co.valmera.app.ValmeraApplication.appContext);
    }

    public void applyCoupon(String couponCode) {
        // Sends the coupon with an empty course list.
        applyCouponWithCourses(couponCode, new ArrayList<>());
    }

    public void applyCouponWithCourses(String couponCode, ArrayList<String> courseIds) {
        couponApplyLiveData.setValue(Resource.loading());
        disposables.add(dataManager.applyCourseCoupon(couponCode, courseIds)
                .subscribeOn(schedulers.ioThread())
                .observeOn(schedulers.mainThread())
                .subscribe(response -> couponApplyLiveData.setValue(Resource.success(response)),
                        throwable -> couponApplyLiveData.setValue(Resource.error(apiError(throwable)))));
    }

    /**
     * The gateways the order of a checkout link may be paid through.
     */
    public void requestCheckout(co.valmera.app.data.model.common.deeplink.DeeplinkModel checkoutDeeplink) {
        // Loading is published before the gateways are requested from DataManager.
        paymentGatewaysLiveData.setValue(Resource.loading());
        disposables.add(dataManager.getPaymentGateways()
                .subscribeOn(schedulers.ioThread())
                .observeOn(schedulers.mainThread())
                .subscribe(response -> paymentGatewaysLiveData.setValue(Resource.success(response)),
                        throwable -> paymentGatewaysLiveData.setValue(Resource.error(apiError(throwable)))));
    }

    /**
     * An order for the courses, to be paid through the gateway (and method) chosen.
     */
    public void createOrder(String cartData, String gatewayCode, ArrayList<Integer> courseIds, String redemptionId,
                            Long amount, String couponCode, Integer isCouponApplied, Integer deliveryAddressId,
                            String returnUrl, String installmentId, String emiId, String methodCode, String themeColor) {
        JsonObject body = new JsonObject();
        body.addProperty("cartData", cartData);
        body.addProperty("gatewayCode", gatewayCode);
        // A null course list is sent as an empty JSON array rather than left out of the body.
        body.add("courseIds", new Gson().toJsonTree(courseIds == null ? new ArrayList<Integer>() : courseIds));
        // Gson's addProperty turns null arguments into JsonNull entries in the body tree.
        body.addProperty("redemptionId", redemptionId);
        body.addProperty("amount", amount);
        body.addProperty("couponCode", couponCode);
        body.addProperty("isCouponApplied", isCouponApplied);
        body.addProperty("deliveryAddressId", deliveryAddressId);
        body.addProperty("returnUrl", returnUrl);
        body.addProperty("installmentId", installmentId);
        body.addProperty("emiId", emiId);
        body.addProperty("methodCode", methodCode);
        body.addProperty("themeColor", themeColor);
        // Loading is published once the body is built. On success the response's data, the cart,
        // is published rather than the whole response.
        cartLiveData.setValue(Resource.loading());
        disposables.add(dataManager.createCourseOrder(body)
                .subscribeOn(schedulers.ioThread())
                .observeOn(schedulers.mainThread())
                .subscribe(response -> cartLiveData.setValue(Resource.success(response.getData())),
                        throwable -> cartLiveData.setValue(Resource.error(apiError(throwable)))));
    }
}
