/*
 * Loads the folder tags and a video's resource status through the base presenter's call helper.
 * Each result goes to the attached view, and each request has its own error key.
 */
package co.valmera.app.ui.common.freeresources;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The free resources' tags to filter by, and the status of a video passed in.
 */
public class FreeResourcesPresenter<V extends FreeResourcesView> extends BasePresenter<V> {

    @Inject
    public FreeResourcesPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchTags() {
        call(getDataManager().getFolderTags(), tags -> getMvpView().onTagsSelected(tags), "API_FREE_RESOURCE_TAGS");
    }

    /**
     * The organisation id is sent with the video id.
     */
    public void fetchResourceStatus(String videoId, int orgId) {
        call(getDataManager().getResourceStatus(videoId, orgId), status -> getMvpView().showResourceStatus(status),
                "API_RESOURCE_STATUS");
    }
}
