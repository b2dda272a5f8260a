/*
 * Shows a student's test history for one batch as a test count, a batch picker, a performance line
 * chart and a list, filled through callbacks from the injected presenter. onCreateView binds the
 * views, injects and attaches the presenter, and setupViews builds the list adapter and the sort
 * popup. onDashboardLoaded fills the batch list and selects a batch, which asks the presenter for
 * that batch's tests. onTestsLoaded splits the tests into offline and online lists, and the sort
 * label's current text decides which list feeds the chart and the adapter. Choosing another batch
 * through SelectSingleItemActivity comes back through onActivityResult and fetches that batch's
 * tests.
 */
package co.valmera.app.ui.student.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import androidx.core.view.ViewCompat;

import co.valmera.app.R;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.student.dashboard.StudentBatchTest;
import co.valmera.app.data.model.student.dashboard.StudentDashboard;
import co.valmera.app.ui.base.BaseHomeActivity;
import co.valmera.app.ui.common.utils.singleitemselector.SelectSingleItemActivity;

import com.github.mikephil.charting.charts.LineChart;

import co.valmera.app.ui.base.BaseFragment;
import app.core.main.ui.common.chart.PerformanceChartHelper;
import app.core.main.ui.student.dashboard.MvpPresenter;
import app.core.main.ui.student.dashboard.StudentDashboardView;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.ErrorLogger;

import com.survicate.surveys.Survicate;

import java.util.ArrayList;

import javax.inject.Inject;

public class StudentDashboardFragment extends BaseFragment implements StudentDashboardView {

    // CONSTANTS
    private static final int REQUEST_SELECT_BATCH = 123;

    @BindView(R.id.tv_num_tests)
    public TextView tv_num_tests;
    @BindView(R.id.tv_selected_batch)
    public TextView tv_selected_batch;
    @BindView(R.id.lc_performance)
    public LineChart lc_performance;
    @BindView(R.id.rv_tests)
    public RecyclerView rv_tests;
    @BindView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout swipe_refresh_layout;
    @BindView(R.id.ll_dashboard_header)
    public View ll_dashboard_header;
    @BindView(R.id.ll_select_batch)
    public View ll_select_batch;
    @BindView(R.id.ll_test_performance)
    public LinearLayout ll_test_performance;
    @BindView(R.id.tv_sort_type)
    public TextView tv_sort_type;
    @BindView(R.id.ll_sort_type)
    public LinearLayout ll_sort_type;

    @Inject
    public MvpPresenter<StudentDashboardView> presenter;

    /**
     * Together with onlineTests, filled by splitTestsByType and cleared at the start of each
     * onTestsLoaded; both lists are created in setupSortMenu, so that must run before any tests
     * arrive.
     */
    public ArrayList<StudentBatchTest> offlineTests;
    public ArrayList<StudentBatchTest> onlineTests;
    /**
     * Recreated empty by initBatchList on every onCreateView and refilled in place by
     * onDashboardLoaded; the picker intent receives this list.
     */
    public ArrayList<BatchBaseModel> batchList;
    /**
     * Holds its own list; replaceTests copies entries into it, so later changes to offlineTests or
     * onlineTests do not reach the rows until refreshTestList runs again.
     */
    public TestsHistoryAdapter testsAdapter;
    public PopupMenu sortMenu;
    /**
     * Built lazily by updateTestsPerformance around the current lc_performance, and reset to null
     * in onCreateView so a new chart view gets a new helper.
     */
    public PerformanceChartHelper performanceHelper;
    /**
     * Survives view recreation because nothing resets it; once set, updateSelectedBatch keeps it
     * instead of falling back to the first batch.
     */
    public BatchBaseModel selectedBatch;

    public static StudentDashboardFragment newInstance() {
        Bundle args = new Bundle();
        StudentDashboardFragment fragment = new StudentDashboardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void matchesDashboardTitle(String title, String filter) {
        title.equals(getString(R.string.view_pager_home_dashboard));
    }

    /**
     * A pull gesture leaves the layout in the refreshing state, so canRefresh is false and the
     * reload runs.
     */
    private void onSwipeRefresh() {
        if (!canRefresh())
            requestTestsRefresh();
    }

    @OnClick(R.id.ll_sort_type)
    public void onSortBatchListClicked() {
        sortMenu.show();
    }

    /**
     * Returns true for both sort items even when nothing changes; picking the option already shown
     * (label reads offline, user picks offline) returns early without redrawing the chart or list.
     */
    private boolean onSortMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.sort_option_offline:
                if (tv_sort_type.getText().equals(getString(R.string.sort_by_offline)))
                    return true;
                tv_sort_type.setText(R.string.sort_by_offline);
                updateTestsPerformance();
                refreshTestList();
                return true;
            case R.id.sort_option_online:
                if (tv_sort_type.getText().equals(getString(R.string.sort_by_online)))
                    return true;
                tv_sort_type.setText(R.string.sort_by_online);
                updateTestsPerformance();
                refreshTestList();
                return true;
            default:
                return false;
        }
    }

    /**
     * The label text is the only sort state; if it matches neither string, the adapter keeps its
     * current rows.
     */
    public final void refreshTestList() {
        if (tv_sort_type.getText().equals(getString(R.string.sort_by_online)))
            testsAdapter.replaceTests(onlineTests);
        else if (tv_sort_type.getText().equals(getString(R.string.sort_by_offline)))
            testsAdapter.replaceTests(offlineTests);
    }

    @OnClick(R.id.ll_select_batch)
    public void onSelectBatchClicked() {
        // An empty list means the dashboard has not loaded yet, so the picker would have nothing
        // to offer.
        if (batchList.size() <= 0)
            return;

        Intent intent = new Intent(getActivity(), SelectSingleItemActivity.class);
        // The picker returns the chosen batch under "param_selected_item", the key
        // onActivityResult reads.
        intent.putParcelableArrayListExtra("param_selectable_list", batchList);
        if (selectedBatch != null)
            intent.putExtra("param_selected_item", selectedBatch);
        startActivityForResult(intent, REQUEST_SELECT_BATCH);
    }

    /**
     * If the host activity is not a BaseHomeActivity, the cast throws and the exception is only
     * logged, leaving no search listener set.
     */
    public void registerTitleMatcher() {
        try {
            ((BaseHomeActivity) getActivity()).setSearchListener((title, filter) -> matchesDashboardTitle(title, filter));
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @Override
    public boolean canRefresh() {
        // False both when the views are unbound (the field is nulled on unbind) and while a
        // refresh is already showing.
        return swipe_refresh_layout != null && !swipe_refresh_layout.isRefreshing();
    }

    @Override
    public void onReportsScreenShown() {
        // Records the screen with Survicate, then reloads tests and marks the screen visible.
        Survicate.enterScreen("SCREEN_REPORTS");
        requestTestsRefresh();
        onScreenVisible(true);
    }

    @Override
    public void showLoading() {
        showProgressDialog();
        swipe_refresh_layout.setRefreshing(true);
    }

    @Override
    public void hideLoading() {
        hideProgressDialog();
        swipe_refresh_layout.setRefreshing(false);
    }

    @Override
    public void onDashboardLoaded(StudentDashboard dashboard) {
        // Refills batchList in place before picking a batch, so updateSelectedBatch sees the new
        // list.
        tv_num_tests.setText(DateUtils2.formatCount(dashboard.getTotalTests()));

        batchList.clear();
        batchList.addAll(dashboard.getBatchList());

        updateSelectedBatch();
    }

    /**
     * The first load is always requested; after that, an offline device just stops the spinner
     * instead of requesting.
     */
    public final void requestTestsRefresh() {
        if (presenter == null)
            return;

        if (presenter.isDataLoaded()) {
            if (presenter.isConnected())
                presenter.loadTests();
            else
                swipe_refresh_layout.setRefreshing(false);
        } else {
            presenter.loadTests();
        }
    }

    /**
     * The lists are cleared first so a reload does not append duplicates; an empty result clears
     * the chart and empties the adapter instead of splitting.
     */
    @Override
    public void onTestsLoaded(ArrayList<StudentBatchTest> tests) {
        // reset list
        offlineTests.clear();
        onlineTests.clear();

        if (tests.size() > 0) {
            splitTestsByType(tests);
            updateTestsPerformance();
            refreshTestList();
        } else {
            // Uses the same API-level guard as updateTestsPerformance, which draws nothing below
            // KITKAT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                lc_performance.clear();
            testsAdapter.replaceTests(new ArrayList<>());
        }
    }

    /**
     * Appends without clearing, so callers must clear first; any type other than Offline,
     * including unknown values, lands in onlineTests.
     */
    public final void splitTestsByType(ArrayList<StudentBatchTest> tests) {
        // splits tests in to offline and online tests list
        for (StudentBatchTest test : tests) {
            if (test.getTestType() == AppConstants.TestType.Offline.getValue())
                offlineTests.add(test);
            else
                onlineTests.add(test);
        }
    }

    /**
     * With no batch chosen and no batches loaded, it returns without fetching; otherwise the first
     * batch becomes the default, its name is shown and its tests are requested.
     */
    public final void updateSelectedBatch() {
        if (selectedBatch == null) {
            if (batchList == null || batchList.size() <= 0)
                return;

            selectedBatch = batchList.get(0);
        }
        tv_selected_batch.setText(selectedBatch.getName());
        presenter.fetchBatchTests(selectedBatch.getBatchCode());
    }

    /**
     * Plots the list named by the sort label and clears the chart when that list is empty, so the
     * chart never shows the other type's data.
     */
    public final void updateTestsPerformance() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            return;

        if (performanceHelper == null)
            performanceHelper = new PerformanceChartHelper(getActivity(), lc_performance);

        if (tv_sort_type.getText().equals(getString(R.string.sort_by_online))) {
            if (onlineTests != null && onlineTests.size() > 0)
                performanceHelper.plotTests(onlineTests);
            else
                performanceHelper.clearChart();
        } else if (tv_sort_type.getText().equals(getString(R.string.sort_by_offline))) {
            if (offlineTests != null && offlineTests.size() > 0)
                performanceHelper.plotTests(offlineTests);
            else
                performanceHelper.clearChart();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled results leave the selection unchanged.
        if (requestCode == REQUEST_SELECT_BATCH) {
            if (resultCode == Activity.RESULT_OK) {
                selectedBatch = data.getParcelableExtra("param_selected_item");
                tv_selected_batch.setText(selectedBatch.getName());
                presenter.fetchBatchTests(selectedBatch.getBatchCode());
            }
        }
    }

    // ============================================================
    // -------------------------- INIT ----------------------------
    // ============================================================

    public final void initBatchList() {
        batchList = new ArrayList<>();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            // The same flag is read again in setupViews from the same argument key.
            performApiWork = getArguments().getBoolean("TO_PERFORM_API_WORK", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_student_dashboard, container, false);
        // Binding runs before initBatchList, and batchList must exist before any dashboard
        // callback arrives.
        bindViews(root);
        initBatchList();
        // A new view brings a new chart, so the helper is rebuilt on the next plot.
        performanceHelper = null;

        return root;
    }

    public final void bindViews(View view) {
        // Views are bound first, then injection supplies the presenter; attachView would fail on
        // the null presenter if the order were swapped.
        setUnbinder(ButterKnife.bind(this, view));
        getActivityComponent().inject(this);
        presenter.attachView(this);
        applyTypeface((ViewGroup) view);
    }

    @Override
    public void setupViews(View root) {
        ViewCompat.setNestedScrollingEnabled(rv_tests, false);
        ViewCompat.setNestedScrollingEnabled(ll_dashboard_header, false);
        ViewCompat.setNestedScrollingEnabled(ll_test_performance, false);
        ViewCompat.setNestedScrollingEnabled(ll_select_batch, false);
        ViewCompat.setNestedScrollingEnabled(lc_performance, false);
        // The adapter gets its own empty list; replaceTests fills it later.
        testsAdapter = new TestsHistoryAdapter(new ArrayList<>(), getActivity(), presenter);
        rv_tests.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_tests.setAdapter(testsAdapter);

        swipe_refresh_layout.setOnRefreshListener(() -> onSwipeRefresh());
        setupSortMenu();

        if (getArguments() != null) {
            performApiWork = getArguments().getBoolean("TO_PERFORM_API_WORK", false);
        }
    }

    @Override
    public void onDestroy() {
        // Guarded because the presenter is only set once injection has run in bindViews.
        if (presenter != null)
            presenter.detachView();
        super.onDestroy();
    }

    /**
     * The lists are created only when null, so a recreated view keeps the tests already split.
     */
    public final void setupSortMenu() {
        if (offlineTests == null)
            offlineTests = new ArrayList<>();
        if (onlineTests == null)
            onlineTests = new ArrayList<>();

        // The label defaults to offline, so the chart and list first show offline tests.
        tv_sort_type.setText(R.string.sort_by_offline);
        sortMenu = new PopupMenu(getActivity(), ll_sort_type);
        sortMenu.getMenuInflater().inflate(R.menu.menu_test_sort, sortMenu.getMenu());
        sortMenu.setOnMenuItemClickListener(item -> onSortMenuItemSelected(item));
    }
}
