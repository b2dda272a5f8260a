/*
 * Keeps the chosen student and a list of that student's transactions, which fetchTransactions
 * refills in place and getTransactions hands out as the same object. fetchSummary and
 * fetchTransactions pass server results to the view. sendReminder asks the server to remind about
 * one transaction and shows a toast on success.
 */
package co.valmera.app.ui.tutor.feemanagement.students.paymentdetails;

import android.os.Parcelable;
import android.widget.Toast;

import co.valmera.app.R;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.payments.studentpayments.PaymentStudent;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.ui.base.ApiPresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

import java.util.ArrayList;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

/**
 * One student's fee totals and instalments, for the tutor, who may remind the student of one.
 */
public class PaymentDetailsPresenter<V extends PaymentDetailsView> extends ApiPresenter<V> {

    private PaymentStudent student;
    /**
     * Final and refilled in place, so a list taken once from getTransactions stays current after
     * each fetch.
     */
    private final ArrayList<FeeTransaction> transactions = new ArrayList<>();

    @Inject
    public PaymentDetailsPresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                                   CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void setStudent(Parcelable student) {
        // A Parcelable of another type fails here with ClassCastException; null is stored as is.
        this.student = (PaymentStudent) student;
    }

    public PaymentStudent getStudent() {
        return student;
    }

    public int getStudentId() {
        return student.getStudentId();
    }

    /**
     * -1 when there is no student whose payments could be listed.
     */
    public int getSetupState() {
        // For example, a student id of 0 gives -1 and an id of 5 gives 0.
        return student == null || student.getStudentId() < 1 ? -1 : 0;
    }

    public ArrayList<FeeTransaction> getTransactions() {
        return transactions;
    }

    public void fetchSummary(int studentId) {
        call(getDataManager().getStudentFeeSummary(studentId), summary -> getMvpView().showPaymentSummary(summary));
    }

    /**
     * status is an AppConstants.FeeStatus value, or null for all.
     */
    public void fetchTransactions(String status, int studentId) {
        call(getDataManager().getStudentTransactions(studentId, status), response -> {
            // The list is replaced inside the response handler, so it changes only when a response
            // is handed over.
            transactions.clear();
            transactions.addAll(response.getTransactions());
            getMvpView().onTransactionsUpdated();
        });
    }

    public void sendReminder(FeeTransaction transaction, int studentId) {
        // The reminder names the transaction's user fee id and id, and the current user's id from
        // getUserId.
        call(getDataManager().sendFeeReminder(transaction.getUserFeeId(), transaction.getId(), getUserId()),
                response -> Toast.makeText(getMvpView().getContext(), R.string.reminder_sent, Toast.LENGTH_SHORT).show());
    }

    public String[] buildPermissionRequest(String permission) {
        return new String[]{permission};
    }
}
