/*
 * Sends the completed sign-up with the OTP token and session id, stores the new login, then tells
 * the view. A loader is shown before the request, and each outcome hides it while the view is
 * attached. Parent accounts are then routed through an extra check by reading the stored user
 * type.
 */
package co.valmera.app.ui.common.signup;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.rx.SchedulerProvider;

import javax.inject.Inject;

import app.shared.core.ui.common.login.LoginSessionsKt;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Signs a new user up with the OTP that verified their contact, and keeps the new session.
 */
public class SignupPresenter<V extends SignupView> extends BasePresenter<V> {

    @Inject
    public SignupPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /**
     * Returns the varargs array it was given, unchanged.
     */
    public String[] buildPermissions(String... permissions) {
        return permissions;
    }

    public boolean isValidEmail(String email) {
        return DateUtils2.isValidEmail(email);
    }

    /**
     * A new parent is checked on (CheckUserActivity) before their home opens.
     */
    public boolean needsUserCheck() {
        // Reads the stored user type, so it answers for whichever session was saved last.
        return getDataManager().getUserType() == AppConstants.UserType.PARENT.getValue();
    }

    public void signUp(int loginType, int userType, String name, String countryCode, String mobile, String email,
                       String otpToken, String imageUrl, long sessionId, String fingerprint) {
        // The loader is shown before the request, and both outcomes below hide it if the view is
        // still attached.
        getMvpView().showLoading();
        getCompositeDisposable().add(getDataManager()
                .signUp(loginType, userType, name, countryCode, mobile, email, otpToken, imageUrl, sessionId, fingerprint)
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(response -> {
                    // The session is saved before the attachment check, so a sign-up finished
                    // after leaving the screen still keeps the login.
                    LoginSessionsKt.saveLogin(getDataManager(), response);
                    if (!isViewAttached())
                        return;
                    getMvpView().hideLoading();
                    getMvpView().onSignupSuccess();
                }, throwable -> {
                    if (!isViewAttached())
                        return;
                    getMvpView().hideLoading();
                    // Failures other than RetrofitException only hide the loader, with no error
                    // shown.
                    if (throwable instanceof RetrofitException) {
                        handleError((RetrofitException) throwable, null, "API_SIGN_UP");
                    }
                }));
    }
}
