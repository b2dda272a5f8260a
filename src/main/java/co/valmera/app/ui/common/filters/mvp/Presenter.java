/*
 * page is the next page to ask for, starting at 1, and each successful reply moves it on by one.
 * The caller checks isLoading and canLoadMore before asking again. The request in flight is kept,
 * so a fresh search can drop it before starting over. Type "1" counts batches; any other type
 * counts courses.
 */
package co.valmera.app.ui.common.filters.mvp;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.chatV2.filters.FiltersData;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Fetches the chat filters (batches or courses) a page at a time, searched on the server; a page
 * shorter than PAGE_SIZE is the last.
 */
public class Presenter<V extends MvpView> extends BasePresenter<V> {
    static final int PAGE_SIZE = 20;

    private int page = 1;
    private boolean loading;
    private boolean moreToLoad = true;
    private Disposable request;

    @Inject
    public Presenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean canLoadMore() {
        return moreToLoad;
    }

    /**
     * clear starts again from the first page and replaces the list.
     */
    public void fetchFilters(boolean clear, String type, String query) {
        if (clear) {
            page = 1;
            if (request != null) {
                // Removing it from the composite also disposes it, so an older reply cannot reach
                // a list that is being replaced.
                getCompositeDisposable().remove(request);
            }
        }
        loading = true;
        request = getDataManager().getChatFilters(type, query, page, PAGE_SIZE)
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(data -> {
                    loading = false;
                    if (!isViewAttached())
                        return;
                    FiltersData.Filters filters = data.getData();
                    java.util.List<?> list = "1".equals(type)
                            ? (filters.getBatchData() != null ? filters.getBatchData().getBatchesList() : null)
                            : (filters.getCourseData() != null ? filters.getCourseData().getCoursesList() : null);
                    // A full page of 20 means more may follow; 7 items, or a missing list, ends
                    // the paging.
                    moreToLoad = list != null && list.size() == PAGE_SIZE;
                    page++;
                    getMvpView().onFiltersLoaded(clear, data);
                    getMvpView().onLoadComplete();
                }, throwable -> {
                    // On error the page number is left as it was, so the same page is asked for
                    // next time.
                    loading = false;
                    if (isViewAttached() && throwable instanceof RetrofitException) {
                        handleError((RetrofitException) throwable, null, "API_CHAT_FILTERS");
                    }
                });
        getCompositeDisposable().add(request);
    }
}
