package co.valmera.app.ui.common.deeplink;

import co.valmera.app.data.DataManager;
import co.valmera.app.ui.base.ActivityView;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Whose batch screen a batch link opens: the signed-in user's type (BasePresenter's isTutor,
 * isStudent, isParent).
 */
public class DeepLinkPresenter<V extends ActivityView> extends BasePresenter<V> {

    @Inject
    public DeepLinkPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }
}
