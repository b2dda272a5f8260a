/*
 * One callback, made once the server holds the payment.
 */
package co.valmera.app.ui.tutor.feemanagement.recordpayment;

import co.valmera.app.ui.base.ActivityView;

public interface RecordPaymentView extends ActivityView {

    void onPaymentRecorded();
}
