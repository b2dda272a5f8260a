package co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

import com.google.gson.JsonObject;

import javax.inject.Inject;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

/**
 * Loads and saves the order and on/off state of a batch's tabs.
 */
public class BatchTabsPresenter<V extends BatchTabsView> extends BasePresenter<V> {

    @Inject
    public BatchTabsPresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                              CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    private <T> void call(Observable<T> observable, Consumer<T> onSuccess) {
        getMvpView().showLoading();
        getCompositeDisposable().add(observable
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(result -> {
                    if (isViewAttached()) {
                        getMvpView().hideLoading();
                        onSuccess.accept(result);
                    }
                }, throwable -> {
                    if (isViewAttached()) {
                        getMvpView().hideLoading();
                        handleError(throwable instanceof RetrofitException ? (RetrofitException) throwable : null, null, "API_BATCH_TABS");
                    }
                }));
    }

    public void fetchBatchTabs(String batchCode) {
        call(getDataManager().getBatchTabs(batchCode), settings -> getMvpView().onSettingsLoaded(settings));
    }

    public void updateTabsOrder(JsonObject tabsOrder, String batchCode) {
        call(getDataManager().updateBatchTabs(batchCode, tabsOrder), response -> getMvpView().onTabsSaved());
    }
}
