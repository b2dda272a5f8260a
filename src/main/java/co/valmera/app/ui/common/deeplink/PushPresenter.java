/*
 * Answers the notification router's questions from stored session state. isLoginRequired is true
 * when the DataManager has no valid token. The tutor and student checks are true only with a valid
 * token and that user type, and getCurrentUser exposes the current user model from BasePresenter.
 */
package co.valmera.app.ui.common.deeplink;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.ui.base.ActivityView;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Who a tapped notification lands for: the signed-in user, or login when there is no session.
 */
public class PushPresenter<V extends ActivityView> extends BasePresenter<V> {

    @Inject
    public PushPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public UserBaseModel getCurrentUser() {
        return getCurrentUserModel();
    }

    public boolean isLoginRequired() {
        return !getDataManager().hasValidToken();
    }

    public boolean isTutorLoggedIn() {
        // The token is checked first, so a user type left from an expired session never counts as
        // logged in.
        return !isLoginRequired() && isTutor();
    }

    public boolean isStudentLoggedIn() {
        return !isLoginRequired() && isStudent();
    }
}
