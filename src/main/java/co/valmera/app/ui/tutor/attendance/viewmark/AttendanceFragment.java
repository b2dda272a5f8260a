/*
 * Shows the attendance list for one batch and class in a RecyclerView, and lets the user see a
 * student's rating and feedback and enter a remark in a bottom sheet. The batch id, class id and
 * update permission travel through the arguments set in newInstance and are read back in
 * setupViews, which also creates the adapter that the list methods use. Injection and presenter
 * attachment happen in onCreateView. setAttendanceItems keeps a baseline of the loaded items in
 * attendanceItems. The JSON getters pass the current adapter items to the presenter, and for
 * updates they pass that baseline too.
 */
package co.valmera.app.ui.tutor.attendance.viewmark;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.R;
import co.valmera.app.data.model.attendance.AttendanceItem;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import co.valmera.app.data.analytics.AnalyticsHelper;
import co.valmera.app.tracking.events.analytics.AnalyticsEventSender;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.tutor.attendance.viewmark.AttendancePresenter;
import co.valmera.app.ui.tutor.attendance.viewmark.AttendanceView;
import co.valmera.app.utils.ErrorLogger;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

public class AttendanceFragment extends BaseFragment implements AttendanceView, AttendanceAdapter.AttendanceItemClickListener {
    public static final String TAG = AttendanceFragment.class.getSimpleName();

    @Inject
    public AttendancePresenter<AttendanceView> presenter;
    @BindView(R.id.rv_attendance)
    public RecyclerView rv_attendance;
    @BindView(R.id.tv_no_items)
    public TextView tv_no_items;

    public AttendanceAdapter adapter;
    public BottomSheetDialog remarkDialog;
    /**
     * Read from the arguments in setupViews and passed to the adapter; Bundle.getBoolean yields
     * false if the argument was never set.
     */
    public boolean hasPermission;
    public OnFragmentInteractionListener listener;
    /**
     * Baseline of the items as last loaded, or as last captured by copyAdapterItems, built with
     * ErrorLogger.copyList and sent to the presenter together with the current adapter items when
     * an update is built.
     */
    public ArrayList<AttendanceItem> attendanceItems;
    /**
     * Both are 0 if absent from the arguments, since Bundle.getInt defaults to 0; they are sent
     * with the remark analytics event and with presenter.updateRemark.
     */
    public int batchId, classId;

    public AttendanceFragment() {
    }

    /**
     * These argument keys must match the strings read in setupViews, or the values silently fall
     * back to false and 0.
     */
    public static AttendanceFragment newInstance(boolean updatePermission, int batchId, int classId) {
        AttendanceFragment fragment = new AttendanceFragment();
        Bundle args = new Bundle();
        args.putBoolean("param_attendance_permission", updatePermission);
        args.putInt("PARAM_BATCH_ID", batchId);
        args.putInt("PARAM_CLASS_ID", classId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Resets the baseline to what the adapter currently holds, so a later
     * getUpdateAttendanceObservable pairs the items with this state rather than with the list
     * first loaded.
     */
    public void copyAdapterItems(){
        attendanceItems = ErrorLogger.copyList(adapter.getItems());
    }

    /**
     * AttendanceView callback for a saved remark: shows a confirmation, tells the host through
     * listener and dismisses the sheet, which the save handler has already dismissed before
     * calling the presenter.
     */
    @Override
    public void onRemarkUpdated() {
        Toast.makeText(getViewContext(), R.string.remark_updated_successfully, Toast.LENGTH_LONG).show();
        listener.onRemarkSaved();
        remarkDialog.dismiss();
    }

    @Override
    public void onStatusMessage(String message) {

    }

    public AttendanceAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onAttendanceItemClick(AttendanceItem item) {
        showRemarkSheet(item);
    }

    public ArrayList<AttendanceItem> getAdapterItems() {
        return adapter.getItems();
    }

    /**
     * Despite the name, returns the JsonArray built by the presenter straight away from the
     * current adapter items only.
     */
    public JsonArray getMarkAttendanceObservable() {
        return presenter.getMarkAttendanceJson(adapter.getItems());
    }

    /**
     * Hands the presenter both the edited adapter items and the attendanceItems baseline, so it
     * has the state before and after editing.
     */
    public JsonArray getUpdateAttendanceObservable() {
        return presenter.getUpdateAttendanceJson(adapter.getItems(), attendanceItems);
    }


    /**
     * @return true if there are items in the list
     */
    public boolean hasItems() {
        return adapter.getItemCount() > 0;
    }

    /**
     * The host context must implement OnFragmentInteractionListener; any other context fails at
     * attach time with a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attendance, container, false);
        bindAndInject(view);
        return view;
    }

    /**
     * Order matters: views are bound first, then the presenter field is injected, and only then
     * attachView is called, because presenter is null until inject runs.
     */
    public final void bindAndInject(View view) {
        setUnbinder(ButterKnife.bind(this, view));
        getActivityComponent().inject(this);
        presenter.attachView(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * The adapter gets the passed list itself, while the baseline comes from ErrorLogger.copyList;
     * hasDraft is set before setItems, and the empty-state label is shown only when the adapter
     * reports zero items.
     */
    public void setAttendanceItems(ArrayList<AttendanceItem> items, boolean hasDraft) {
        this.attendanceItems = ErrorLogger.copyList(items);
        adapter.setHasDraft(hasDraft);
        adapter.setItems(items);

        if (adapter.getItemCount() == 0)
            tv_no_items.setVisibility(View.VISIBLE);
        else
            tv_no_items.setVisibility(View.GONE);
    }

    /**
     * Must run before setAttendanceItems, hasItems or either JSON getter, since they all use
     * adapter; the adapter starts empty with this fragment as its click listener, so taps reach
     * onAttendanceItemClick.
     */
    @Override
    public void setupViews(View view) {
        hasPermission = getArguments().getBoolean("param_attendance_permission");
        batchId = getArguments().getInt("PARAM_BATCH_ID");
        classId = getArguments().getInt("PARAM_CLASS_ID");

        rv_attendance.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new AttendanceAdapter(getActivity(), new ArrayList<>(), hasPermission, this);
        rv_attendance.setAdapter(adapter);
    }

    private void dismissRemarkDialog(View v) {
        remarkDialog.dismiss();
    }

    /**
     * Builds a new dialog on each call and replaces remarkDialog, so later dismiss calls act on
     * the sheet opened most recently.
     */
    public final void showRemarkSheet(AttendanceItem item) {
        remarkDialog = new BottomSheetDialog(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_bottomsheet_attendance_remark, null);
        TextView tvRating = view.findViewById(R.id.tv_rating);
        EditText tvRemark = view.findViewById(R.id.et_remark);
        Button button = view.findViewById(R.id.btn_bottom_sheet_save);
        TextView tvStudentFeedback = view.findViewById(R.id.tv_student_feedback);
        RatingBar rbFeedback = view.findViewById(R.id.rb_feedback);
        view.findViewById(co.valmera.kconcept.R.id.iv_close).setOnClickListener(this::dismissRemarkDialog);
        // The bar only displays the student's rating here and cannot be changed.
        rbFeedback.setEnabled(false);
        // With no rating, a not-updated message takes the bar's place; otherwise the bar gets the
        // rating's intValue, so any fraction is dropped, e.g. 3.8 shows as 3 stars.
        if (item.getRating() == null) {
            tvRating.setVisibility(View.VISIBLE);
            tvRating.setText(R.string.feedback_not_updated);
            rbFeedback.setVisibility(View.GONE);
        } else {
            tvRating.setVisibility(View.GONE);
            rbFeedback.setVisibility(View.VISIBLE);
            rbFeedback.setRating(item.getRating().intValue());
        }

        if (item.getFeedback() != null)
            tvStudentFeedback.setText(item.getFeedback());
        else
            tvStudentFeedback.setText(R.string.not_available);

        // Pre-fills an existing remark; a null remark leaves the field empty.
        if (item.getRemark() != null)
            tvRemark.setText(item.getRemark());

        button.setOnClickListener(v -> {
            // Analytics is wrapped so that any exception is only logged and the remark save below
            // still runs; tutorId is added only when the presenter reports a tutor.
            try {
                HashMap<String, Object> eventValueMap = new HashMap<>();
                eventValueMap.put("ACTION", "Attendance feedback remarks");
                eventValueMap.put("batchId", batchId);
                eventValueMap.put("classId", classId);
                AnalyticsHelper.INSTANCE.addDefaultParams(eventValueMap, requireContext());
                if (presenter.isTutor())
                    eventValueMap.put("tutorId", presenter.getDataManager().getTutorId());
                AnalyticsEventSender.INSTANCE.sendEvent("Attendance_feedback remarks", eventValueMap, requireContext());
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }

            // An empty remark only shows a prompt and leaves the sheet open.
            if (tvRemark.getText() != null && !tvRemark.getText().toString().isEmpty()) {
                if (item.getAttendaceId() != -1) {
                    // attendance already exists, update the remark through the presenter
                    remarkDialog.dismiss();
                    presenter.updateRemark(item.getStudentId(), item.getAttendaceId(), tvRemark.getText().toString(), batchId, classId);
                } else {
                    // no attendance record yet, keep the remark on the item in the list
                    item.setRemark(tvRemark.getText().toString());
                    adapter.updateItem(item);
                    remarkDialog.dismiss();
                }
            } else {
                Toast.makeText(getViewContext(), R.string.please_provide_remark, Toast.LENGTH_LONG).show();
            }

        });
        remarkDialog.setContentView(view);
        remarkDialog.show();
        // The sheet container is looked up after setContentView and show, then set to expanded so
        // the whole remark layout opens at full height.
        BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from((FrameLayout) remarkDialog.findViewById(R.id.design_bottom_sheet));
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Implemented by the host activity; onRemarkSaved fires only on the presenter path through
     * onRemarkUpdated, not when a remark is just stored on a local item.
     */
    public interface OnFragmentInteractionListener {
        void onRemarkSaved();
    }
}
