package co.valmera.app.ui.common.freeresources.selecttags;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

public class SelectTagsPresenter<V extends SelectTagsView> extends BasePresenter<V> {

    @Inject
    public SelectTagsPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }
}
