/*
 * Shows one student's fee payments: a header with name, photo and paid and outstanding totals,
 * plus a list of fee transactions that can be filtered by status and refreshed. The student must
 * arrive as the "PARAM_STUDENT" extra, or the screen shows an error and closes. The presenter
 * keeps the student, the summary and the fetched transactions, and calls back through the
 * PaymentDetailsView methods when data arrives. The filter sheet's radio group drives every
 * transaction fetch, and the per-transaction option sheets lead to recording a payment, sending a
 * reminder or downloading a receipt. Results from the record-payment and installments screens
 * trigger a reload.
 */
package co.valmera.app.ui.tutor.feemanagement.students.paymentdetails;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.R;
import co.valmera.app.data.model.payments.feerecord.FeeRecord;
import co.valmera.app.data.model.payments.studentpayments.StudentSummary;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.feemanagement.downloadreceipt.DownloadPaymentReceiptService;
import co.valmera.app.ui.tutor.feemanagement.feerecord.installments.PaymentsInstallmentsActivity;
import co.valmera.app.ui.tutor.feemanagement.recordpayment.RecordPaymentActivity;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import co.valmera.app.ui.tutor.feemanagement.students.paymentdetails.PaymentDetailsPresenter;
import co.valmera.app.ui.tutor.feemanagement.students.paymentdetails.PaymentDetailsView;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.Formatter;
import co.valmera.app.utils.ImageLoader;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Each fetch goes out through the presenter and returns through showPaymentSummary and
 * onTransactionsUpdated, so the views are only written from those callbacks.
 */
public class StudentPaymentDetailsActivity extends BaseActivity implements PaymentDetailsView {

    /**
     * Injected in initDependencies and attached right after, so it is unset before that call.
     */
    @Inject
    public PaymentDetailsPresenter<PaymentDetailsView> presenter;

    @BindView(R.id.civ_student_dp)
    public CircularImageView civ_student_dp;

    @BindView(co.valmera.kconcept.R.id.tv_student_name)
    public TextView tv_student_name;

    @BindView(R.id.tv_outstanding_amount)
    public TextView tv_outstanding_amount;

    @BindView(R.id.tv_paid_amount)
    public TextView tv_paid_amount;

    @BindView(R.id.rv_transactions)
    public RecyclerView rv_transactions;

    @BindView(R.id.tv_no_transactions)
    public TextView tv_no_transactions;

    @BindView(co.valmera.kconcept.R.id.swipe_refresh_layout)
    public SwipeRefreshLayout swipe_refresh_layout;

    /**
     * Built once in setupFilterSheet and reused each time the filter row is tapped.
     */
    public BottomSheetDialog filterSheet;
    /**
     * Kept so setupTransactionsList and loadTransactions can drive the filter radio group
     * directly.
     */
    public RadioButton noFilterRadio;
    public StudentPaymentDetailsAdapter transactionsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initDependencies binds the annotated view fields.
        setContentView(R.layout.activity_student_payment_details);

        // initialize activity
        initDependencies();

        // setup activity
        if (getIntent() != null && getIntent().getParcelableExtra("PARAM_STUDENT") != null) {
            // The student must be stored before setupViews, because the toolbar and header read
            // its name and image from the presenter.
            presenter.setStudent(getIntent().getParcelableExtra("PARAM_STUDENT"));
            setupViews();
        } else {
            // Without a student nothing is set up, so the screen closes instead of showing empty
            // views.
            showErrorMessage(getString(R.string.error_displaying_student_payments));
            finish();
        }

    }

    @Override
    public void onDestroy() {
        // Detaching before super ends the presenter's callbacks into this view.
        if (presenter != null) {
            presenter.onDetach();
        }
        super.onDestroy();
    }

    public final void initDependencies() {
        // Views are bound first, then the presenter is injected, and only then attached; calling
        // onAttach before injection would hit a null presenter.
        setUnbinder(ButterKnife.bind(this));
        getActivityComponent().inject(this);
        presenter.onAttach(this);
    }

    public final void setupViews() {
        setupToolbar();
        // The filter sheet must exist before setupTransactionsList, which checks noFilterRadio and
        // relies on the radio group listener already being set.
        setupFilterSheet();
        setupStudentHeader();

        // The transaction list, swipe-to-refresh and first data load are set up only when the
        // presenter's setup state is not -1.
        if (presenter.getSetupState() != -1) {
            setupTransactionsList();
        }
    }

    //// <editor-fold defaultstate="collapsed" desc="Toolbar Helper Methods">

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(co.valmera.kconcept.R.id.toolbar);
        toolbar.setNavigationIcon(co.valmera.app.R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        // The back arrow this shows is handled by the android.R.id.home branch of
        // onOptionsItemSelected.
        getSupportActionBar().setTitle(presenter.getStudent().getName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    //// </editor-fold>

    //// <editor-fold defaultstate="collapsed" desc="PaymentDetailsView implementation">

    @Override
    public void setupTransactionsList() {
        ViewCompat.setNestedScrollingEnabled(rv_transactions, false);
        rv_transactions.setHasFixedSize(true);
        rv_transactions.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts empty and receives data only through onTransactionsUpdated.
        transactionsAdapter = new StudentPaymentDetailsAdapter(this, new ArrayList<FeeTransaction>(), presenter);
        transactionsAdapter.setListener(new StudentPaymentDetailsAdapter.TransactionListener() {
            @Override
            public void onTransactionClicked(FeeTransaction feeTransaction) {
                // the installments screen only needs the fee record id
                FeeRecord dummyFeeRecord = new FeeRecord();
                dummyFeeRecord.setId(feeTransaction.getUserFeeId());

                Intent intent = new Intent(StudentPaymentDetailsActivity.this, PaymentsInstallmentsActivity.class);
                intent.putExtra("param_fee_record", dummyFeeRecord);
                // Request code 13222 is matched in onActivityResult to reload after a successful
                // result.
                startActivityForResult(intent, 13222);
            }

            @Override
            public void onMoreOptionsClicked(FeeTransaction feeTransaction) {
                // Paid transactions get the receipt sheet; any other flag value gets the
                // record-payment and reminder sheet.
                if (feeTransaction.getIsPaid() == AppConstants.YesNoFlag.YES.getValue()) {
                    openReceiptOptions(feeTransaction);
                } else {
                    openPaymentOptions(feeTransaction);
                }
            }
        });
        rv_transactions.setAdapter(transactionsAdapter );
        presenter.fetchSummary(presenter.getStudentId());
        // Checking "no filter" fires the radio group listener, which calls onFilterSelected and so
        // fetches the unfiltered transactions; this is the first transaction load.
        noFilterRadio.setChecked(true);

        // setup swipe-to-refresh
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });
    }

    @Override
    public void onTransactionsUpdated() {
        // The list and the empty-state label are both driven from the presenter's current
        // transaction list.
        transactionsAdapter.updateTransactions(presenter.getTransactions());

        // An empty result, including an empty filtered result, shows the no-transactions label
        // instead of a blank list.
        if (transactionsAdapter.getItemCount() < 1) {
            tv_no_transactions.setVisibility(View.VISIBLE);
        } else {
            tv_no_transactions.setVisibility(View.GONE);
        }
    }

    @Override
    public void showPaymentSummary(StudentSummary summary) {
        // Both totals are turned into strings before formatting, so the formatter is given text,
        // not numbers.
        tv_paid_amount.setText(Formatter.Companion.getInstance().formatAmount(String.valueOf(summary.getTotalPaid()), 0));
        tv_outstanding_amount.setText(Formatter.Companion.getInstance().formatAmount(String.valueOf(summary.getTotalUnpaid()), 0));
    }

    @Override
    public void closeScreen() {
        finish();
    }

    //// </editor-fold>

    //// <editor-fold defaultstate="collapsed" desc="Options menu helper methods">

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void onSwipeRefresh() {
        // The spinner is stopped at once; progress while loading is left to whatever isLoading()
        // reflects.
        swipe_refresh_layout.setRefreshing(false);

        // A swipe during a load is ignored, which avoids starting a second overlapping fetch.
        if (!isLoading()) {
            // refresh data
            loadTransactions();
        }
    }

    public final void loadTransactions() {
        // The summary is always refreshed, and the transactions are reset to the unfiltered list.
        presenter.fetchSummary(presenter.getStudentId());

        // check if no filter already selected
        if (noFilterRadio.isChecked()) {
            // A radio that is already checked fires no change event, so the fetch has to be made
            // directly here.
            presenter.fetchTransactions(null, presenter.getStudentId());
        } else {
            // Moving the check to "no filter" fires the group listener, which does the fetch;
            // fetching here as well would load twice.
            noFilterRadio.setChecked(true);
        }
    }
    //// </editor-fold>

    @Override
    public void onPermissionResult(int permissionCode, boolean result) {
        // Code 3 matches the request made in downloadReceipt; only a denial gets a message, and a
        // grant does not retry the download.
        if (permissionCode == 3 && !result) {
            showToast(R.string.storage_permission_required_for_download);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 4521 comes from recordPayment and 13222 from the installments screen; any other code, or
        // a result other than OK, leaves the data unchanged.
        if (requestCode == 4521) {
            if (resultCode == RESULT_OK) {
                //refresh the fee record details
                loadTransactions();
            }
        } else if (requestCode == 13222 && resultCode == RESULT_OK) {
            // refresh the fee record details
            loadTransactions();
        }
    }


    //// <editor-fold defaultstate="collapsed" desc="Setup Student info header">

    public final void setupStudentHeader() {
        tv_student_name.setText(presenter.getStudent().getName());
        // The name is passed along with the image URL, so the loader has the student's name as
        // well as the picture.
        ImageLoader.loadProfileImage(civ_student_dp, presenter.getStudent().getImageUrl(), presenter.getStudent().getName());
    }

    //// </editor-fold>

    //// <editor-fold defaultstate="collapsed" desc="Filter bottom sheet setup & helper methods">

    public final void setupFilterSheet() {
        filterSheet = new BottomSheetDialog(this);
        // A shared four-option layout is reused, so the header and all radio labels are set below.
        View sheetView = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_4_radio_buttons, null);
        TextView tv_header = sheetView.findViewById(co.valmera.kconcept.R.id.tv_header);
        RadioGroup radioGroup_filterType = sheetView.findViewById(co.valmera.kconcept.R.id.radio_group);
        noFilterRadio = sheetView.findViewById(R.id.radio_btn_zero);
        RadioButton radio_btn_one = sheetView.findViewById(R.id.radio_btn_one);
        RadioButton radio_btn_two = sheetView.findViewById(R.id.radio_btn_two);
        RadioButton radio_btn_three = sheetView.findViewById(R.id.radio_btn_three);
        TextView tv_cancel = sheetView.findViewById(R.id.tv_cancel);

        tv_header.setText(R.string.filter);
        noFilterRadio.setText(R.string.no_filter);
        radio_btn_one.setText(R.string.unpaid);
        radio_btn_two.setText(R.string.upcoming);
        radio_btn_three.setText(R.string.paid_caps);

        // This listener is the single place a filter fetch starts, whether the change comes from a
        // tap or from a setChecked call in code.
        radioGroup_filterType.setOnCheckedChangeListener((radioGroup, selectedId) -> onFilterSelected(radioGroup, selectedId));
        tv_cancel.setOnClickListener((v) -> onFilterCancelled(v));

        filterSheet.setContentView(sheetView);
    }

    @OnClick(R.id.ll_filter_type)
    public void onFilterClicked() {
        filterSheet.show();
    }

    /**
     * Each radio id maps to one FeeStatus value, with "no filter" sending null; an unmatched id
     * fetches nothing but still closes the sheet.
     */
    private void onFilterSelected(RadioGroup radioGroup, int id) {
        switch (id) {
            case R.id.radio_btn_zero:
                presenter.fetchTransactions(null, presenter.getStudentId());
                break;
            case R.id.radio_btn_one:
                presenter.fetchTransactions(AppConstants.FeeStatus.UNPAID.getValue(), presenter.getStudentId());
                break;
            case R.id.radio_btn_two:
                presenter.fetchTransactions(AppConstants.FeeStatus.UPCOMING.getValue(), presenter.getStudentId());
                break;
            case R.id.radio_btn_three:
                presenter.fetchTransactions(AppConstants.FeeStatus.PAID.getValue(), presenter.getStudentId());
                break;
        }
        // When the change comes from setChecked in code, the sheet is not showing and this dismiss
        // does nothing visible.
        filterSheet.dismiss();
    }

    private void onFilterCancelled(View v) {
        filterSheet.dismiss();
    }

    //// </editor-fold>

    //// <editor-fold defaultstate="collapsed" desc="Payment options bottom sheet setup & helper methods">

    public final void openPaymentOptions(FeeTransaction feeTransaction) {
        // A new sheet is built on each tap, and its click lambdas capture this sheet and
        // transaction.
        BottomSheetDialog optionsSheet = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_2options, null);
        TextView heading = view.findViewById(R.id.tv_heading);
        TextView tv_option_1 = view.findViewById(R.id.tv_option_1);
        TextView tv_option_2 = view.findViewById(R.id.tv_option_2);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);

        heading.setText(R.string.more_options);
        tv_option_1.setText(R.string.record_payment);
        tv_option_2.setText(R.string.send_reminder);

        tv_option_1.setOnClickListener((v) -> recordPayment(optionsSheet, feeTransaction, v));
        tv_option_2.setOnClickListener((v) -> sendPaymentReminder(optionsSheet, feeTransaction, v));
        tv_cancel.setOnClickListener((v) -> optionsSheet.dismiss());

        optionsSheet.setContentView(view);
        optionsSheet.show();
    }

    private void recordPayment(BottomSheetDialog optionsSheet, FeeTransaction feeTransaction, View v) {
        // The sheet closes first, so it is gone whether the action goes ahead or an error is
        // shown.
        optionsSheet.dismiss();

        // Payments can only be recorded against active installments; inactive ones show an error.
        if (feeTransaction.getIsActive() == AppConstants.YesNoFlag.YES.getValue()) {
            Intent intent = new Intent(this, RecordPaymentActivity.class);
            intent.putExtra("param_fee_transaction", feeTransaction);
            // Request code 4521 is matched in onActivityResult to reload after a successful
            // recording.
            startActivityForResult(intent, 4521);
        } else {
            showError(R.string.make_instalment_active);
        }
    }

    private void sendPaymentReminder(BottomSheetDialog optionsSheet, FeeTransaction feeTransaction, View v) {
        optionsSheet.dismiss();

        if (feeTransaction.getIsActive() == AppConstants.YesNoFlag.YES.getValue()) {
            // The reminder goes through the presenter; no reload follows, because the transactions
            // are not changed here.
            presenter.sendReminder(feeTransaction, presenter.getStudentId());
        } else {
            showError(R.string.make_instalment_active);
        }
    }

    public final void openReceiptOptions(FeeTransaction feeTransaction) {
        BottomSheetDialog optionsSheet = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_1options, null);
        TextView heading = view.findViewById(R.id.tv_heading);
        TextView tv_option_1 = view.findViewById(R.id.tv_option_1);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);

        heading.setText(R.string.more_options);
        tv_option_1.setText(R.string.download_receipt);
        tv_option_1.setOnClickListener((v) -> downloadReceipt(optionsSheet, feeTransaction, v));
        tv_cancel.setOnClickListener((v) -> optionsSheet.dismiss());

        optionsSheet.setContentView(view);
        optionsSheet.show();
    }

    private void downloadReceipt(BottomSheetDialog optionsSheet, FeeTransaction feeTransaction, View v) {
        optionsSheet.dismiss();

        // A null or empty receipt URL means there is nothing to download, so an error is shown
        // instead.
        if (!TextUtils.isEmpty(feeTransaction.getReceiptUrl())) {
            // check for permission to download
            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // download receipt
                Intent intent = new Intent(this, DownloadPaymentReceiptService.class);
                Bundle bundle = new Bundle();
                bundle.putString("param_download_url", feeTransaction.getReceiptUrl());
                // The URL is nested inside a bundle under "param_bundle", not put directly on the
                // intent.
                intent.putExtra("param_bundle", bundle);
                startService(intent);
                showToast(R.string.receipt_being_downloaded_check_notification);
            } else {
                // Request code 3 brings the answer back to onPermissionResult; the user has to
                // pick download again once permission is granted.
                askPermissions(3, presenter.buildPermissionRequest(Manifest.permission.WRITE_EXTERNAL_STORAGE));
            }
        } else {
            showError(R.string.receipt_not_available_currently);
        }
    }

    //// </editor-fold>

}
