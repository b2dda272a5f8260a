/*
 * Creates a tag on the server by name. On success the view first records the addition for
 * tracking, then gets the new tag to add. Errors go to the base presenter under API_CREATE_TAG.
 */
package co.valmera.app.ui.common.freeresources.selecttags;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/**
 * A new tag, made while choosing tags.
 */
public class SelectTagsPresenter<V extends SelectTagsView> extends BasePresenter<V> {

    @Inject
    public SelectTagsPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void createTag(String name) {
        call(getDataManager().createFolderTag(name), tag -> {
            getMvpView().trackTagAdd();
            getMvpView().addTag(tag);
        }, "API_CREATE_TAG");
    }
}
