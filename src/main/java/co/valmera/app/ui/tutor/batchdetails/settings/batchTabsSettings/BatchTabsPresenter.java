/*
 * Fetches a batch's tab settings by batch code and sends an updated order back. Each result goes
 * to the view through onSettingsLoaded or onTabsSaved. Both requests go through the base
 * presenter's call under the same tag.
 */
package co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings;

import co.valmera.app.data.DataManager;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

import com.google.gson.JsonObject;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Loads and saves the order and on/off state of a batch's tabs.
 */
public class BatchTabsPresenter<V extends BatchTabsView> extends BasePresenter<V> {

    @Inject
    public BatchTabsPresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                              CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchBatchTabs(String batchCode) {
        call(getDataManager().getBatchTabs(batchCode), settings -> getMvpView().onSettingsLoaded(settings), "API_BATCH_TABS");
    }

    public void updateTabsOrder(JsonObject tabsOrder, String batchCode) {
        // The response body is not used; the view is only told that the save finished.
        call(getDataManager().updateBatchTabs(batchCode, tabsOrder), response -> getMvpView().onTabsSaved(), "API_BATCH_TABS");
    }
}
