package co.valmera.app.ui.common.registrationtutor;

import co.valmera.app.ui.base.ActivityView;

/**
 * The new tutor's screen, as AfterTutorSignupPresenter sees it.
 */
public interface AfterTutorSignupView extends ActivityView {

    int getCurrentId();

    /**
     * The appointment is booked: the tutor may leave.
     */
    void showExitDialog();
}
