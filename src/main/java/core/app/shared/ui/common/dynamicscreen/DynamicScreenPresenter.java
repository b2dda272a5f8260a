/*
 * Presenter for the dynamic screen with no behaviour of its own. Its injected constructor passes
 * the data manager, schedulers and disposable set straight to BasePresenter, which serves any
 * ActivityView.
 */
package core.app.shared.ui.common.dynamicscreen;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.ui.base.ActivityView;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The dynamic screen's presenter: the signed-in user's role picks the screen's fragments.
 */
public class DynamicScreenPresenter<V extends ActivityView> extends BasePresenter<V> {

    @Inject
    public DynamicScreenPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }
}
