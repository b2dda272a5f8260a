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
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

/**
 * The signed-in user, their organisation and their session, as the home screens and their side
 * panel show them.
 */
public class DrawerViewModel extends ViewModel {

    private final DataManager dataManager;
    private final SchedulerProvider schedulers = new SchedulerProvider();
    private final CompositeDisposable disposables = new CompositeDisposable();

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
        return isParent() && !getCurrentParentDetails().getChildren().isEmpty();
    }

    private LoginResponse loginDetails() {
        String json = dataManager.getLoginDetailsJson();
        LoginResponse details = json == null ? null : new Gson().fromJson(json, LoginResponse.class);
        return details != null ? details : new LoginResponse();
    }

    public TutorLoginDetails getTutorDetails() {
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
        return details != null ? details.getOrgName() : null;
    }

    public List<DrawerOptionsModel> getDrawerOptions() {
        OrganizationDetails details = getOrganizationDetails();
        List<DrawerOptionsModel> options = details != null ? details.getDrawerOptions() : null;
        return options != null ? options : new ArrayList<>();
    }

    public void setOrganizationDetails(OrganizationDetails organizationDetails) {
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
        if (!isLoggedIn()) {
            return;
        }
        disposables.add(dataManager.getUserSession()
                .subscribeOn(schedulers.ioThread())
                .observeOn(schedulers.mainThread())
                .subscribe(session -> {
                    dataManager.setNotificationCount(session.getNotificationCount());
                    userLoginLiveData.setValue(Resource.success(session));
                }, throwable -> userLoginLiveData.setValue(Resource.error(throwable))));
    }

    public void fetchInitialData() {
        refreshData();
        refreshSession();
    }

    /**
     * Repeats the calls a failed load needed.
     */
    public void loadRetry(Bundle savedInstanceState, String intentActionText) {
        refreshSession();
    }

    public void registerDevice(String orgCode, String version) {
        if (!isLoggedIn()) {
            return;
        }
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
        dataManager.setNotificationCount(0);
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
        dataManager.setUtmData(new Gson().toJson(utmModel), referrer);
    }

    @Override
    protected void onCleared() {
        disposables.dispose();
    }
}
