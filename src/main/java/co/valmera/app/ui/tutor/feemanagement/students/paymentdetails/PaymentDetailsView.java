/*
 * Callbacks for a student's payment details: set up and refresh the transactions list, show the
 * fee summary, and close.
 */
package co.valmera.app.ui.tutor.feemanagement.students.paymentdetails;

import co.valmera.app.data.model.payments.studentpayments.StudentSummary;
import co.valmera.app.ui.base.ActivityView;

public interface PaymentDetailsView extends ActivityView {

    void setupTransactionsList();

    void onTransactionsUpdated();

    void showPaymentSummary(StudentSummary summary);

    void closeScreen();
}
