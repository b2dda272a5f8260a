/*
 * Loads a batch's students in pages of 20, optionally filtered by a query, for the assign-test
 * screen. The page number and the more-pages and loading flags live here. The view gets each page
 * with the reset flag and the batch's total.
 */
package co.valmera.app.ui.tutor.createtest.assignTest;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

public class AssignTestPresenter<V extends AssignTestView> extends BasePresenter<V> implements MvpPresenter<V> {
    private static final int PAGE_SIZE = 20;

    private boolean loading;
    private boolean hasMore = true;
    private int page;

    @Inject
    public AssignTestPresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                               CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    @Override
    public void fetchStudents(String batchCode, boolean reset, String query) {
        if (reset) {
            page = 0;
            hasMore = true;
            // Clearing the disposables drops any page still in flight, so a page from the old
            // query can't land after the new first page.
            getCompositeDisposable().clear();
        }
        loading = true;
        // The page only advances on success, so a failed page is asked for again: after page 2, a
        // failure leaves page at 2 and the retry asks for 3.
        int nextPage = page + 1;
        getCompositeDisposable().add(getDataManager().getTestStudents(batchCode, query, nextPage, PAGE_SIZE)
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(response -> {
                    loading = false;
                    if (!isViewAttached())
                        return;
                    page = nextPage;
                    hasMore = response.isHasMore();
                    getMvpView().setTotalStudents(response.getTotalStudents());
                    getMvpView().showStudents(reset, response.getStudents());
                }, throwable -> {
                    loading = false;
                    if (!isViewAttached())
                        return;
                    handleError(throwable instanceof RetrofitException ? (RetrofitException) throwable : null, null,
                            "API_TEST_STUDENTS");
                }));
    }

    @Override
    public boolean isLoading() {
        // fetchStudents does not check this flag itself; callers read it and hasMore before asking
        // for another page.
        return loading;
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }
}
