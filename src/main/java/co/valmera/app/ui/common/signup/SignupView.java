package co.valmera.app.ui.common.signup;

import co.valmera.app.ui.base.ActivityView;

/**
 * The sign-up form's side of SignupPresenter.
 */
public interface SignupView extends ActivityView {

    void onSignupSuccess();

    /**
     * The contact has to be verified by OTP before sign-up.
     */
    void goToOtpScreen();
}
