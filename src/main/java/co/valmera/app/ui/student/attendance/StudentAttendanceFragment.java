/*
 * Shows a student's attendance for one chosen month: counts, a pie chart of present and absent
 * classes, a monthly progress bar, and a paged history list. The presenter holds the selected
 * month along with loading and paging state, and does fetching and feedback submission. It calls
 * back into this fragment through LiveSessionViewModel (onAttendanceLoaded, showLoading,
 * hideLoading). bindViews injects and attaches the presenter, and that must happen before any
 * presenter use. Month changes from the arrows or the date picker stay between selectedDate and
 * the current month. Tapping a row opens either a read-only feedback sheet or a feedback dialog,
 * depending on presenter permissions and whether the row is rated.
 */
package co.valmera.app.ui.student.attendance;

import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import co.valmera.app.R;
import co.valmera.app.data.model.attendance.StudentAttendance;
import co.valmera.app.data.model.attendance.StudentAttendanceModel;
import co.valmera.app.data.model.base.StudentBaseModel;

import com.github.mikephil.charting.charts.PieChart;

import co.valmera.app.ui.base.BaseFragment;
import main.app.core.ui.common.chart.PieChartHelper;
import co.valmera.app.ui.common.utils.ViewUtils;
import main.app.core.ui.student.attendance.AttendancePresenter;
import main.app.core.ui.student.attendance.LiveSessionViewModel;
import main.app.core.ui.student.attendance.feedback.PollViewState;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.DateUtils3;
import co.valmera.app.utils.DatePickerFactory;
import co.valmera.app.utils.ImageLoader;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.datepicker.MaterialDatePicker;

import java.util.ArrayList;
import java.util.Calendar;

import javax.inject.Inject;

public class StudentAttendanceFragment extends BaseFragment implements LiveSessionViewModel,
                                               AttendanceHistoryAdapter.OnAttendanceClickListener {

    @Inject
    public AttendancePresenter<LiveSessionViewModel> presenter;

    @BindView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout swipe_refresh_layout;

    @BindView(R.id.rl_attendance_overview)
    public View rl_attendance_overview;

    @BindView(R.id.ll_no_data)
    public LinearLayout ll_no_data;

    @BindView(R.id.ll_attendance_data_present)
    public LinearLayout ll_attendance_data_present;

    @BindView(R.id.tv_num_classes_attended)
    public TextView tv_num_classes_attended;

    @BindView(R.id.tv_num_total_classes)
    public TextView tv_num_total_classes;

    @BindView(R.id.pb_this_month_attendance)
    public ProgressBar pb_this_month_attendance;

    @BindView(R.id.ll_this_month)
    public TextView ll_this_month;

    @BindView(R.id.tv_this_month_attendance_ratio)
    public TextView tv_this_month_attendance_ratio;

    @BindView(R.id.pc_attendance)
    public PieChart pc_attendance;

    @BindView(R.id.rv_attendance)
    public RecyclerView rv_attendance;

    @BindView(R.id.cv_date_picker)
    public View cv_date_picker;

    @BindView(R.id.tv_date)
    public TextView tv_date;

    @BindView(R.id.date_left_arrow)
    public ImageView date_left_arrow;

    @BindView(R.id.date_right_arrow)
    public ImageView date_right_arrow;

    /**
     * Read from the arguments in setUp and sent with every fetch and every feedback submit.
     */
    public int batchId;

    public ParentCallback parentCallback;

    /**
     * The earliest month that can be navigated to. While it is null, the picker, the left arrow
     * and the month label updates do nothing.
     */
    public Calendar selectedDate;

    public AttendanceHistoryAdapter adapter;

    public static final String TAG = StudentAttendanceFragment.class.getSimpleName();

    public void setParentCallback(StudentAttendanceFragment.ParentCallback parentCallback) {
        this.parentCallback = parentCallback;
    }

    /**
     * These arguments are read back in setUp, which expects getArguments() to be non-null.
     */
    public static StudentAttendanceFragment newInstance(String batchCode, int batchId, StudentBaseModel studentData) {
        Bundle args = new Bundle();
        args.putString("PARAM_BATCH_CODE", batchCode);
        args.putInt("PARAM_BATCH_ID", batchId);
        args.putParcelable("param_student", studentData);
        StudentAttendanceFragment fragment = new StudentAttendanceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isIdle() {
        // Idle means the views are bound and the refresh spinner is not showing.
        return swipe_refresh_layout != null && !swipe_refresh_layout.isRefreshing();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_student_attendance,
                container,
                false);

        bindViews(view);

        return view;
    }

    public final void bindViews(View view) {
        // Views are bound first, then the presenter is injected and attached to this view, so the
        // presenter is usable from then on.
        setUnbinder(ButterKnife.bind(this, view));

        getFragmentComponent().inject(this);

        presenter.onAttach(this);
    }

    @Override
    public void setUp(View view) {

        // The string from parentCallback.getBatchCode() is parsed with the timestamp pattern below
        // into selectedDate. If there is no callback or the string is empty, selectedDate stays
        // null.
        String batchStartDateStr = null;
        if(parentCallback != null) {
            batchStartDateStr = parentCallback.getBatchCode();
        }

        if(ViewUtils.isNotEmpty(batchStartDateStr)) {
            selectedDate =  DateUtils3.Formatter.parseDate(batchStartDateStr,
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        }

        // The selected month starts at the current month.
        Calendar calendar = Calendar.getInstance();
        presenter.setSelectedMonth(calendar);

        updateMonthLabel();

        batchId = getArguments().getInt("PARAM_BATCH_ID");
        StudentBaseModel studentData = getArguments().getParcelable("param_student");

        presenter.setStudent(studentData);

        rl_attendance_overview.setVisibility(View.VISIBLE);

        ViewCompat.setNestedScrollingEnabled(rv_attendance, false);
        ViewCompat.setNestedScrollingEnabled(rl_attendance_overview, false);

        setupRecyclerView();

        // A user swipe puts the layout into the refreshing state before this listener runs.
        // isIdle() is then false, so refreshIfIdle goes on to loadData.
        swipe_refresh_layout.setOnRefreshListener(this::refreshIfIdle);

        // The first load is left to the parent callback; nothing is fetched here directly.
        if(parentCallback != null) {
            parentCallback.onRefreshRequested();
        }

        cv_date_picker.setOnClickListener(view1 -> showDatePicker(view1));
    }

    public final void setupRecyclerView() {

        rv_attendance.setHasFixedSize(true);
        rv_attendance.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new AttendanceHistoryAdapter(
                new ArrayList<>(),
                getActivity(),
                presenter,
                this);

        rv_attendance.setAdapter(adapter);

        rv_attendance.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // This cast holds because setupRecyclerView installs a LinearLayoutManager on this
                // list.
                LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());

                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // Load the next page once the last item is visible
                if ((lastVisibleItem + 1) == rv_attendance.getAdapter().getItemCount()
                        && !presenter.isLoading()
                        && presenter.canLoadMore()) {

                    // For example, 20 loaded rows with last visible position 19 gives 19 + 1 ==
                    // 20, so the next page is requested. The isLoading and canLoadMore checks stop
                    // repeat requests while scrolling continues. The second argument is false
                    // here, while reloadAttendance passes true.
                    presenter.fetchAttendance(batchId, false);
                }
            }
        });
    }

    private void refreshIfIdle() {
        if(!isIdle()) {
            loadData();
        }
    }

    public void reloadAttendance() {

        // presenter is null until bindViews has injected it, so a call before that is ignored.
        if(presenter != null) {
            presenter.fetchAttendance(batchId, true);
        }
    }

    @OnClick(R.id.date_left_arrow)
    public void onLeftDateClick() {

        Calendar currCal = presenter.getSelectedMonth();

       // Going back stops once the selected month equals selectedDate's month and year. For
       // example, with selectedDate in March and April selected, one click moves to March and
       // later clicks do nothing. With selectedDate null, the button does nothing.
       if(selectedDate != null &&
               (selectedDate.get(Calendar.MONTH) != currCal.get(Calendar.MONTH)
               || selectedDate.get(Calendar.YEAR) != currCal.get(Calendar.YEAR))) {
           // Calendar.add rolls the year over, so January minus one month gives December of the
           // previous year.
           currCal.add(Calendar.MONTH, -1);

           presenter.setSelectedMonth(currCal);

           reloadAttendance();

           updateMonthLabel();

       }
    }

    @OnClick(R.id.date_right_arrow)
    public void onRightDateClick() {

        Calendar currCal = presenter.getSelectedMonth();
        Calendar now = Calendar.getInstance();

        // Going forward stops at the current month and year.
        if(now.get(Calendar.MONTH) != currCal.get(Calendar.MONTH)
                || now.get(Calendar.YEAR) != currCal.get(Calendar.YEAR)) {

            currCal.add(Calendar.MONTH, 1);
            presenter.setSelectedMonth(currCal);

            reloadAttendance();
            updateMonthLabel();
        }
    }

    @Override
    public void loadData() {
        reloadAttendance();

        setDataLoaded(true);
    }

    @Override
    public void showLoading() {
        swipe_refresh_layout.setRefreshing(true);
    }

    @Override
    public void hideLoading() {
        swipe_refresh_layout.setRefreshing(false);
    }

    @Override
    public void onAttendanceLoaded(StudentAttendanceModel.AttendanceData data, boolean showShimmer) {

        // The loading flag is cleared first so the scroll listener can ask for the next page
        // again.
        presenter.setLoading(false);

        if(data != null) {

            tv_num_classes_attended.setText(String.valueOf(data.getTotalPresentCount()));
            tv_num_total_classes.setText(String.valueOf(data.getTotalAttendance()));

            adapter.updateData(data.getStudentAttendances(), showShimmer);

            // This guard avoids dividing by zero. For example, 8 present out of 10 gives slices of
            // 80 and 20.
            if(data.getTotalAttendance() > 0) {
                ArrayList<Float> pieEntries = new ArrayList<>();

                float attendancePerc = (float) data.getTotalPresentCount() / data.getTotalAttendance() * 100f;
                float absentPerc = (float) (data.getTotalAttendance() - data.getTotalPresentCount()) / data.getTotalAttendance() * 100f;

                pieEntries.add(attendancePerc);
                pieEntries.add(absentPerc);

                new PieChartHelper()
                        .drawPieChart(pc_attendance, pieEntries, getActivity());
            }

            if(data.getMonthTotalCount() > 0) {

                // The cast truncates toward zero; for example, 2 out of 3 gives 66.66, which
                // becomes 66.
                int percValue = (int)((float) data.getMonthPresentCount() / data.getMonthTotalCount() * 100f);

                pb_this_month_attendance.setProgress(percValue);

                ll_this_month.setText(getString(R.string.label_attendance_this_month_percent,
                        percValue));

                tv_this_month_attendance_ratio.setText(getString(R.string.label_attendance_ratio,
                        data.getMonthPresentCount(),
                        data.getMonthTotalCount()));

                // Change color of progress bar
                final int progressColor;

                // percValue is an int. 0–30 gets progress_0_30, 31–59 gets progress_31_60, and 60
                // or more gets progress_61_100.
                if (percValue < 31.0f) {
                    progressColor = R.color.progress_0_30;
                } else if (percValue < 60.0f) {
                    progressColor = R.color.progress_31_60;
                } else {
                    progressColor = R.color.progress_61_100;
                }

                // This expects the progress drawable to be a LayerDrawable. Only its
                // android.R.id.progress layer is tinted, so the track keeps its color.
                LayerDrawable progressLayer = (LayerDrawable) pb_this_month_attendance.getProgressDrawable();
                ImageLoader.tintDrawable(progressLayer.findDrawableByLayerId(android.R.id.progress), ContextCompat.getColor(requireContext(), progressColor));
            }

            // The empty state is checked against the adapter's count after the update, so pages
            // appended earlier still count.
            if(adapter.getItemCount() > 0) {
                ll_no_data.setVisibility(View.GONE);
                ll_attendance_data_present.setVisibility(View.VISIBLE);

            } else {
                ll_no_data.setVisibility(View.VISIBLE);
                ll_attendance_data_present.setVisibility(View.GONE);

            }

        } else {
            ll_no_data.setVisibility(View.VISIBLE);
            ll_attendance_data_present.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroy() {
        // The presenter is detached before the superclass tears the fragment down.
        if(presenter != null) {
            presenter.onDetach();
        }
        super.onDestroy();
    }

    @Override
    public void reloadData() {
        reloadAttendance();
    }

    @Override
    public void onAttendanceClick(StudentAttendance attendance) {

        // Tapping a row is decided in this order. If remarks can be seen, the sheet always opens.
        // Otherwise, if feedback is locked, the sheet opens. Otherwise an unrated row opens the
        // feedback dialog and a rated row opens the sheet.
        if(presenter.canSeeRemarks()) {
            showFeedbackSheet(attendance);
            return;
        }

        if(presenter.isFeedbackLocked()) {
            showFeedbackSheet(attendance);
        } else {


            if(attendance.getRating() == AppConstants.YesNoFlag.NO.getValue()) {
                openFeedbackDialog(attendance, attendance.getIsPresent() == 1);
            } else {
                showFeedbackSheet(attendance);
            }
        }
    }

    public final void showFeedbackSheet(StudentAttendance attendance) {
        BottomSheetDialog bottomSheet = new BottomSheetDialog(requireActivity());

        View view = requireActivity().getLayoutInflater().inflate(R.layout.layout_bottomsheet_attendance_feedback, null);

        TextView studentRatingText = view.findViewById(R.id.tv_feedback);
        TextView studentRatingTopic = view.findViewById(R.id.tv_topic);
        TextView studentRatingRemark = view.findViewById(R.id.tv_remarks);
        LinearLayout studentRemarkLayout = view.findViewById(R.id.ll_remarks);

        RatingBar studentRatingBar = view.findViewById(R.id.rb_feedback);

        // The rating bar only displays the value and cannot be changed.
        studentRatingBar.setEnabled(false);

        // A rating at or below the NO flag value is shown as "not updated", and the bar is hidden.
        if (attendance.getRating() <= AppConstants.YesNoFlag.NO.getValue()) {
            studentRatingText.setText(R.string.not_updated);
            studentRatingBar.setVisibility(View.GONE);
        } else {
            studentRatingBar.setRating(attendance.getRating());
            studentRatingText.setText(attendance.getFeedback());
        }

        studentRatingTopic.setText(getString(R.string.label_topic,
                attendance.getTopicName() == null ? getString(R.string.label_not_available):attendance.getTopicName()));

        // When remarks cannot be seen, ll_remarks keeps whatever visibility the layout gives it.
        if(presenter.canSeeRemarks()) {
            studentRemarkLayout.setVisibility(View.VISIBLE);
            studentRatingRemark.setText(getString(R.string.label_remark,
                    attendance.getRemark() == null ? getString(R.string.label_not_available):attendance.getRemark()));
        }

        // Both the close icon and the done button only dismiss the sheet.
        view.findViewById(R.id.iv_close).setOnClickListener(v -> bottomSheet.dismiss());
        view.findViewById(R.id.b_done).setOnClickListener(v -> bottomSheet.dismiss());

        bottomSheet.setContentView(view);
        bottomSheet.show();
    }

    public final void openFeedbackDialog(StudentAttendance attendance, boolean isAttended) {

        // A new dialog is made for each tap. Its submit callback passes the dialog itself to
        // submitFeedback so it can be dismissed.
        PollViewState pollViewState = PollViewState.newInstance(attendance, isAttended);

        pollViewState.setOnFeedbackSubmitListener((rating, feedback) -> {

            submitFeedback(pollViewState, attendance, rating, feedback);

        });
        pollViewState.show(getChildFragmentManager(), PollViewState.TAG);

    }

    private void submitFeedback(PollViewState bottomSheet, StudentAttendance studentAttendance, int rating, String feedback) {
        // The rating and text are written onto the same StudentAttendance object that the
        // adapter's list holds, so the row shows them the next time it is bound.
        bottomSheet.dismiss();

        studentAttendance.setRating(rating);
        // Empty or null feedback text is stored as null.
        if (!TextUtils.isEmpty(feedback)) {
            studentAttendance.setFeedback(feedback);
        } else {
            studentAttendance.setFeedback(null);
        }

        presenter.submitFeedback(batchId, studentAttendance);
    }

    /**
     * Implemented by the parent screen. It supplies the string that sets selectedDate and starts
     * the first refresh.
     */
    public interface ParentCallback {
        void onRefreshRequested();

        String getBatchCode();
    }


    private void showDatePicker(final View view) {
        // Without selectedDate there is no lower bound, so the picker is not shown.
        if(selectedDate == null) {
            return;
        }

        MaterialDatePicker<Long> dialog = createDatePicker();
        dialog.show(getChildFragmentManager(), "TAG_DATE_PICKER");
    }


    private void onMonthPicked(Object selection) {

        Calendar calendar = Calendar.getInstance();
        // The selection from the picker is in milliseconds, and the month is taken from that
        // instant.
        calendar.setTimeInMillis((long) selection);
        presenter.setSelectedMonth(calendar);
        reloadAttendance();
        updateMonthLabel();
    }

    public final void updateMonthLabel() {

        // Without selectedDate, the label text and arrow tints are left unchanged.
        if(selectedDate == null) {
            return;
        }

        Calendar calendar = presenter.getSelectedMonth();
        String formattedDate = DateUtils3.Formatter.formatDate(calendar.getTime(), "MMMM, yyyy");

        tv_date.setText(formattedDate);

        // Each arrow is darker (color_666666) when it can still move and lighter (grayE5) when it
        // is at its limit. These are the same checks used in onLeftDateClick and onRightDateClick.
        if(selectedDate.get(Calendar.MONTH) != calendar.get(Calendar.MONTH)
                || selectedDate.get(Calendar.YEAR) != calendar.get(Calendar.YEAR)) {
            date_left_arrow.setColorFilter(getResources().getColor(R.color.color_666666));
        } else {
            date_left_arrow.setColorFilter(getResources().getColor(R.color.grayE5));
        }


        Calendar now = Calendar.getInstance();

        if(now.get(Calendar.MONTH) != calendar.get(Calendar.MONTH)
                || now.get(Calendar.YEAR) != calendar.get(Calendar.YEAR)) {
            date_right_arrow.setColorFilter(getResources().getColor(R.color.color_666666));
        } else {
            date_right_arrow.setColorFilter(getResources().getColor(R.color.grayE5));
        }
    }

    public final MaterialDatePicker<Long> createDatePicker() {

        Calendar selectedCalendar = presenter.getSelectedMonth();

        // This needs selectedDate to be non-null, which showDatePicker checks before calling here.
        MaterialDatePicker<Long> datePicker = DatePickerFactory.Companion.create(selectedDate.getTimeInMillis(), Calendar.getInstance().getTimeInMillis(), selectedCalendar.getTimeInMillis());
        datePicker.addOnPositiveButtonClickListener(selection -> {
            onMonthPicked(selection);
        });

        return datePicker;
    }


}
