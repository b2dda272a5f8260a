/*
 * Server-held settings go out one at a time as a YES or NO flag, and the server's reply is saved
 * before the matching switch redraws from the preferences. Device-only settings are written
 * straight to DataManager, with no request and no view callback. All getters read DataManager's
 * stored values, so a refresh always shows what was last saved. Logout ends the local session on
 * every outcome of the server call.
 */
package co.valmera.app.ui.common.settings;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.rx.SchedulerProvider;

import com.google.gson.JsonObject;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

/**
 * The settings screen's presenter. SMS, email, store and group-study settings live on the server
 * (and are kept in the preferences as the server last gave them); sound, vibration and
 * picture-in-picture are this device's own.
 */
public class ViewPresenter<V extends SettingsView> extends BasePresenter<V> {

    @Inject
    public ViewPresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                         CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /**
     * Shows the stored settings, then those the server holds now.
     */
    public void loadInitialData() {
        // The stored values show at once, so the screen isn't empty while the request runs.
        getMvpView().refreshSettings();
        getCompositeDisposable().add(getDataManager().getUserSettings()
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(response -> {
                    // The server's "data" object replaces the stored settings first, so the
                    // refresh below reads the fresh values.
                    getDataManager().saveUserSettings(response.getAsJsonObject("data"));
                    // If the screen has closed, the preferences are still updated and only the
                    // redraw is skipped.
                    if (isViewAttached())
                        getMvpView().refreshSettings();
                }, this::onError));
    }

    /**
     * Sends one setting; the switch then shows what the server holds, the old value when it
     * refused.
     */
    private void updateSetting(String key, boolean enabled, Runnable updateSwitch) {
        JsonObject body = new JsonObject();
        // The server takes the flag values, not a boolean: enabled true sends YesNoFlag.YES's
        // value, and false sends NO's.
        body.addProperty(key, enabled ? AppConstants.YesNoFlag.YES.getValue() : AppConstants.YesNoFlag.NO.getValue());
        getCompositeDisposable().add(getDataManager().updateUserSettings(body)
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(response -> {
                    // The switch callback re-reads the saved value, so it shows what the server
                    // accepted rather than what was tapped.
                    getDataManager().saveUserSettings(response.getAsJsonObject("data"));
                    if (isViewAttached())
                        updateSwitch.run();
                }, throwable -> {
                    // The stored setting is unchanged on failure, so redrawing the switch flips it
                    // back to its old value.
                    if (isViewAttached())
                        updateSwitch.run();
                    onError(throwable);
                }));
    }

    private void onError(Throwable throwable) {
        // Only Retrofit failures reach handleError, and only while a view is attached; other
        // errors pass silently.
        if (isViewAttached() && throwable instanceof RetrofitException) {
            handleError((RetrofitException) throwable, null, "API_SETTINGS");
        }
    }

    public void updateSmsSetting(boolean enabled) {
        updateSetting("sms", enabled, () -> getMvpView().updateSmsSwitch());
    }

    public void updateEmailSetting(boolean enabled) {
        // The server key here is "emails", plural, unlike "sms", "store" and "groupStudy".
        updateSetting("emails", enabled, () -> getMvpView().updateEmailSwitch());
    }

    public void updateStoreSetting(boolean enabled) {
        updateSetting("store", enabled, () -> getMvpView().updateStoreSwitch());
    }

    public void updateGroupStudySetting(boolean enabled) {
        updateSetting("groupStudy", enabled, () -> getMvpView().updateGroupStudySwitch());
    }

    public void updateSoundSetting(boolean enabled) {
        // Device-only settings: nothing is sent to the server and the view is not called back.
        getDataManager().setSoundEnabled(enabled);
    }

    public void updateVibrateSetting(boolean enabled) {
        getDataManager().setVibrateEnabled(enabled);
    }

    public void updatePipSetting(boolean enabled) {
        getDataManager().setPipEnabled(enabled);
    }

    public boolean isSmsNotificationEnabled() {
        // True only when the stored int equals YES's value; any other stored value reads as off.
        return getDataManager().getSmsSetting() == AppConstants.YesNoFlag.YES.getValue();
    }

    public boolean isEmailNotificationEnabled() {
        return getDataManager().getEmailSetting() == AppConstants.YesNoFlag.YES.getValue();
    }

    public boolean isSoundEnabled() {
        return getDataManager().isSoundEnabled();
    }

    public boolean isVibrateEnabled() {
        return getDataManager().isVibrateEnabled();
    }

    public boolean isPipEnabled() {
        return getDataManager().isPipEnabled();
    }

    public int getStoreStatus() {
        // Store, group-study and custom-grading states come back as raw ints, not booleans, so the
        // view interprets them.
        return getDataManager().getStoreSetting();
    }

    public int getStoreAvailability() {
        return getDataManager().getStoreAvailability();
    }

    public int getGroupStudyStatus() {
        return getDataManager().getGroupStudySetting();
    }

    public int getCustomGradingStatus() {
        return getDataManager().getCustomGradingSetting();
    }

    public boolean isGuestUser() {
        return getDataManager().getUserType() == AppConstants.UserType.GUEST.getValue();
    }

    public boolean isRegisteredUser() {
        return getDataManager().isRegisteredUser();
    }

    public int getUserType() {
        return getDataManager().getUserType();
    }

    public OrganizationDetails getAppConfig() {
        return readOrganizationDetails();
    }

    public void setLoggedIn(boolean loggedIn) {
        // Only the login mode changes here; the stored session data stays.
        getDataManager().setLoginMode(loggedIn ? AppConstants.LoginMode.MODE_LOGGED_IN : AppConstants.LoginMode.MODE_LOGGED_OUT);
    }

    /**
     * Ends the session on the server, then on this device; the device's session ends even when
     * the server can't be reached.
     */
    public void logout() {
        // Not one of the screen's disposables: leaving the screen doesn't stop the logout.
        getDataManager().logout()
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(response -> onLoggedOut(), throwable -> onLoggedOut());
    }

    /**
     * Runs after both success and failure of the server logout, so the device session always ends.
     */
    private void onLoggedOut() {
        if (!isViewAttached()) {
            // With the screen gone, the device's session still ends.
            getDataManager().setLoginMode(AppConstants.LoginMode.MODE_LOGGED_OUT);
            getDataManager().clearSession();
            return;
        }
        // With the screen still present, the base presenter's logoutUser ends the session before
        // the view is told.
        logoutUser(false, false);
        getMvpView().onLogoutDone();
    }
}
