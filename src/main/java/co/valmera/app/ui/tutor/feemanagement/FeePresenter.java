package co.valmera.app.ui.tutor.feemanagement;

import android.widget.Toast;

import co.valmera.app.R;
import co.valmera.app.data.DataManager;
import co.valmera.app.ui.base.ApiPresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

import java.util.HashSet;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

/**
 * The fees not yet paid that the user may see (a tutor's students', a student's own, a parent's
 * children's), a page at a time, with what they come to, filtered by due dates (yyyy-MM-dd, null
 * for no bound), batches (none for all) and search text.
 */
public class FeePresenter<V extends FeeView> extends ApiPresenter<V> {

    private int nextPage = 1;
    private boolean loading;
    private boolean moreData = true;
    private String searchQuery;

    @Inject
    public FeePresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchSummary(String startDate, String endDate, int userId, HashSet<Integer> batchIds) {
        getDefaultTaxValue();
        call(getDataManager().getUnpaidSummary(startDate, endDate, batchIds), summary -> getMvpView().onSummaryLoaded(summary));
    }

    public void fetchTransactions(String startDate, String endDate, int userId, HashSet<Integer> batchIds) {
        loading = true;
        getMvpView().showRefreshing();
        call(getDataManager().getUnpaidTransactions(startDate, endDate, batchIds, searchQuery, nextPage), response -> {
            loading = false;
            nextPage++;
            moreData = response.isHasMore();
            getMvpView().stopRefreshing();
            getMvpView().onTransactionsLoaded(response.getTransactions());
        }, () -> {
            loading = false;
            getMvpView().stopRefreshing();
        });
    }

    public void resetPagination() {
        nextPage = 1;
        moreData = true;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean hasMoreData() {
        return moreData;
    }

    /**
     * A tutor looks for a student by name too; others only by the fee's course.
     */
    public boolean canSearchByName() {
        return isTutor();
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    /**
     * The organisation's tax rate as last stored, 0 while the fee settings it is fetched from
     * (on a miss) are on their way.
     */
    public double getDefaultTaxValue() {
        return Math.max(0, getTaxRate());
    }

    public void sendReminder(int userFeeId, int transactionId, int userId) {
        call(getDataManager().sendFeeReminder(userFeeId, transactionId, userId),
                response -> Toast.makeText(getMvpView().getContext(), R.string.reminder_sent, Toast.LENGTH_SHORT).show());
    }

    /**
     * Only a tutor filters by batch.
     */
    public void fetchBatches(int userId) {
        if (isTutor()) {
            call(getDataManager().getFeeBatches(), response -> getMvpView().onBatchesLoaded(response.getBatches()));
        }
    }
}
