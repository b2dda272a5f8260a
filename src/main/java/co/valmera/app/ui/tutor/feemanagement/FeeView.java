/*
 * Screen callbacks for the unpaid fees list: FeePresenter shows the refresh indicator before each
 * page request and stops it in both callbacks it gives that request, then passes on the page's
 * transactions, the summary and the tutor's batches.
 */
package co.valmera.app.ui.tutor.feemanagement;

import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.data.model.payments.transactions.UnpaidSummaryModel;
import co.valmera.app.ui.base.ActivityView;

import java.util.ArrayList;
import java.util.List;

public interface FeeView extends ActivityView {

    void showRefreshing();

    void stopRefreshing();

    void onTransactionsLoaded(ArrayList<FeeTransaction> transactions);

    void onBatchesLoaded(List<BatchList> batches);

    void onSummaryLoaded(UnpaidSummaryModel unpaidSummary);

    void resetFilter();

    void setLoading(boolean status);
}
