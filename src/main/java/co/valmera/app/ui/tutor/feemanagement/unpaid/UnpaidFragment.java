/*
 * Shows the unpaid fee transactions for a tutor, or the payable instalments for a student or
 * parent, with an outstanding total, a debounced search, a filter sheet for date range and
 * batches, and a details sheet per transaction. Every reload goes through loadFees, which asks the
 * injected presenter for both the summary and a page of transactions using the applied filter
 * state held in startDate, endDate and selectedBatchIds. The FeeView callbacks such as
 * onSummaryLoaded, onTransactionsLoaded and onBatchesLoaded write those results into the views.
 * Search, scrolling, Apply, the custom date pickers and refreshList all change that shared state
 * and then call loadFees. The host must implement OnFragmentInteractionListener, and
 * setupFilterDialog must run before anything reads allDatesRadio.
 */
package co.valmera.app.ui.tutor.feemanagement.unpaid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import androidx.core.view.ViewCompat;

import co.valmera.app.R;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.payments.feerecord.FeeRecord;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.data.model.payments.transactions.UnpaidSummaryModel;
import co.valmera.app.ui.student.payfee.PayFeeActivity;
import co.valmera.app.ui.tutor.feemanagement.PaymentsActivity;
import co.valmera.app.ui.tutor.feemanagement.UnpaidUpcomingAdapter;
import co.valmera.app.ui.tutor.feemanagement.feerecord.installments.PaymentsInstallmentsActivity;
import co.valmera.app.ui.tutor.feemanagement.recordpayment.RecordPaymentActivity;

import co.valmera.app.data.analytics.AnalyticsTracker;
import co.valmera.app.data.analytics.UpcomingEventTracker;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.common.utils.pickers.DatePickerFragment;
import co.valmera.app.ui.tutor.feemanagement.BatchFilterAdapter;
import co.valmera.app.ui.tutor.feemanagement.FeePresenter;
import co.valmera.app.ui.tutor.feemanagement.FeeView;
import co.valmera.app.utils.AppConstants;
import app.main.core.utils.DateFormatUtils;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.FeeUtils;
import co.valmera.app.utils.ShareHelper;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

/**
 * Implements FeeView so it can receive the callbacks that fill the views. It also implements the
 * adapter's ActionListener and passes itself to UnpaidUpcomingAdapter in initViews.
 */
public class UnpaidFragment extends BaseFragment implements FeeView, UnpaidUpcomingAdapter.ActionListener {

    @BindView(R.id.tv_total_amount)
    public TextView tv_total_amount;
    @BindView(R.id.recycler_unpaid)
    public RecyclerView recyclerUnpaid;
    @Inject
    public FeePresenter<FeeView> presenter;
    @BindView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout swipe_refresh_layout;
    @BindView(R.id.tv_no_transactions)
    public TextView tv_no_transactions;
    @BindView(R.id.tv_search)
    public TextView tv_search;
    @BindView(R.id.search_view)
    public SearchView search_view;
    @BindView(R.id.tv_filter)
    public TextView tv_filter;
    @BindView(R.id.nestedScrollView)
    public NestedScrollView nestedScrollView;
    @BindView(R.id.tv_total_label)
    public TextView tv_total_label;
    @BindView(R.id.layout_search)
    public LinearLayout layout_search;
    @BindView(R.id.ll_header)
    public View llHeader;
    @BindView(R.id.searchLayout)
    public View searchLayout;
    /**
     * These are the details sheet's views. They stay null until setupDetailsDialog runs, and they
     * are rebound for each transaction by bindUnpaid or bindUpcoming.
     */
    public TextView tvDetailName, tvInstallment, tvDate, tvAmount, tvDueDate, tvNotes, tvRecordPayment, tvSendReminder, tvPayFees;
    public View llEdit;
    /**
     * Read once from the arguments in initViews. It chooses bindUpcoming over bindUnpaid and is
     * passed to the adapter, so only one of the two binders ever runs in a given fragment.
     */
    public boolean isStudentParent;
    /**
     * Set in onAttach and set back to null in onDestroy. Calls made after onDestroy would find it
     * null.
     */
    public OnFragmentInteractionListener listener;
    public UnpaidUpcomingAdapter adapter;
    public BatchFilterAdapter batchAdapter;
    public BottomSheetDialog filterDialog;
    public BottomSheetDialog detailsDialog;
    /**
     * The applied batch filter, sent with every summary and transaction fetch. It is separate from
     * the pending selection inside batchAdapter and is copied from it only by Apply or by choosing
     * a custom date. refreshList clears it.
     */
    public HashSet<Integer> selectedBatchIds = new HashSet<>();
    /**
     * Mirrors whether every batch is selected. The Select All / Deselect All label is chosen from
     * it.
     */
    public boolean allBatchesSelected = false;
    /**
     * Id of the applied date radio button. The filter sheet re-checks it each time the sheet is
     * shown.
     */
    public int checkedRadioId;
    public RadioButton allDatesRadio;
    public Calendar startCalendar;
    public Calendar endCalendar;
    /**
     * The applied range as yyyy-MM-dd strings, where null means no date bound. onDateOptionChecked
     * writes them as soon as an option is checked, before Apply is pressed.
     */
    public String startDate = null;
    public String endDate = null;
    /**
     * dateFormat builds the yyyy-MM-dd request values. apiDateFormat parses server timestamps and
     * is pinned to GMT because the pattern ends in a literal 'Z'.
     */
    public SimpleDateFormat dateFormat;
    public SimpleDateFormat apiDateFormat;
    public LinearLayout llPayFeesWithEzCred;
    /**
     * Debounce timer for search. A java.util.Timer cannot schedule again once cancelled, so each
     * keystroke replaces it with a new one.
     */
    public Timer searchTimer;
    /**
     * A no-argument Handler posts to the looper of the thread that created the fragment.
     * TimerTask.run posts through it so the search work runs on that thread instead of the Timer's
     * background thread.
     */
    public final Handler handler = new Handler();
    public RecyclerView rvBatches;
    public TextView tvViewMoreLess;

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of UnpaidFragment.
     */
    public static UnpaidFragment newInstance(boolean isStudentParent) {
        Bundle args = new Bundle();
        // initViews reads this same key back, so a fragment must be created through newInstance
        // for getArguments() to be non-null.
        args.putBoolean("param_is_student_parent", isStudentParent);
        UnpaidFragment fragment = new UnpaidFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The contract the host activity must fulfil. The host provides loading state, handles payment
     * requests for a transaction id, and is told when initViews has finished.
     */
    public interface OnFragmentInteractionListener {
        void setLoading(boolean loading);

        void requestPayment(int transactionId);

        void onFragmentReady();
    }

    @Override
    public void onAttach(Context context) {
            super.onAttach(context);
        // Throws when the host does not implement the interface, so listener is always non-null
        // from attach until onDestroy.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_unpaid_upcoming, container, false);

        bindViews(view);
        return view;
    }

    /**
     * Order matters here. Views are bound first, the presenter is injected before it is attached
     * to this view, and only then is setupUi called with the root view.
     */
    public final void bindViews(View view) {
        setUnbinder(ButterKnife.bind(this, view));
        getFragmentComponent().inject(this);
        presenter.attachView(this);
        setupUi((ViewGroup) view);
    }

    @Override
    public void initViews(View view) {
        // Requires the arguments set by newInstance.
        isStudentParent = getArguments().getBoolean("param_is_student_parent");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();

        apiDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        apiDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        setupSearch();
        tv_total_label.setText(R.string.outstanding_paymment);
        // The adapter starts with an empty list, and loaded pages are appended in
        // onTransactionsLoaded.
        adapter = new UnpaidUpcomingAdapter(getContext(), new ArrayList<>(), this, true, isStudentParent, presenter);
        recyclerUnpaid.setAdapter(adapter);
        recyclerUnpaid.setLayoutManager(new LinearLayoutManager(getContext()));

        // Paging is detected on the outer NestedScrollView. Nested scrolling is turned off on the
        // RecyclerView, so the page scrolls as a whole.
        nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(this::loadMoreIfAtBottom);
        ViewCompat.setNestedScrollingEnabled(recyclerUnpaid, false);

        batchAdapter = new BatchFilterAdapter();
        // setupFilterDialog assigns allDatesRadio, so it must run before the next statement reads
        // its id.
        setupFilterDialog();

        checkedRadioId = allDatesRadio.getId();
        // The first load has no date bounds and no pagination reset, and it uses the still empty
        // batch set.
        loadFees(null, null, false);

        setupDetailsDialog();
        swipe_refresh_layout.setOnRefreshListener(this::onRefresh);
        listener.onFragmentReady();
        searchTimer = new Timer();
        tv_filter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter_color_primary_14dp, 0);
        // onBatchesLoaded fills the filter sheet's batch list.
        presenter.fetchBatches(presenter.getUserId());
    }

    /**
     * When resetPagination is true, the paging state and the list are cleared first so results
     * start again from page one. When it is false, the next page is appended. Summary and
     * transactions are always fetched with the same filter.
     */
    public final void loadFees(String startDate, String endDate, boolean resetPagination) {
        if (resetPagination) {
            presenter.resetPagination();
            adapter.clearTransactions();
        }
        presenter.fetchSummary(startDate, endDate, presenter.getUserId(), selectedBatchIds);
        presenter.fetchTransactions(startDate, endDate, presenter.getUserId(), selectedBatchIds);
    }

    private void loadMoreIfAtBottom() {
        // The difference is zero only when the scroll view is exactly at the bottom. For example,
        // with a bottom of 2400, a height of 800 and a scrollY of 1600, the result is 2400 - (800
        // + 1600) = 0.
        if (nestedScrollView.findViewById(R.id.rv_unpaid_upcoming).getBottom() - (nestedScrollView.getHeight() + nestedScrollView.getScrollY()) == 0) {
            // Scroll events fire repeatedly. This guard stops a second page request while one is
            // loading or after the last page.
            if (!presenter.isLoading() && presenter.hasMoreData()) {
                loadFees(startDate, endDate, false);
            }
        }
    }

    public final void setupSearch() {
        search_view.findViewById(R.id.search_plate).setBackgroundColor(getResources().getColor(R.color.white));
        // The hint text depends on presenter.canSearchByName().
        if (presenter.canSearchByName())
            tv_search.setText(R.string.search_by_course_or_name);
        else
            tv_search.setText(R.string.search_by_course);
        search_view.setOnSearchClickListener(this::onSearchOpened);
        search_view.setOnCloseListener(this::onSearchClosed);

        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // An empty query cancels any pending debounced search and drops runnables already
                // posted. It reloads without a query only when the search view has a nonzero
                // width.
                if (TextUtils.isEmpty(query)) {
                    searchTimer.cancel();
                    handler.removeCallbacksAndMessages(null);
                    if (search_view.getWidth() > 0) {
                        presenter.setSearchQuery(null);
                        loadFees(startDate, endDate, true);
                        listener.setLoading(false);
                        refreshAdapter();
                    }
                } else {
                    // Each keystroke restarts a 500 ms countdown. For example, typing "abc"
                    // quickly runs a single search for "abc" 500 ms after the last letter.
                    searchTimer.cancel();
                    searchTimer = new Timer();
                    searchTimer.schedule(new TimerTask() {

                        private void applySearch(String query) {
                            presenter.setSearchQuery(query);
                            loadFees(startDate, endDate, true);
                            listener.setLoading(false);
                            refreshAdapter();
                        }

                        @Override
                        public void run() {
                            // run executes on the Timer's thread, so the search is posted to
                            // handler before it touches the presenter and the views.
                            handler.post(() -> applySearch(query));
                        }
                    }, 500L);
                }
                // Returning true tells SearchView that the change was handled here.
                return true;
            }
        });
    }

    private void onRefresh() {
        // Hides the swipe spinner at once. refreshList(true) then drops every filter and reloads
        // from the first page.
        swipe_refresh_layout.setRefreshing(false);
        refreshList(true);
    }

    private boolean onSearchClosed() {
        tv_search.setVisibility(View.VISIBLE);
        // Returning false lets SearchView carry out its default collapse.
        return false;
    }

    private void onSearchOpened(View view) {
        tv_search.setVisibility(View.GONE);
    }

    @OnClick(R.id.layout_search)
    public void onSearchClicked() {
        // Expands only a collapsed search view and hides the hint label that sits over it.
        if (search_view.isIconified()) {
            tv_search.setVisibility(View.GONE);
            search_view.setIconified(false);
        }
    }

    public final void setupDetailsDialog() {
        detailsDialog = new BottomSheetDialog(getContext());
        // Inflated once with no parent, and the found views are reused for every transaction
        // shown.
        View view = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_unpaid_upcoming_details, null);
        tvDetailName = view.findViewById(co.valmera.kconcept.R.id.tv_name);
        llEdit = view.findViewById(co.valmera.kconcept.R.id.ll_edit);
        tvInstallment = view.findViewById(R.id.tv_installment);
        tvDate = view.findViewById(co.valmera.kconcept.R.id.tv_date);
        tvAmount = view.findViewById(R.id.tv_amount);
        tvDueDate = view.findViewById(R.id.tv_due_date);
        tvNotes = view.findViewById(R.id.tv_notes);
        tvRecordPayment = view.findViewById(R.id.tv_record_payment);
        tvSendReminder = view.findViewById(R.id.tv_send_reminder);
        tvPayFees = view.findViewById(R.id.tv_pay_fees);
        llPayFeesWithEzCred = view.findViewById(R.id.ll_pay_fees_with_ez_cred);
        detailsDialog.setContentView(view);
    }

    public final void setupFilterDialog() {
        filterDialog = new BottomSheetDialog(getContext());
        View view = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_payment_filters, null);
        TextView tvHeading = view.findViewById(R.id.tv_heading);
        TextView tvBatchesCount = view.findViewById(R.id.tv_batches_count);
        TextView btnApplyFilter = view.findViewById(R.id.btn_apply_payment_filter);
        TextView tvSelectAll = view.findViewById(R.id.tv_select_all);
        TextView tvClearAll = view.findViewById(R.id.tv_clear_all);
        RadioGroup radioGroup = view.findViewById(co.valmera.kconcept.R.id.radio_group);
        ImageView ivClose = view.findViewById(co.valmera.kconcept.R.id.iv_close);
        LinearLayout llBatchesFilter = view.findViewById(R.id.ll_batches_filter);
        // The batch filter is hidden for students and parents.
        if (presenter.isStudent() || presenter.isParent()) {
            llBatchesFilter.setVisibility(View.GONE);
        } else {
            llBatchesFilter.setVisibility(View.VISIBLE);
        }

        // Select All / Deselect All toggle
        tvSelectAll.setOnClickListener(v -> toggleSelectAll(tvSelectAll, v));

        // Clear filters
        tvClearAll.setOnClickListener(v -> clearFilters(radioGroup, v));

        // Setup batch adapter and selection listener
        batchAdapter.setSelectionListener(new BatchFilterAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(boolean isAllSelected) {
                // The adapter reports selection changes so the flag and the Select All label stay
                // in step with manual ticks.
                allBatchesSelected = isAllSelected;
                if (isAllSelected) {
                    tvSelectAll.setText(R.string.deselect_all_caps);
                } else {
                    tvSelectAll.setText(R.string.select_all_caps);
                }
            }

            @Override
            public void onCountChanged(int count) {
                tvBatchesCount.setText(FeeUtils.getBatchesCountText(requireContext(), count));
            }
        });

        // Setup RecyclerView for batches
        rvBatches = view.findViewById(co.valmera.kconcept.R.id.rv_batches);
        rvBatches.setNestedScrollingEnabled(false);
        rvBatches.setAdapter(batchAdapter);

        // Setup View More/Less
        tvViewMoreLess = view.findViewById(R.id.tv_view_more_less);
        tvViewMoreLess.setOnClickListener(this::toggleViewMore);

        // Date range radio buttons
        allDatesRadio = view.findViewById(R.id.radio_btn_zero);
        RadioButton last7DaysRadio = view.findViewById(R.id.radio_btn_one);
        RadioButton last14DaysRadio = view.findViewById(R.id.radio_btn_two);
        RadioButton customDateRadio = view.findViewById(R.id.radio_btn_three);

        tvHeading.setText(R.string.filter);
        allDatesRadio.setText(R.string.all);
        last7DaysRadio.setText(R.string.last_7_days);
        last14DaysRadio.setText(R.string.last_14_days);
        customDateRadio.setText(R.string.custom_date);

        // Checked presets write startDate and endDate straight away. The custom option is also
        // handled by a click listener that opens the pickers.
        radioGroup.setOnCheckedChangeListener(this::onDateOptionChecked);
        customDateRadio.setOnClickListener(this::onCustomDateClicked);

        // Each time the sheet opens, it is reset to the applied filter, and unapplied edits from
        // the last opening are discarded.
        filterDialog.setOnShowListener(dialog -> onFilterDialogShown(tvSelectAll, radioGroup, tvBatchesCount, dialog));
        ivClose.setOnClickListener(this::closeFilter);
        btnApplyFilter.setOnClickListener(v -> applyFilter(radioGroup, v));

        filterDialog.setContentView(view);
    }

    /**
     * The flag and label change immediately, while the adapter change is posted to run after this
     * click handler returns.
     */
    private void toggleSelectAll(TextView tvSelectAll, View view) {
        if (allBatchesSelected) {
            // Deselect all
            new Handler().post(this::deselectAllBatches);
            tvSelectAll.setText(R.string.select_all_caps);
            allBatchesSelected = false;
        } else {
            new Handler().post(this::selectAllBatches);
            tvSelectAll.setText(R.string.deselect_all_caps);
            allBatchesSelected = true;
        }
    }

    private void selectAllBatches() {
        batchAdapter.selectAll();
    }

    private void deselectAllBatches() {
        batchAdapter.deselectAll();
    }

    private void toggleViewMore(View view) {
        // The displayed text decides the direction, and the label and the adapter's expanded state
        // are flipped together.
        if (tvViewMoreLess.getText().toString().equals(getString(R.string.view_more))) {
            tvViewMoreLess.setText(R.string.view_less);
        } else {
            tvViewMoreLess.setText(R.string.view_more);
        }
        batchAdapter.toggleExpanded();
    }

    /**
     * The preset ranges end today. For the 7-day option, if today is day 20 of a month, startDate
     * is day 13 of that month. The All option clears both bounds.
     */
    private void onDateOptionChecked(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.radio_btn_zero:
                startDate = null;
                endDate = null;
                break;
            case R.id.radio_btn_one:
                startCalendar.setTimeInMillis(System.currentTimeMillis());
                startCalendar.add(Calendar.DAY_OF_YEAR, -7);
                endCalendar.setTimeInMillis(System.currentTimeMillis());
                startDate = dateFormat.format(startCalendar.getTime());
                endDate = dateFormat.format(endCalendar.getTime());
                break;
            case R.id.radio_btn_two:
                startCalendar.setTimeInMillis(System.currentTimeMillis());
                startCalendar.add(Calendar.DAY_OF_YEAR, -14);
                endCalendar.setTimeInMillis(System.currentTimeMillis());
                startDate = dateFormat.format(startCalendar.getTime());
                endDate = dateFormat.format(endCalendar.getTime());
                break;
            // The custom option only closes the sheet here. The date pickers are opened by
            // onCustomDateClicked.
            case R.id.radio_btn_three:
                filterDialog.dismiss();
                break;
        }
    }

    private void onCustomDateClicked(View view) {
        // Replaces the applied set with the sheet's current selection, because the custom range is
        // applied from the picker without going through Apply.
        selectedBatchIds.clear();
        selectedBatchIds.addAll(batchAdapter.getSelectedIds());
        // The radio id is passed along so applyDateRange can store it as checkedRadioId once both
        // dates are picked.
        showStartDatePicker(view.getId());
        filterDialog.dismiss();
    }

    private void onFilterDialogShown(TextView tvSelectAll, RadioGroup radioGroup, TextView tvBatchesCount, DialogInterface dialog) {
        // Update Select All button text
        if (allBatchesSelected) {
            tvSelectAll.setText(R.string.deselect_all_caps);
        } else {
            tvSelectAll.setText(R.string.select_all_caps);
        }

        // Restore the applied batch selection
        batchAdapter.clearSelection();
        batchAdapter.setSelectedIds(selectedBatchIds);

        // Reset View More/Less
        if (batchAdapter.isExpanded()) {
            batchAdapter.toggleExpanded();
        }

        // Reset radio selection
        try {
            // Checking a button fires onDateOptionChecked, so for the 7-day and 14-day options
            // startDate and endDate are recomputed from the current day.
            radioGroup.check(checkedRadioId);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

        // Update button text
        tvViewMoreLess.setText(R.string.view_more);

        // Update batches count
        tvBatchesCount.setText(FeeUtils.getBatchesCountText(requireContext(), selectedBatchIds.size()));
    }

    /**
     * Only the sheet's state is reset here. Nothing reloads until Apply is pressed.
     */
    private void clearFilters(RadioGroup radioGroup, View view) {
        // Clear batch selection
        batchAdapter.clearSelection();

        // Reset date selection to "All"
        try {
            radioGroup.check(allDatesRadio.getId());
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    private void closeFilter(View view) {
        filterDialog.dismiss();
    }

    private void applyFilter(RadioGroup radioGroup, View view) {
        // Commits the sheet's radio choice and batch selection as the applied filter. It then
        // reloads from the first page using the startDate and endDate already written by the radio
        // listener.
        checkedRadioId = radioGroup.getCheckedRadioButtonId();
        selectedBatchIds.clear();
        selectedBatchIds.addAll(batchAdapter.getSelectedIds());

        loadFees(startDate, endDate, true);
        filterDialog.dismiss();
    }

    public void dismissDetails() {
        if (detailsDialog != null) {
            detailsDialog.dismiss();
        }
    }

    @Override
    public void showDetails(FeeTransaction feeTransaction) {
        if (detailsDialog != null) {
            HashMap<String, Object> ga = new HashMap<>();
            ga.put("transactionId", feeTransaction.getId());
            ga.put("transactionName", feeTransaction.getTransactionName());
            ga.put("tabName", "UNPAID");
            AnalyticsTracker.AnalyticsLoggerV2.logTransactionClicked(requireContext(), ga);
            try {
                if (!isStudentParent) {
                    bindUnpaid(feeTransaction);
                } else {
                    bindUpcoming(feeTransaction);
                }
            } catch (ParseException e) {
                e.printStackTrace();
                return;
            }
            detailsDialog.show();
        }
    }

    @SuppressLint("StringFormatMatches")
    public final void bindUnpaid(FeeTransaction feeTransaction) throws ParseException {
        tvDetailName.setText(feeTransaction.getStudent().getName());
        tvInstallment.setText(getString(R.string.installment_name_number, feeTransaction.getTransactionName(), feeTransaction.getInstalmentNumber()));
        // apiDateFormat.parse throws ParseException on a bad due date, which stops showDetails
        // before the sheet opens. The text is relative with day granularity.
        tvDate.setText(DateUtils.getRelativeTimeSpanString(apiDateFormat.parse(feeTransaction.getDueDate()).getTime(), System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS));
        // The tax is applied using the presenter's default tax value. bindUpcoming uses the
        // transaction's own tax value instead.
        double cost = FeeUtils.getAmountWithTax(feeTransaction.getDiscountedAmount(), feeTransaction.getTaxType(), presenter.getDefaultTaxValue());
        tvAmount.setText(ShareHelper.Companion.getInstance().formatAmount(String.valueOf(cost)));
        tvDueDate.setText(DateFormatUtils.Companion.convertDate(feeTransaction.getDueDate(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd/MM/yyyy"));
        if (!TextUtils.isEmpty(feeTransaction.getRemarks())) {
            tvNotes.setVisibility(View.VISIBLE);
            tvNotes.setText(String.format(Locale.getDefault(), "%s%s", getString(R.string.notes_with_colon), feeTransaction.getRemarks()));
        } else {
            tvNotes.setVisibility(View.GONE);
        }
        llEdit.setOnClickListener(view -> onEditClicked(feeTransaction, view));
        tvRecordPayment.setOnClickListener(view -> onRecordPaymentClicked(feeTransaction, view));
        tvSendReminder.setOnClickListener(view -> sendReminder(feeTransaction, view));

        // The pay button is hidden for tutors. Edit, record and reminder stay visible because
        // bindUpcoming never runs in the same fragment.
        tvPayFees.setVisibility(View.GONE);
    }

    private void sendReminder(FeeTransaction feeTransaction, View view) {
        HashMap<String, Object> ga = new HashMap<>();
        ga.put("transactionId", feeTransaction.getId());
        ga.put("transactionName", feeTransaction.getTransactionName());
        ga.put("tabName", "UNPAID");
        AnalyticsTracker.AnalyticsLoggerV2.logSendReminderClicked(requireContext(), ga);
        // Reminders are only sent for instalments whose active flag equals YesNoFlag.YES. The
        // sheet closes in either case.
        if (feeTransaction.getIsActive() == AppConstants.YesNoFlag.YES.getValue())
            presenter.sendReminder(feeTransaction.getUserFeeId(), feeTransaction.getId(), presenter.getUserId());
        else
            showToast(R.string.make_instalment_active);
        detailsDialog.dismiss();
    }

    private void onRecordPaymentClicked(FeeTransaction feeTransaction, View view) {
        HashMap<String, Object> ga = new HashMap<>();
        ga.put("transactionId", feeTransaction.getId());
        ga.put("transactionName", feeTransaction.getTransactionName());
        ga.put("tabName", "UNPAID");
        AnalyticsTracker.AnalyticsLoggerV2.logRecordPaymentClicked(requireContext(), ga);
        if (feeTransaction.getIsActive() == AppConstants.YesNoFlag.YES.getValue()) {
            Intent recordPayment = new Intent(getActivity(), RecordPaymentActivity.class);
            recordPayment.putExtra("param_fee_transaction", feeTransaction);
            // onActivityResult matches request code 4521 and refreshes on RESULT_OK.
            startActivityForResult(recordPayment, 4521);
        } else {
            showToast(R.string.make_instalment_active);
        }
        detailsDialog.dismiss();
    }

    private void onEditClicked(FeeTransaction feeTransaction, View view) {
        HashMap<String, Object> ga = new HashMap<>();
        ga.put("transactionId", feeTransaction.getId());
        ga.put("transactionName", feeTransaction.getTransactionName());
        ga.put("tabName", "UNPAID");
        AnalyticsTracker.AnalyticsLoggerV2.logEditClicked(requireContext(), ga);
        // Only the id, taken from userFeeId, is set on the FeeRecord given to the instalments
        // screen. The result returns under request code 13222.
        FeeRecord feeRecord = new FeeRecord();
        feeRecord.setId(feeTransaction.getUserFeeId());
        Intent editIntent = new Intent(getActivity(), PaymentsInstallmentsActivity.class);
        editIntent.putExtra("param_fee_record", feeRecord);
        startActivityForResult(editIntent, 13222);
        detailsDialog.dismiss();
    }

    /**
     * Student and parent view. It shows the transaction name as the title and replaces the tutor
     * actions with a pay button.
     */
    public final void bindUpcoming(FeeTransaction feeTransaction) {
        tvDetailName.setText(feeTransaction.getTransactionName());
        tvInstallment.setText(String.format(Locale.getDefault(), getString(R.string.installment_number), feeTransaction.getInstalmentNumber()));

        tvDate.setVisibility(View.GONE);

        double cost = FeeUtils.getAmountWithTax(feeTransaction.getDiscountedAmount(), feeTransaction.getTaxType(), feeTransaction.getTaxValue());
        tvAmount.setText(ShareHelper.Companion.getInstance().formatAmount(String.valueOf(cost)));

        tvDueDate.setText(DateFormatUtils.Companion.convertDate(feeTransaction.getDueDate(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd/MM/yyyy"));
        if (!TextUtils.isEmpty(feeTransaction.getRemarks())) {
            tvNotes.setVisibility(View.VISIBLE);
            tvNotes.setText(String.format(Locale.getDefault(), "%s%s", getString(R.string.notes_with_colon), feeTransaction.getRemarks()));
        } else {
            tvNotes.setVisibility(View.GONE);
        }

        llEdit.setVisibility(View.GONE);
        tvRecordPayment.setVisibility(View.GONE);
        tvSendReminder.setVisibility(View.GONE);
        tvPayFees.setVisibility(View.VISIBLE);
        tvPayFees.setText(R.string.pay_fees);

        // When ezEMIActive is YES, the main button becomes "pay full fees" and the extra pay
        // option is shown. Otherwise that option is hidden.
        if (feeTransaction.getEzEMIActive() == AppConstants.YesNoFlag.YES.getValue()) {
            tvPayFees.setText(R.string.pay_full_fees);
            llPayFeesWithEzCred.setVisibility(View.VISIBLE);
            llPayFeesWithEzCred.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    detailsDialog.dismiss();
                    if (feeTransaction.getIsActive() == AppConstants.YesNoFlag.YES.getValue()) {
                        try {
                            HashMap<String, String> gaQueryMap = new HashMap<>();
                            gaQueryMap.put("recordName", feeTransaction.getTransactionName());
                            gaQueryMap.put("id", String.valueOf(feeTransaction.getId()));
                            gaQueryMap.put("amount", String.valueOf(feeTransaction.getDiscountedAmount()));
                            gaQueryMap.put("dueDate", String.valueOf(feeTransaction.getDueDate()));
                            UpcomingEventTracker.Tracker.logPayWithEzCredClicked(requireContext(), gaQueryMap);
                        } catch (Exception e) {
                            ErrorLogger.logException(e);
                        }

                        // An analytics failure is logged and does not block the payment request
                        // sent to the host.
                        listener.requestPayment(feeTransaction.getId());

                    } else {
                        showToast(R.string.you_can_pay_fees_active_instalments_only);
                    }
                }
            });
        } else {
            llPayFeesWithEzCred.setVisibility(View.GONE);
        }
        tvPayFees.setOnClickListener(view -> onPayClicked(feeTransaction, view));
    }

    private void onPayClicked(FeeTransaction feeTransaction, View view) {
        if (feeTransaction.getIsActive() == AppConstants.YesNoFlag.YES.getValue()) {
            try {
                HashMap<String, String> gaQueryMap = new HashMap<>();
                gaQueryMap.put("recordName", feeTransaction.getTransactionName());
                gaQueryMap.put("id", String.valueOf(feeTransaction.getId()));
                gaQueryMap.put("amount", String.valueOf(feeTransaction.getDiscountedAmount()));
                gaQueryMap.put("dueDate", String.valueOf(feeTransaction.getDueDate()));
                gaQueryMap.put("ezEMIActive", String.valueOf(feeTransaction.getEzEMIActive()));
                UpcomingEventTracker.Tracker.logPayFeeClicked(requireContext(), gaQueryMap);
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
            // Opens the pay screen with a one-element list. Request code 776 leads
            // onActivityResult to refresh through PaymentsActivity.
            Intent payIntent = new Intent(getActivity(), PayFeeActivity.class);
            ArrayList<FeeTransaction> feeTransactions = new ArrayList<>();
            feeTransactions.add(feeTransaction);
            payIntent.putParcelableArrayListExtra("PARAM_TRANSACTIONS", feeTransactions);
            startActivityForResult(payIntent, 776);
        } else {
            showToast(R.string.you_can_pay_fees_active_instalments_only);
        }
        detailsDialog.dismiss();
    }

    @Override
    public void showRefreshing() {
        // These guards avoid resetting the spinner to the state it already has.
        if (!swipe_refresh_layout.isRefreshing())
            swipe_refresh_layout.setRefreshing(true);
    }

    @Override
    public void stopRefreshing() {
        if (swipe_refresh_layout.isRefreshing())
            swipe_refresh_layout.setRefreshing(false);
    }

    /**
     * Drops every applied filter, meaning no batches and the All date option, and rebuilds the
     * list. The summary is fetched again only when refreshSummary is true.
     */
    public void refreshList(boolean refreshSummary) {
        selectedBatchIds.clear();
        checkedRadioId = allDatesRadio.getId();
        if (refreshSummary) {
            presenter.fetchSummary(null, null, presenter.getUserId(), selectedBatchIds);
        }
        // When All is already checked, the stored dates are cleared; otherwise checking All clears
        // them through the group's listener. Either way the list is rebuilt with pagination reset.
        if (allDatesRadio.isChecked()) {
            startDate = null;
            endDate = null;
            loadFees(null, null, true);
        } else {
            allDatesRadio.setOnCheckedChangeListener(null);
            allDatesRadio.setChecked(true);
            loadFees(null, null, true);
        }
        // Clears the host's loading state, then resets the adapter selection and redraws the list.
        listener.setLoading(false);
        refreshAdapter();
    }

    public void refreshAdapter() {
        // Clears any item selection before a full redraw, so the rebuilt list shows no stale
        // selection.
        adapter.resetSelection();
        adapter.notifyDataSetChanged();
    }

    public ArrayList<FeeTransaction> getTransactions() {
        return adapter.getTransactions();
    }

    @Override
    public void onTransactionsLoaded(ArrayList<FeeTransaction> transactions) {
        // Appends the page, then decides the empty state from the adapter's total count, so an
        // empty later page does not hide earlier rows.
        adapter.addTransactions(transactions);
        if (adapter.getItemCount() < 1) {
            tv_no_transactions.setVisibility(View.VISIBLE);
            llHeader.setVisibility(View.GONE);
        } else {
            tv_no_transactions.setVisibility(View.GONE);
            llHeader.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBatchesLoaded(List<BatchList> batches) {
        batchAdapter.setBatches(batches);
        // The toggle appears only for more than five batches. Six batches show it and five hide
        // it.
        tvViewMoreLess.setVisibility(batches.size() > 5 ? View.VISIBLE : View.GONE);
        tvViewMoreLess.setText(R.string.view_more);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These request codes match the ones passed to startActivityForResult. Edit and record
        // payment refresh this list, and pay triggers a refresh on the host.
        if (requestCode == 13222) {
            if (resultCode == Activity.RESULT_OK) {
                refreshList(true);
            }
        } else if (requestCode == 4521) {
            if (resultCode == Activity.RESULT_OK) {
                refreshList(true);
            }
        } else if (requestCode == 776) {
            if (resultCode == Activity.RESULT_OK)
                ((PaymentsActivity) getActivity()).refreshAfterPayment();
        }
    }

    /**
     * The first of two chained pickers. Both default to today and allow any day from epoch 0 up to
     * now, and choosing a start date opens the end picker.
     */
    public final void showStartDatePicker(int checkId) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setTitle(getString(R.string.start_date));
        Calendar calendar = Calendar.getInstance();
        fragment.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        fragment.setMinDate(0L);
        fragment.setMaxDate(System.currentTimeMillis());
        fragment.setOnDateSetListener((year, monthOfYear, dayOfMonth) -> onStartDatePicked(checkId, year, monthOfYear, dayOfMonth));
        fragment.show(getFragmentManager(), DatePickerFragment.TAG);
    }

    private void onStartDatePicked(int checkId, int year, int monthOfYear, int dayOfMonth) {
        // Only year, month and day are set. The rest of the calendar keeps its earlier value,
        // which the yyyy-MM-dd format ignores.
        startCalendar.set(Calendar.YEAR, year);
        startCalendar.set(Calendar.MONTH, monthOfYear);
        startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        showEndDatePicker(checkId);
    }

    public final void showEndDatePicker(int checkId) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setTitle(getString(R.string.end_date));
        Calendar calendar = Calendar.getInstance();
        fragment.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        fragment.setMinDate(0L);
        fragment.setMaxDate(System.currentTimeMillis());
        fragment.setOnDateSetListener((year, monthOfYear, dayOfMonth) -> applyDateRange(checkId, year, monthOfYear, dayOfMonth));
        fragment.show(getFragmentManager(), DatePickerFragment.TAG);
    }

    /**
     * Runs after the end date is picked. It formats both calendars, records the custom radio as
     * applied, and reloads from the first page with the range and the batch set copied in
     * onCustomDateClicked.
     */
    private void applyDateRange(int checkId, int year, int monthOfYear, int dayOfMonth) {
        endCalendar.set(Calendar.YEAR, year);
        endCalendar.set(Calendar.MONTH, monthOfYear);
        endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        startDate = dateFormat.format(startCalendar.getTime());
        endDate = dateFormat.format(endCalendar.getTime());
        checkedRadioId = checkId;
        loadFees(startDate, endDate, true);
    }

    @Override
    public void resetFilter() {
        // Refetches the summary with no dates but keeps the current batch set. Checking All clears
        // the dates through the group listener, and the refresh is flagged for the base class.
        presenter.fetchSummary(null, null, presenter.getUserId(), selectedBatchIds);
        allDatesRadio.setChecked(true);
        setNeedsRefresh(true);
    }

    @Override
    public void setLoading(boolean status) {
        listener.setLoading(status);
    }

    @Override
    public void onDestroy() {
        if (presenter != null)
            presenter.detachView();
        listener = null;
        if (searchTimer != null)
            searchTimer.cancel();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @OnClick(R.id.tv_filter)
    public void onFilterClicked() {
        // Analytic
        HashMap<String, Object> data = new HashMap<>();
        data.put("tabName", "UNPAID");
        AnalyticsTracker.AnalyticsLoggerV2.logFilterClicked(requireContext(), data);

        // The filter sheet exists only after initViews has run.
        if (filterDialog != null) {
            filterDialog.show();
        }
    }

    @Override
    public void onSummaryLoaded(UnpaidSummaryModel unpaidSummary) {
        // The outstanding total is shown with zero decimal places.
        tv_total_amount.setText(ShareHelper.Companion.getInstance().formatAmountWithDecimals(String.valueOf(unpaidSummary.getUnpaidSummary().getAmount()), 0));
    }
}
