/*
 * Shows the instalment's fee name and number and its amount with tax, and offers the payment modes
 * from the payment_modes array. The button sends the transaction id, the chosen mode's text and
 * the trimmed notes to the presenter. onPaymentRecorded shows a toast, sets the result and closes
 * the screen.
 */
package co.valmera.app.ui.tutor.feemanagement.recordpayment;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import co.valmera.app.R;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.ui.tutor.feemanagement.FeeScreenActivity;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.ShareHelper;

import javax.inject.Inject;

/**
 * Records that the instalment (param_fee_transaction) was paid outside the app: how, and a note.
 * The result is RESULT_OK once the server holds it.
 */
public class RecordPaymentActivity extends FeeScreenActivity implements RecordPaymentView {

    @Inject
    public RecordPaymentPresenter<RecordPaymentView> presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_payment);
        getActivityComponent().inject(this);
        presenter.onAttach(this);
        setupToolbar(R.string.record_payment);

        FeeTransaction transaction = getIntent().getParcelableExtra("param_fee_transaction");
        // Without the transaction there is nothing to record, so the screen shows an error and
        // closes.
        if (transaction == null) {
            showError(R.string.error_loading_data);
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_instalment)).setText(getString(R.string.installment_name_number,
                transaction.getTransactionName(), transaction.getInstalmentNumber()));
        ((TextView) findViewById(R.id.tv_amount)).setText(ShareHelper.Companion.getInstance().formatAmount(String.valueOf(
                DateUtils2.getAmountWithTax(transaction.getDiscountedAmount(), transaction.getTaxType(), transaction.getTaxValue()))));
        Spinner modes = findViewById(R.id.spinner_payment_mode);
        // The mode sent is the selected entry's text, so the strings in payment_modes are what the
        // server receives.
        modes.setAdapter(ArrayAdapter.createFromResource(this, R.array.payment_modes, android.R.layout.simple_spinner_dropdown_item));
        EditText remarks = findViewById(R.id.et_notes);
        // Mode and notes are read when the button is pressed, so the latest choice is sent; empty
        // notes become an empty string.
        findViewById(R.id.btn_record_payment).setOnClickListener(v -> presenter.recordPayment(transaction.getId(),
                String.valueOf(modes.getSelectedItem()), remarks.getText().toString().trim()));
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.onDetach();
        }
        super.onDestroy();
    }

    @Override
    public void onPaymentRecorded() {
        showToast(R.string.payment_recorded);
        // The result is set before finish so the calling screen receives it.
        setResult(RESULT_OK);
        finish();
    }
}
