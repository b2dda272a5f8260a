/*
 * Fetches the full notification-recipients response in one request that takes no filter, and
 * passes it to RecipientsView.onRecipientsLoaded. RecipientDetailsActivity then picks out its
 * batch or course part.
 */
package co.valmera.app.ui.common.notifications.create.notificationRecipients;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Loads whom the tutor can send a notification to.
 */
public class Presenter<V extends RecipientsView> extends BasePresenter<V> {

    @Inject
    public Presenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void loadRecipients() {
        call(getDataManager().getNotificationRecipients(), recipients -> getMvpView().onRecipientsLoaded(recipients),
                "API_NOTIFICATION_RECIPIENTS");
    }
}
