/*
 * Wraps the DataManager calls behind the tutor's create-notification screen and reports back
 * through NotificationView. Sending and saving both end in onSuccess and differ only in their
 * request tags. The SMS count is a separate request: its result goes to onSmsCountLoaded, and a
 * failure is dropped. getSession, isLoggedIn and getLibraryConfig read stored user state afresh on
 * each call.
 */
package co.valmera.app.ui.common.notifications.create;

import java.util.Calendar;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Sends a tutor's push notification (now or scheduled), saves changes to a scheduled one, and
 * counts the SMS its text takes.
 */
public class NotificationPresenter<V extends NotificationView> extends BasePresenter<V> {

    /**
     * Who sends: the tutor, and whether the organisation sends SMS (YesNoFlag).
     */
    public static class Session {
        private final int tutorId;
        private final int isSmsEnabled;

        /**
         * The constructor is package-private, so only code in this package, such as getSession,
         * creates a Session.
         */
        Session(int tutorId, int isSmsEnabled) {
            this.tutorId = tutorId;
            this.isSmsEnabled = isSmsEnabled;
        }

        public int getTutorId() {
            return tutorId;
        }

        public int getIsSmsEnabled() {
            return isSmsEnabled;
        }
    }

    @Inject
    public NotificationPresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                                 CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public boolean isLoggedIn() {
        return getDataManager().getLoginMode() == AppConstants.LoginMode.MODE_LOGGED_IN.getType();
    }

    public Session getSession() {
        // Both values are read at the moment of the call, so a Session does not follow later
        // changes.
        return new Session(getDataManager().getTutorId(), getDataManager().getSendSmsEnabled());
    }

    /**
     * The user the image library opens for (its type).
     */
    public UserBaseModel getLibraryConfig() {
        return getCurrentUserModel();
    }

    public boolean isScheduledInPast(Calendar calendar) {
        // Compares against the device clock. A time equal to now, to the millisecond, does not
        // count as past.
        return calendar.getTimeInMillis() < System.currentTimeMillis();
    }

    public void requestSmsCount(String text, String type) {
        getCompositeDisposable().add(getDataManager().getSmsCount(text, type)
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(response -> {
                    // The reply can arrive after the screen has detached, so the view is touched
                    // only while attached. Errors are ignored, so no callback runs for them.
                    if (isViewAttached()) {
                        getMvpView().onSmsCountLoaded(response.getData());
                    }
                }, throwable -> {
                }));
    }

    /**
     * json is the notification as CreateNotificationsActivity builds it.
     */
    public void createNotification(String json) {
        call(getDataManager().createNotification(json), response -> getMvpView().onSuccess(), "API_CREATE_NEW_NOTIFICATION");
    }

    public void updateNotification(String json, String notificationId) {
        // Same path as creating, except that the request names the notification to change.
        call(getDataManager().updateNotification(json, notificationId), response -> getMvpView().onSuccess(),
                "API_CREATE_EDIT_NEW_NOTIFICATION");
    }
}
