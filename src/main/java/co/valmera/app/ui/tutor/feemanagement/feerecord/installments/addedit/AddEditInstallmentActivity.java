/*
 * Screen for adding a new fee instalment or editing one passed in, which returns the result to the
 * launching screen. onCreate reads the tax type, tax percentage, date of joining, an optional EMI
 * flag and an optional instalment from the launching intent. It closes with an error if a required
 * extra is missing. setupViews then prepares the toolbar, status spinner, date bounds and a live
 * tax/total preview, and in edit mode fills the form from the instalment. The done button
 * validates the form, writes the values into the instalment and hands it back through setResult.
 */
package co.valmera.app.ui.tutor.feemanagement.feerecord.installments.addedit;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.R;
import co.valmera.app.data.model.payments.feerecord.FeeRecordInstalment;
import co.valmera.app.ui.base.BaseActivity;

import co.valmera.app.ui.common.utils.pickers.DatePickerFragment;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.DateTimeUtils;
import co.valmera.app.utils.DateUtils;

import java.util.Calendar;
import java.util.Locale;

public class AddEditInstallmentActivity extends BaseActivity {

    @BindView(R.id.et_fee_amount)
    public EditText et_fee_amount;

    @BindView(R.id.tv_tax_amount)
    public TextView tv_tax_amount;

    @BindView(R.id.tv_total_amount)
    public TextView tv_total_amount;

    @BindView(R.id.tv_tax_amount_heading)
    public TextView tv_tax_amount_heading;

    @BindView(R.id.tv_select_date)
    public TextView tv_select_date;

    @BindView(R.id.et_notes)
    public EditText et_notes;

    @BindView(R.id.spinner_status)
    public Spinner spinner_status;

    public FeeRecordInstalment instalment;
    public boolean isEditMode;
    /**
     * dateOfJoiningCalendar is the earliest date the picker allows. selectedDate is the due date
     * being edited; it starts as the current time and is replaced by the stored due date in edit
     * mode.
     */
    public Calendar dateOfJoiningCalendar, selectedDate;
    public String feeRecordDateOfJoining;
    public AppConstants.TaxType taxType;
    /**
     * Tax rate as a percentage. It is only used in FEES_EXCLUDING_TAX mode, where it is divided by
     * 100.
     */
    public float taxAmount;

    /**
     * Stays NO when the launching intent does not carry the flag, which skips the 15000 minimum
     * check in onDoneClicked.
     */
    public int ezEmiAvailable = AppConstants.YesNoFlag.NO.getValue();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_installment);
        // A missing tax amount reads as the -1 fallback and is treated as missing, the same as an
        // absent tax type or date of joining.
        if (getIntent() == null || getIntent().getSerializableExtra("param_tax_type") == null ||
                (int) getIntent().getFloatExtra("param_tax_amount", -1) == -1
                || getIntent().getStringExtra("param_fee_record_doj") == null) {
            showMessage(R.string.error);
            finish();
            return;
        }
        taxType = (AppConstants.TaxType) getIntent().getSerializableExtra("param_tax_type");
        taxAmount = getIntent().getFloatExtra("param_tax_amount", -1);
        feeRecordDateOfJoining = getIntent().getStringExtra("param_fee_record_doj");
        ezEmiAvailable = getIntent().getIntExtra("PARAM_IS_EZ_EMI_AVAILABLE", AppConstants.YesNoFlag.NO.getValue());

        // The presence of an instalment extra alone selects edit mode; without it a fresh
        // instalment is created on done.
        if (getIntent().getParcelableExtra("param_instalment") != null) {
            instalment = getIntent().getParcelableExtra("param_instalment");
            isEditMode = true;
        } else {
            instalment = null;
            isEditMode = false;
        }
        bindViews();
        setupViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @OnClick(co.valmera.kconcept.R.id.b_done)
    public void onDoneClicked() {
        // Checks run in order: amount present, date label present, amount parseable, EMI minimum.
        // The first failure shows an error and returns no result.
        if(!TextUtils.isEmpty(et_fee_amount.getText())) {
            if (!TextUtils.isEmpty(tv_select_date.getText())) {
                double discountedAmount;
                try {
                    discountedAmount = Double.parseDouble(String.valueOf(et_fee_amount.getText()));
                } catch (NumberFormatException e) {
                    showError(getString(R.string.enter_exclamation));
                    return;
                }
                // In add mode the instalment is created only here, so it stays null until done is
                // pressed with a filled form.
                if (!isEditMode) {
                    instalment = new FeeRecordInstalment();
                    instalment.setExcludeDiscount(true);
                }
                instalment.setDiscountedAmount(discountedAmount);
                instalment.setDueDate(DateTimeUtils.Companion.formatDate(selectedDate.getTime().getTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
                // Empty notes leave any remarks already on an edited instalment unchanged.
                if (!TextUtils.isEmpty(et_notes.getText())) {
                    instalment.setRemarks(String.valueOf(et_notes.getText()));
                }

                // The spinner holds InstalmentStatus values, so the selection maps to the 1/0
                // active flag.
                if ((AppConstants.InstalmentStatus) spinner_status.getSelectedItem() == AppConstants.InstalmentStatus.ACTIVE) {
                    instalment.setIsActive(1);
                } else {
                    instalment.setIsActive(0);
                }

                // With the EMI flag set, an amount such as 12000 is rejected with an error, while
                // 15000 or more passes.
                if (ezEmiAvailable == 1) {
                    String amount = et_fee_amount.getText().toString();
                    if (TextUtils.isEmpty(amount) || Float.parseFloat(amount) < 15000.0F) {
                        showError(getString(R.string.ezcred_not_applicable_for_fees_than_15000));
                        return;
                    }
                }
                finishWithResult();
            } else {
                showError(getString(R.string.select_date_exclamation));
            }
        } else {
            showError(getString(R.string.enter_exclamation));
        }
    }

    /**
     * The intent extra carries the filled instalment. In edit mode it also carries the list
     * position from the launching intent, defaulting to 0, so the caller can tell which row to
     * replace.
     */
    public final void finishWithResult() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("param_instalment", instalment);
        if (isEditMode) {
            returnIntent.putExtra("param_list_pos", getIntent().getIntExtra("param_list_pos", 0));
            // result code for an edited instalment
            setResult(3631, returnIntent);
        } else {
            // result code for a newly added instalment
            setResult(3630, returnIntent);
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The close icon set in setupToolbar arrives as home and leaves without setting a result.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Depends on setupViews having set selectedDate and dateOfJoiningCalendar. The picker opens on
     * the current selection and blocks days before the date of joining.
     */
    @OnClick(R.id.tv_select_date)
    public void onSelectDateTimeClicked() {
        clearFocusAndHideKeyboard();
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setDate(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));
        datePickerFragment.setMinDate(dateOfJoiningCalendar.getTimeInMillis());
        datePickerFragment.setOnDateSetListener(this::onDateSet);
        datePickerFragment.show(getSupportFragmentManager(), DatePickerFragment.TAG);
    }

    /**
     * Date picker callback
     */
    private void onDateSet(int year, int month, int dayOfMonth) {
        selectedDate.set(Calendar.YEAR, year);
        selectedDate.set(Calendar.MONTH, month);
        selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        updateDateText();
    }

    /**
     * Shows the tax line and the total for an amount. For example, with FEES_EXCLUDING_TAX, an
     * amount of 1000 and a rate of 18, the tax is 180.00 and the total is 1180.00. The other two
     * types show the amount itself as the total. Any other type leaves the views untouched.
     */
    public final void updateTaxDisplay(double discountedAmount) {
        if(taxType == AppConstants.TaxType.NO_TAX) {
            tv_tax_amount_heading.setText(AppConstants.TaxType.NO_TAX.getName());
            tv_tax_amount.setText("0");
            tv_total_amount.setText(String.format(Locale.getDefault(), "%.2f", discountedAmount));
        }else if(taxType == AppConstants.TaxType.FEES_INCLUDING_TAX){
            tv_tax_amount_heading.setText(AppConstants.TaxType.FEES_INCLUDING_TAX.getName());
            tv_tax_amount.setText(R.string.taxes_included);
            tv_total_amount.setText(String.format(Locale.getDefault(), "%.2f", discountedAmount));
        }else if(taxType == AppConstants.TaxType.FEES_EXCLUDING_TAX){
            tv_tax_amount_heading.setText(AppConstants.TaxType.FEES_EXCLUDING_TAX.getName());
            double taxAmt = discountedAmount * taxAmount / 100.0;
            tv_tax_amount.setText(String.format(Locale.getDefault(), "%.2f", taxAmt));
            tv_total_amount.setText(String.format(Locale.getDefault(), "%.2f", (discountedAmount + taxAmt)));
        }
    }

    /**
     * Only acts in edit mode. Setting the amount text fires the watcher added earlier in
     * setupViews, so the tax and total preview is filled as well.
     */
    public final void populateFields() {
        if (isEditMode) {
            et_fee_amount.setText(String.valueOf(instalment.getDiscountedAmount()));
            et_notes.setText(instalment.getRemarks());
            spinner_status.setSelection(AppConstants.InstalmentStatus.findStatusByValue(instalment.getIsActive()).getIndex());
            // Overwrites the current-time default, so the picker and the saved due date start from
            // the stored value.
            selectedDate = DateTimeUtils.Companion.parseDate(instalment.getDueDate(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            updateDateText();
        }
    }

    public final void clearFocusAndHideKeyboard() {
        et_notes.clearFocus();
        et_fee_amount.clearFocus();
        hideKeyboard();
    }

    /**
     * The label is written only from here, which is called from populateFields and onDateSet.
     * onDoneClicked checks this text, so in add mode a date has to be picked first.
     */
    public final void updateDateText() {
        tv_select_date.setText(DateUtils.getFormattedDate(selectedDate.getTime(), DateTimeUtils.DISPLAY_DATE_FORMAT));
    }

    public final void bindViews() {
        setUnbinder(ButterKnife.bind(this));
    }

    /**
     * Uses the same pattern that onDoneClicked uses when writing due dates, and supplies the
     * picker's minimum date.
     */
    public final void parseDateOfJoining() {
        dateOfJoiningCalendar = DateTimeUtils.Companion.parseDate(feeRecordDateOfJoining, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    }

    public final void setupStatusSpinner() {
        // Lists every InstalmentStatus value in enum order. populateFields selects an entry
        // through the status's index.
        ArrayAdapter<AppConstants.InstalmentStatus> arrayAdapter = new ArrayAdapter<>(AddEditInstallmentActivity.this, android.R.layout.simple_spinner_dropdown_item, AppConstants.InstalmentStatus.values());
        spinner_status.setAdapter(arrayAdapter);
        spinner_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboard();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                hideKeyboard();
            }
        });
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(co.valmera.kconcept.R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_cross);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.instalments);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Order matters here. selectedDate and dateOfJoiningCalendar must exist before the picker can
     * open, and the watcher must be attached before populateFields sets the amount.
     */
    public final void setupViews() {
        setupToolbar();
        selectedDate = Calendar.getInstance();
        setupStatusSpinner();
        parseDateOfJoining();
        et_fee_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field resets both figures to "0". Input that does not parse, such as
                // ".", is caught and leaves the previous figures showing.
                String input = String.valueOf(s);
                if (TextUtils.isEmpty(input)) {
                    tv_tax_amount.setText("0");
                    tv_total_amount.setText("0");
                } else {
                    try {
                        double discountedAmt = Double.parseDouble(input);
                        updateTaxDisplay(discountedAmt);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        populateFields();
    }
}
