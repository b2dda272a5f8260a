/*
 * Shows a tutor one batch's results for a test: header details, summary figures, a grade pie chart
 * and a paged, sortable list of student marks, with a bottom sheet per student. onViewCreated
 * first tries the stats passed through newInstance arguments and falls back to the host activity's
 * TestStatsListener; if neither has any appeared students, only the header and a no-stats message
 * are shown. The injected presenter serves two purposes: fetchStudentMarks pulls pages of marks,
 * which come back through onBatchStatsLoaded and are appended to the adapter, and formatTime
 * formats the header times. The presenter is injected in bindViews, so onViewCreated depends on
 * bindViews having run in onCreateView. The column-header taps and the scroll listener share the
 * sortKey and sortOrder fields, so that later pages follow the last chosen order.
 */
package co.valmera.app.ui.tutor.testdetails.stats;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.R;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.student.TestLinkModel;
import co.valmera.app.data.model.tests.stats.BatchStats;
import co.valmera.app.data.model.tests.stats.StudentMarks;
import co.valmera.app.data.model.tests.stats.TestGrades;
import co.valmera.app.data.model.tests.student.StudentTestStatsv2;
import co.valmera.app.ui.common.leaderboard.LeaderBoardActivity;
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity;
import co.valmera.app.ui.tutor.testdetails.StudentMarkAdapter;

import com.github.mikephil.charting.charts.PieChart;
import com.github.siyamed.shapeimageview.CircularImageView;

import co.valmera.app.data.analytics.EventTracker;
import co.valmera.app.data.analytics.AnalyticsTracker;
import co.valmera.app.data.analytics.events.Analytics;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.common.chart.PieChartRenderer;
import co.valmera.app.ui.common.utils.ViewUtils;
import co.valmera.app.ui.student.tests.StudentSectionAdapter;
import co.valmera.app.ui.student.tests.stats.TestStatsPresenter;
import co.valmera.app.ui.student.tests.stats.TestStatsView;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.ImageLoader;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.HashMap;
import java.util.Locale;

import javax.inject.Inject;

public class TestStatsFragment extends BaseFragment implements TestStatsView, StudentMarkAdapter.StudentMarkListener, StudentSectionAdapter.SectionListener {

    public static final String TAG = TestStatsFragment.class.getSimpleName();

    /**
     * Injected and attached in bindViews and detached in onDestroy, so it is null until bindViews
     * has run.
     */
    @Inject
    public TestStatsPresenter<TestStatsView> presenter;

    @BindView(R.id.tv_test_name)
    public TextView tv_test_name;

    @BindView(R.id.tv_assignee_name)
    public TextView tv_assignee_name;

    @BindView(R.id.tv_test_time)
    public TextView tv_test_time;

    @BindView(R.id.tv_test_date)
    public TextView tv_test_date;

    @BindView(R.id.ll_online_label)
    public LinearLayout ll_online_label;

    @BindView(R.id.ll_offline_label)
    public LinearLayout ll_offline_label;

    @BindView(R.id.ll_practice_label)
    public LinearLayout ll_practice_label;

    @BindView(R.id.common_layout_footer)
    public View common_layout_footer;

    @BindView(R.id.tv_no_stats)
    public TextView tv_no_stats;

    @BindView(R.id.rv_students_marks)
    public RecyclerView rv_students_marks;

    @BindView(R.id.chart_batch_test_stats)
    public PieChart chart_batch_test_stats;

    @BindView(R.id.tv_avg_grade)
    public TextView tv_avg_grade;

    @BindView(R.id.tv_total_marks)
    public TextView tv_total_marks;

    @BindView(R.id.tv_avg_marks)
    public TextView tv_avg_marks;

    @BindView(R.id.tv_avg_time_taken_label)
    public TextView tv_avg_time_taken_label;

    @BindView(R.id.tv_avg_time_taken)
    public TextView tv_avg_time_taken;

    @BindView(R.id.tv_mins)
    public TextView tv_mins;

    @BindView(R.id.tv_total_students)
    public TextView tv_total_students;

    @BindView(R.id.tv_appeared_students)
    public TextView tv_appeared_students;

    @BindView(R.id.b_edit_marks)
    public Button b_edit_marks;

    @BindView(R.id.b_show_leaderBoard)
    public Button b_show_leaderBoard;

    @BindView(R.id.ll_stats)
    public LinearLayout ll_stats;

    @BindView(R.id.ll_header)
    public LinearLayout llHeader;

    @BindView(R.id.rl_online_data)
    public RelativeLayout rl_online_data;

    @BindView(R.id.ll_students)
    public View ll_students;

    @BindView(R.id.ll_score)
    public View ll_score;

    /**
     * Filled from the fragment arguments in onViewCreated; the bind and setup methods below read
     * these fields rather than taking parameters.
     */
    public TestBaseModel testModel;
    /**
     * Can be replaced by the listener's stats in onViewCreated, so it does not always hold the
     * argument value.
     */
    public BatchStats batchStats;
    /**
     * Created in setupStudentList and used by onBatchStatsLoaded, so it exists only when stats
     * with appeared students were found.
     */
    public StudentMarkAdapter studentMarkAdapter;
    public boolean isOnlineTest;
    /**
     * Direction to request on the next tap of each column header, flipped after each request; the
     * two flags are independent, so sorting by name leaves the marks direction as it was.
     */
    public boolean sortNamesAscending = true;
    public boolean sortMarksAscending = true;

    /**
     * Last sort requested, reused by the first fetch in setupStudentList and by pagination.
     * sortKey starts null, so before any header tap the fetch passes a null key with order true.
     */
    public String sortKey;
    public Boolean sortOrder = true;
    /**
     * Set in onAttach and cleared in onDetach.
     */
    public TestStatsListener listener;

    /**
     * Contract the host activity must meet; it supplies fallback stats, decides whether marks may
     * be edited and opens the edit screen.
     */
    public interface TestStatsListener {
        BatchStats getBatchStats();

        boolean isEditMarksAllowed();

        void openEditMarks();

        boolean isFacultyAccessAllowed();
    }

    /**
     * The bundle keys written here must match the ones read back in onViewCreated.
     */
    public static TestStatsFragment newInstance(BatchStats batchStats, TestBaseModel testBaseModel, boolean isOnlineTest) {
        TestStatsFragment fragment = new TestStatsFragment();
        Bundle args = new Bundle();
        args.putParcelable("param_test", testBaseModel);
        args.putParcelable("PARAM_TEST_STATS", batchStats);
        args.putBoolean("param_is_online_test", isOnlineTest);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Any host that does not implement TestStatsListener stops with a RuntimeException, so
        // listener is non-null from attach until detach.
        if (context instanceof TestStatsListener) {
            this.listener = (TestStatsListener) context;

        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_test_stats, container, false);
        // Binds views, injects and attaches the presenter before the view is returned.
        bindViews(rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // The presenter is null if bindViews never ran, hence the check.
        if (presenter != null)
            presenter.onDetach();

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        this.listener = null;
    }

    @OnClick(R.id.b_edit_marks)
    public void onEditMarksClicked() {
        // Nothing happens when editing is not allowed; when it is allowed but faculty access is
        // not, a message is shown instead of opening the editor.
        if (listener.isEditMarksAllowed())
            if (listener.isFacultyAccessAllowed())
                listener.openEditMarks();
            else showMessage(R.string.faculty_access_error);
    }

    @OnClick(R.id.ll_score)
    public void onMarksSortClicked() {
        if (presenter != null) {
            // Fetches with the current direction, records it for pagination, then flips it: the
            // first tap sends true, the second false, the third true again.
            presenter.fetchStudentMarks(true, testModel.getBatchTestId(), "scoredMarks", sortMarksAscending);
            sortKey = "scoredMarks";
            sortOrder = sortMarksAscending;
            sortMarksAscending = !sortMarksAscending;
        }
    }

    @OnClick(R.id.ll_students)
    public void onNamesSortClicked() {
        if (presenter != null) {
            // Same pattern as the marks header, keyed on "name" with its own direction flag.
            presenter.fetchStudentMarks(true, testModel.getBatchTestId(), "name", sortNamesAscending);
            sortKey = "name";
            sortOrder = sortNamesAscending;
            sortNamesAscending = !sortNamesAscending;
        }
    }

    @OnClick(R.id.b_show_leaderBoard)
    public void onViewLeaderClicked() {
        // Online tests open the leaderboard with type TYPE_BOTH and all other tests with
        // TYPE_BATCH_ONLY. The button becomes visible only in setupStudentList, which needs
        // non-null batchStats, so getTestDetails is reached only with stats present.
        if (isOnlineTest) {
            trackTestEventWithTutor("batch_online_test_leaderboard_click", testModel);
            startActivity(new Intent(getActivity(), LeaderBoardActivity.class)
                    .putExtra("PARAM_BATCH_TEST_ID", testModel.getBatchTestId())
                    .putExtra("PARAM_TEST_ID", batchStats.getTestDetails().getTestId())
                    .putExtra("PARAM_TYPE", "TYPE_BOTH"));

        } else {
            // Practice tests log the tutor-attributed event and offline tests log the offline
            // event; online tests were handled above.
            if (testModel.getTestType() == AppConstants.TestType.Practice.getValue())
                trackTestEventWithTutor("batch_dpp_leaderboard_click", testModel);
            else
                trackOfflineTestEvent("Offline test leaderboard click", testModel);

            startActivity(new Intent(getActivity(), LeaderBoardActivity.class)
                    .putExtra("PARAM_BATCH_TEST_ID", testModel.getBatchTestId())
                    .putExtra("PARAM_TEST_ID", batchStats.getTestDetails().getTestId())
                    .putExtra("PARAM_TYPE", "TYPE_BATCH_ONLY"));
        }

        // Logged after the activity is started, on every path.
        trackLeaderboardEvent("Test leaderboard click");
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(View view) {

        // The arguments come from newInstance; getArguments would be null for a fragment built any
        // other way.
        testModel = getArguments().getParcelable("param_test");
        batchStats = getArguments().getParcelable("PARAM_TEST_STATS");
        isOnlineTest = getArguments().getBoolean("param_is_online_test");

        // The header is filled whether or not any stats exist.
        bindTestDetails();

        // Stats count only when at least one student appeared; a stats object with zero appeared
        // students falls through to the listener as if it were null.
        if (batchStats != null && batchStats.getAppearedStudents() > 0) {
            // Order matters: all three read the batchStats field, and setupStudentList creates the
            // adapter that later fetch results are added to.
            bindStatsSummary();
            drawGradeChart();
            setupStudentList();

            ll_stats.setVisibility(View.VISIBLE);
            llHeader.setVisibility(View.VISIBLE);
            tv_no_stats.setVisibility(View.GONE);
            // Edit marks is shown and then hidden again for online tests, so it ends up visible
            // only for the other test types; rl_online_data is shown either way.
            b_edit_marks.setVisibility(View.VISIBLE);
            if (isOnlineTest) {
                b_edit_marks.setVisibility(View.GONE);
                rl_online_data.setVisibility(View.VISIBLE);
            } else {
                rl_online_data.setVisibility(View.VISIBLE);
                b_edit_marks.setText(R.string.edit_marks);
            }

        } else {

            // Fall back to the stats held by the host activity
            batchStats = listener.getBatchStats();

            if (batchStats != null && batchStats.getAppearedStudents() > 0) {
                bindStatsSummary();
                drawGradeChart();
                setupStudentList();

                ll_stats.setVisibility(View.VISIBLE);
                llHeader.setVisibility(View.VISIBLE);
                tv_no_stats.setVisibility(View.GONE);
                b_edit_marks.setVisibility(View.VISIBLE);
                if (isOnlineTest) {
                    b_edit_marks.setVisibility(View.GONE);
                    rl_online_data.setVisibility(View.VISIBLE);
                } else {
                    rl_online_data.setVisibility(View.VISIBLE);
                    b_edit_marks.setText(R.string.edit_marks);
                }

            } else {
                // With no stats anywhere, the stats area, header and edit button are hidden and
                // only the no-stats text remains.
                ll_stats.setVisibility(View.GONE);
                llHeader.setVisibility(View.GONE);
                b_edit_marks.setVisibility(View.GONE);
                tv_no_stats.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * ButterKnife binding has to happen first so the fields exist, then injection supplies the
     * presenter, which must exist before onAttach is called on it.
     */
    public final void bindViews(View view) {
        setUnBinder(ButterKnife.bind(this, view));
        getActivityComponent().inject(this);
        presenter.onAttach(this);
        setupUi((ViewGroup) view);
    }

    /**
     * No action on an empty student list; the adapter keeps whatever it already holds.
     */
    @Override
    public void onStudentsEmpty() {

    }

    /**
     * Shown when the presenter reports that stats could not be fetched.
     */
    @Override
    public void onStatsError() {
        showErrorMessage(R.string.error_fetching_stats_try_again);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    /**
     * Adds a page only when it has students. The parameter shadows the field, so the batchStats
     * field keeps its original summary values.
     */
    @Override
    public void onBatchStatsLoaded(BatchStats batchStats, boolean isOnline) {
        if (!batchStats.getStudents().isEmpty())
            studentMarkAdapter.addStudents(batchStats.getStudents(), isOnline);
    }

    @Override
    public void onTestLinkLoaded(TestLinkModel.TestLink testLink, TestBaseModel testBaseModel) {

    }

    @Override
    public void onStudentStatsLoaded(StudentTestStatsv2 studentTestStats) {

    }

    @Override
    public void onRetryRequested() {

    }

    @Override
    public void onStudentMarkClicked(StudentMarks studentMarks, boolean isOnlineTest) {
        // Uses the online flag passed by the adapter row, not the fragment's isOnlineTest field.
        showStudentBottomSheet(studentMarks, isOnlineTest);
    }

    public final void drawGradeChart() {

        // With no grades the chart is left undrawn; values and names come from TestGrades in
        // matching order.
        if (batchStats.getGrades() == null) return;
        new PieChartRenderer().drawChart(chart_batch_test_stats, TestGrades.getGradeValues(batchStats.getGrades()), TestGrades.getGradeNames());
    }

    public final void bindTestDetails() {
        tv_test_name.setText(testModel.getTestName());
        tv_assignee_name.setText(getString(R.string.by_person, testModel.getTutorName()));
        // The date view is always hidden; only the time line is filled.
        tv_test_date.setVisibility(View.GONE);

        // At most one label shows, the one matching the test type; a type that matches none of the
        // three hides all of them.
        ll_online_label.setVisibility(ViewUtils.getVisibility(testModel.getTestType() == AppConstants.TestType.Online.getValue()));
        ll_offline_label.setVisibility(ViewUtils.getVisibility(testModel.getTestType() == AppConstants.TestType.Offline.getValue()));
        ll_practice_label.setVisibility(ViewUtils.getVisibility(testModel.getTestType() == AppConstants.TestType.Practice.getValue()));

        // Online and practice tests of the CLP_CMS kind show a start–end range, or the start alone
        // if no end is set; other online and practice tests show an end time; all remaining types
        // show a start time.
        if (testModel.getTestType() == AppConstants.TestType.Online.getValue() || testModel.getTestType() == AppConstants.TestType.Practice.getValue()) {
            if (testModel.getOnlineTestType() == AppConstants.OnlineTestType.CLP_CMS.getValue()) {
                // When a needed time is null, tv_test_time is not set and keeps whatever text the
                // layout gave it.
                if (testModel.getStartTime() != null && testModel.getEndTime() != null) {
                    tv_test_time.setText(String.format(Locale.getDefault(), "%s - %s", presenter.formatTime(testModel.getStartTime()), presenter.formatTime(testModel.getEndTime())));
                } else if (testModel.getStartTime() != null && testModel.getEndTime() == null) {
                    tv_test_time.setText(String.format(Locale.getDefault(), "%s", presenter.formatTime(testModel.getStartTime())));
                }
            } else {
                if (testModel.getEndTime() != null) {
                    tv_test_time.setText(getString(R.string.label_ends_at_xs, presenter.formatTime(testModel.getEndTime())));
                }
            }
        } else {
            if (testModel.getStartTime() != null) {
                tv_test_time.setText(getString(R.string.label_starts_at_xs, presenter.formatTime(testModel.getStartTime())));
            }
        }
        // The shared footer is always hidden on this screen.
        common_layout_footer.setVisibility(View.GONE);
    }

    public final void bindStatsSummary() {
        // For example, 12 appeared out of 30 sets "12" here and the slash_with_integer string
        // formatted with 30 next to it.
        tv_appeared_students.setText(String.valueOf(batchStats.getAppearedStudents()));
        tv_total_students.setText(getString(R.string.slash_with_integer, batchStats.getTotalStudents()));

        // Online tests show average time taken, in minutes when DateUtils2.getMinutes is above
        // zero and otherwise in seconds with the sec unit.
        if (isOnlineTest) {
            tv_mins.setVisibility(View.VISIBLE);
            tv_avg_time_taken_label.setText(R.string.avg_time_taken);
            if (DateUtils2.getMinutes(batchStats.getAvgTimeTaken()) > 0) {
                tv_avg_time_taken.setText(String.valueOf(DateUtils2.getMinutes(batchStats.getAvgTimeTaken())));
                tv_mins.setText(R.string.mins);
            } else {
                tv_avg_time_taken.setText(String.valueOf(DateUtils2.getSeconds(batchStats.getAvgTimeTaken())));
                tv_mins.setText(R.string.sec);
            }
        } else {
            // For other tests the same slot is relabelled to show max marks to two decimals, for
            // example 50 becomes "50.00".
            tv_mins.setVisibility(View.GONE);
            tv_avg_time_taken_label.setText(R.string.max_marks);
            tv_avg_time_taken.setText(String.format(Locale.getDefault(), "%.2f", batchStats.getMaxMarks()));
        }
        // Default-locale formatting, so some locales show a comma as the decimal separator.
        tv_avg_marks.setText(String.format(Locale.getDefault(), "%.2f", batchStats.getAvgMarks()));
        tv_total_marks.setText(String.format(Locale.getDefault(), " /%.2f", batchStats.getMaxMarks()));
        tv_avg_grade.setText(batchStats.getAvgGrade());
    }

    public final void setupStudentList() {
        // The leaderboard button is only ever made visible here, when more than 3 students
        // appeared and the result check flag is YES; nothing here hides it.
        if (batchStats.getAppearedStudents() > 3 && testModel.getResultCheck() == AppConstants.YesNoFlag.YES.getValue()) {
            b_show_leaderBoard.setVisibility(View.VISIBLE);
        }
        studentMarkAdapter = new StudentMarkAdapter(getActivity(), batchStats.getStudents(), batchStats.getMaxMarks(), this, false, batchStats.getIsSectionsEnabled() == AppConstants.YesNoFlag.YES.getValue());
        // Only the Online type counts here, so practice tests get false even though they share
        // other online handling.
        studentMarkAdapter.setOnlineTest(testModel.getTestType() == AppConstants.TestType.Online.getValue());
        rv_students_marks.setHasFixedSize(true);
        rv_students_marks.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_students_marks.setAdapter(studentMarkAdapter);
        // Starts from the first page (true, the same value the header taps pass), using the
        // current sort; pagination below passes false.
        presenter.fetchStudentMarks(true, testModel.getBatchTestId(), sortKey, sortOrder);

        rv_students_marks.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs on every scroll event; the isLoading check stops repeat requests while a
                // page is still in flight.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                try {
                    // Load the next page once the last item is visible
                    if ((layoutManager.findLastVisibleItemPosition() + 1) == recyclerView.getAdapter().getItemCount()) {
                        // For example, with 20 items a last visible position of 19 gives 20, equal
                        // to the count, so the next page is requested if the presenter has more.
                        if (!presenter.isLoading() && presenter.hasMoreItems()) {
                            presenter.fetchStudentMarks(false, testModel.getBatchTestId(), sortKey, sortOrder);
                        }
                    }
                } catch (Exception e) {
                    // Any failure in the check, such as a missing layout manager or adapter, is
                    // printed and the scroll carries on.
                    e.printStackTrace();
                }
            }
        });
    }

    private void openSolutionReport(StudentMarks studentMarks, View view) {
        // Opens the student's solution URL in the web view screen.
        Intent intent = new Intent(requireContext(), CMSWebviewActivity.class);
        intent.putExtra("PARAM_CMS_URL", studentMarks.getSolutionUrl());
        requireContext().startActivity(intent);
    }

    public final void showStudentBottomSheet(StudentMarks studentMarks, boolean isOnlineTest) {
        // A new sheet is built for each tap and inflated with no parent.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(requireContext());
        View view = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_test_stats, null);
        CircularImageView ivStudentImage = view.findViewById(R.id.iv_student_image);
        TextView tvStudentName = view.findViewById(co.valmera.kconcept.R.id.tv_student_name);
        TextView tvScore = view.findViewById(R.id.tv_score);
        TextView tvGrade = view.findViewById(co.valmera.kconcept.R.id.tv_grade);
        RecyclerView rvSections = view.findViewById(co.valmera.kconcept.R.id.rv_sections);
        TextView tvDone = view.findViewById(R.id.tv_done);

        ImageLoader.loadImage(ivStudentImage, studentMarks.getImageUrl(), studentMarks.getName());

        tvStudentName.setText(studentMarks.getName());
        // A null marks value shows N/A for both score and grade.
        if (studentMarks.getMarks() == null) {
            tvScore.setText(R.string.n_a);
            tvGrade.setText(R.string.n_a);
        } else {
            tvScore.setText(getString(R.string.total_score_two_floating_points, studentMarks.getMarks()));
            tvGrade.setText(getString(R.string.grade_string, studentMarks.getGrade()));
        }

        // Sections are only bound when the student has a list.
        if (studentMarks.getSectionsList() != null) {
            StudentSectionAdapter studentSectionAdapter = new StudentSectionAdapter(requireContext(), studentMarks.getSectionsList(), false, true, this);
            rvSections.setAdapter(studentSectionAdapter);
        }

        // For online tests the button opens the solution report and leaves the sheet open;
        // otherwise it just closes the sheet.
        if (isOnlineTest) {
            tvDone.setText(R.string.view_report);
            tvDone.setOnClickListener(v -> openSolutionReport(studentMarks, v));
        } else {
            tvDone.setText(R.string.done);
            tvDone.setOnClickListener(v -> bottomSheetDialog.dismiss());
        }

        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
    }

    /**
     * Any exception while building or logging the event is passed to ErrorLogger, so an analytics
     * failure does not break the leaderboard click.
     */
    public final void trackTestEventWithTutor(String event, TestBaseModel testModel) {
        try {
            HashMap<String, Object> eventAttributes = new HashMap<>();
            eventAttributes.put("batch_id", testModel.getBatchId());
            eventAttributes.put("batch_name", testModel.getBatchName());
            eventAttributes.put("test_name", testModel.getTestName());
            // tutor_id is added only when the presenter exists and reports a logged-in user.
            if (presenter != null && presenter.isLoggedIn()) {
                eventAttributes.put("tutor_id", presenter.getUser().getId());
            }
            Analytics.Events.logEvent(event, eventAttributes, requireContext());
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Uses different attribute keys from trackTestEventWithTutor and reports through EventTracker;
     * errors are logged, not thrown.
     */
    public final void trackOfflineTestEvent(String offlineTestLeaderboardClick, TestBaseModel testModel) {
        try {
            HashMap<String, Object> eventAttributes = new HashMap<>();
            eventAttributes.put("ACTION", offlineTestLeaderboardClick);
            eventAttributes.put("batchId", testModel.getBatchId());
            eventAttributes.put("testName", testModel.getTestName());
            EventTracker.trackEvent(eventAttributes, requireContext());
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Sends just the action name; errors are logged, not thrown.
     */
    public final void trackLeaderboardEvent(String leaderboardClick) {
        try {
            HashMap<String, Object> eventAttributes = new HashMap<>();
            eventAttributes.put("ACTION", leaderboardClick);
            AnalyticsTracker.Tracker.logEvent(eventAttributes, requireContext());
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }
}
