/*
 * Loads the fee record by id and draws one text row per instalment into a LinearLayout, rebuilt
 * from scratch on each draw. The add button and unpaid rows open AddEditInstallmentActivity with
 * the record's tax, joining date and EMI flag. What comes back goes through onActivityResult to
 * the presenter, and the server's updated record is drawn again. feeRecord is the last record
 * received, and taps do nothing until the first one arrives.
 */
package co.valmera.app.ui.tutor.feemanagement.feerecord.installments;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.valmera.app.R;
import co.valmera.app.data.model.payments.feerecord.FeeRecord;
import co.valmera.app.data.model.payments.feerecord.FeeRecordInstalment;
import co.valmera.app.ui.tutor.feemanagement.FeeScreenActivity;
import co.valmera.app.ui.tutor.feemanagement.feerecord.installments.addedit.AddEditInstallmentActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.DateUtils3;
import co.valmera.app.utils.ShareHelper;

import javax.inject.Inject;

/**
 * A student's fee record (param_fee_record, of which only the id is read) and its instalments: an
 * instalment is added, or one not yet paid changed, in AddEditInstallmentActivity, and the server
 * saves it. The result is RESULT_OK once something was saved.
 */
public class PaymentsInstallmentsActivity extends FeeScreenActivity implements PaymentsInstallmentsView {

    @Inject
    public PaymentsInstallmentsPresenter<PaymentsInstallmentsView> presenter;

    public FeeRecord feeRecord;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payments_installments);
        // Injection has to come before the presenter is used on the next line.
        getActivityComponent().inject(this);
        presenter.onAttach(this);
        setupToolbar(R.string.instalments);

        FeeRecord record = getIntent().getParcelableExtra("param_fee_record");
        if (record == null) {
            showError(R.string.error_loading_data);
            finish();
            return;
        }
        // null and -1 mean a new instalment, so no instalment or position is put in the intent.
        findViewById(R.id.btn_add_instalment).setOnClickListener(v -> openInstalment(null, -1));
        presenter.fetchFeeRecord(record.getId());
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.onDetach();
        }
        super.onDestroy();
    }

    @Override
    public void showFeeRecord(FeeRecord record) {
        feeRecord = record;
        ((TextView) findViewById(R.id.tv_fee_record_name)).setText(getString(R.string.x_of_y, record.getName(), record.getStudentName()));
        LinearLayout list = findViewById(R.id.ll_instalments);
        // Cleared first so drawing again after a save replaces the rows instead of adding to them.
        list.removeAllViews();
        for (int i = 0; i < record.getInstalments().size(); i++) {
            FeeRecordInstalment instalment = record.getInstalments().get(i);
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_fee_record_instalment, list, false);
            boolean paid = instalment.getIsPaid() == AppConstants.YesNoFlag.YES.getValue();
            // Paid wins over the active flag; an unpaid instalment is active only when isActive is
            // exactly 1, and any other value shows inactive.
            int status = paid ? R.string.paid_caps : instalment.getIsActive() == 1 ? R.string.active_small : R.string.inactive_small;
            row.setText(getString(R.string.instalment_row, instalment.getInstalmentNumber(),
                    ShareHelper.Companion.getInstance().formatAmount(String.valueOf(
                            DateUtils2.getAmountWithTax(instalment.getDiscountedAmount(), record.getTaxType(), record.getTaxValue()))),
                    DateUtils3.Formatter.convertDateFormat(instalment.getDueDate(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateUtils3.DEFAULT_DATE_FORMAT),
                    getString(status)));
            // Paid rows get no click listener, so they can't be opened for editing.
            if (!paid) {
                // i changes on each pass, so an effectively final copy is captured for the lambda.
                int position = i;
                row.setOnClickListener(v -> openInstalment(instalment, position));
            }
            list.addView(row);
        }
    }

    public final void openInstalment(FeeRecordInstalment instalment, int position) {
        if (feeRecord == null) {
            return;
        }
        Intent intent = new Intent(this, AddEditInstallmentActivity.class);
        // The stored tax value is turned into its TaxType constant with fromValue before it is
        // sent.
        intent.putExtra("param_tax_type", AppConstants.TaxType.fromValue(feeRecord.getTaxType()));
        intent.putExtra("param_tax_amount", feeRecord.getTaxValue());
        intent.putExtra("param_fee_record_doj", feeRecord.getDateOfJoining());
        intent.putExtra("PARAM_IS_EZ_EMI_AVAILABLE", feeRecord.getEzEMIAvailable());
        if (instalment != null) {
            intent.putExtra("param_instalment", instalment);
            intent.putExtra("param_list_pos", position);
        }
        // The same request code is checked in onActivityResult.
        startActivityForResult(intent, 3630);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3630: an instalment added, 3631: one changed.
        if (requestCode == 3630 && (resultCode == 3630 || resultCode == 3631) && data != null) {
            // Only the id is used, so before the first record arrives the one from the intent
            // serves.
            FeeRecord record = feeRecord != null ? feeRecord : getIntent().getParcelableExtra("param_fee_record");
            presenter.saveInstalment(record.getId(), data.getParcelableExtra("param_instalment"));
        }
    }

    @Override
    public void onInstalmentSaved(FeeRecord record) {
        showFeeRecord(record);
        // Set after each save, so the caller sees RESULT_OK however the screen is left later.
        setResult(RESULT_OK);
    }
}
