package co.valmera.app.ui.common.ranking;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

public class LeaderboardPresenter<V extends LeaderboardView> extends BasePresenter<V> {

    @Inject
    public LeaderboardPresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                                CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /**
     * type is the tab's source: BATCH or INSTITUTE.
     */
    public void fetchLeaderboard(int testId, String type, int batchTestId, int limit) {
        getMvpView().showLoading();
        getCompositeDisposable().add(getDataManager().getLeaderboard(testId, type, batchTestId, limit)
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(response -> {
                    if (!isViewAttached())
                        return;
                    getMvpView().hideLoading();
                    getMvpView().onLeaderboardLoaded(response.getData());
                }, throwable -> {
                    if (!isViewAttached())
                        return;
                    getMvpView().hideLoading();
                    handleError(throwable instanceof RetrofitException ? (RetrofitException) throwable : null, null,
                            "API_LEADERBOARD");
                }));
    }
}
