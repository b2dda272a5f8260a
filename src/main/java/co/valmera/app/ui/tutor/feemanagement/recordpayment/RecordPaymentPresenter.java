/*
 * Sends the transaction id, payment mode, remarks and the current time as the receipt date to the
 * server, and calls onPaymentRecorded on the view once the request succeeds.
 */
package co.valmera.app.ui.tutor.feemanagement.recordpayment;

import co.valmera.app.data.DataManager;
import co.valmera.app.ui.base.ApiPresenter;
import co.valmera.app.utils.DateTimeUtils;
import co.valmera.app.utils.rx.SchedulerProvider;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

public class RecordPaymentPresenter<V extends RecordPaymentView> extends ApiPresenter<V> {

    @Inject
    public RecordPaymentPresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                                  CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /**
     * The payment is received now.
     */
    public void recordPayment(int transactionId, String paymentMode, String remarks) {
        // The time is formatted with the same pattern the fee screens use to parse dates from the
        // server.
        String receiptDate = DateTimeUtils.Companion.formatDate(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        call(getDataManager().recordFeePayment(transactionId, paymentMode, receiptDate, remarks),
                response -> getMvpView().onPaymentRecorded());
    }
}
