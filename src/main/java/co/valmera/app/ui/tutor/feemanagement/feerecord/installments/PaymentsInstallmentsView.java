/*
 * Callbacks for the instalments screen: the loaded record, and the record again after an
 * instalment is saved.
 */
package co.valmera.app.ui.tutor.feemanagement.feerecord.installments;

import co.valmera.app.data.model.payments.feerecord.FeeRecord;
import co.valmera.app.ui.base.ActivityView;

public interface PaymentsInstallmentsView extends ActivityView {

    void showFeeRecord(FeeRecord feeRecord);

    void onInstalmentSaved(FeeRecord feeRecord);
}
