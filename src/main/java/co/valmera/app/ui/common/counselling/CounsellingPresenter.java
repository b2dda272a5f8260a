/*
 * Loads counselling videos page by page and tracks paging state for the screen's scroll logic.
 * fetchCounsellingData asks for the current page; on success it advances the page and decides
 * whether more pages remain. isLoading and hasMorePages let the caller avoid overlapping or
 * useless requests, and resetPagination starts over at page 1.
 */
package co.valmera.app.ui.common.counselling;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Fetches the counselling videos a page at a time; a page shorter than PAGE_SIZE is the last.
 */
public class CounsellingPresenter<V extends CounsellingView> extends BasePresenter<V> {
    static final int PAGE_SIZE = 10;

    /**
     * One-based, and advanced only after a successful response, so a failed fetch asks for the
     * same page again.
     */
    private int page = 1;
    /**
     * Set before the request and cleared in both outcomes, even when the view has detached.
     */
    private boolean loading;
    private boolean morePages = true;

    @Inject
    public CounsellingPresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                                CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean hasMorePages() {
        return morePages;
    }

    public void resetPagination() {
        page = 1;
        morePages = true;
    }

    public void fetchCounsellingData() {
        loading = true;
        getMvpView().showLoading();
        getCompositeDisposable().add(getDataManager().getCounsellingVideos(page, PAGE_SIZE)
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(model -> {
                    loading = false;
                    if (!isViewAttached())
                        return;
                    getMvpView().hideLoading();
                    // With PAGE_SIZE 10, a page of 10 leaves morePages true and a page of 7 sets
                    // it false. A last page of exactly 10 costs one further request that comes
                    // back shorter.
                    morePages = model.getCounsellingData().getVideosList().size() == PAGE_SIZE;
                    page++;
                    getMvpView().showCounsellingData(model);
                }, throwable -> {
                    loading = false;
                    if (!isViewAttached())
                        return;
                    getMvpView().hideLoading();
                    // Any other error only hides the loader; nothing else is shown.
                    if (throwable instanceof RetrofitException) {
                        handleError((RetrofitException) throwable, null, "API_COUNSELLING");
                    }
                }));
    }
}
