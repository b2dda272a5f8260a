/*
 * Shows the students of a batch or of an online course in a paged, swipe-refreshable list, with
 * per-student actions to open a profile, remove a student, toggle active status and answer join
 * requests. The static factories put every setting into the arguments Bundle, and readArguments
 * copies them into fields, builds the adapter and pager, and may start the first load. All data
 * work goes through the injected StudentFilter presenter, which reports back through showLoading,
 * hideProgress, onStudentsLoaded, onJoinRequestResult and onStudentUpdated. The host context must
 * implement StudentsFragmentListener, whose canAddContent gates every management action.
 */
package co.valmera.app.ui.tutor.batchdetails.students;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.R;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.studentlist.StudentListModel;
import co.valmera.app.ui.common.userprofile.UserProfileActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import co.valmera.app.data.analytics.events.Analytics2;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.common.utils.ViewUtils;
import co.valmera.app.ui.common.utils.dialog.ConfirmDialog;
import core.shared.app.ui.tutor.batch.students.StudentFilter;
import core.shared.app.ui.tutor.batch.students.StudentFilterItem;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.ShareHelper;
import co.valmera.app.utils.ErrorLogger;
import core.shared.app.utils.events.BatchUpdatedEvent;
import core.shared.app.utils.events.BatchUpdatedEvent2;
import core.shared.app.utils.events.ActiveStudentsEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import javax.inject.Inject;

/**
 * Acts as the view for the injected StudentFilter presenter and as the row listener of
 * BatchStudentsAdapter, so presenter results and row taps both land in this class.
 */
public class StudentsFragment extends BaseFragment implements StudentFilterItem, BatchStudentsAdapter.StudentItemListener {
    public static final String TAG = StudentsFragment.class.getSimpleName();

    @BindView(R.id.rv_students)
    public RecyclerView rv_students;

    @BindView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout swipe_refresh_layout;

    @BindView(R.id.ll_no_students)
    public LinearLayout ll_no_students;

    @BindView(R.id.progressBar)
    public ProgressBar progressBar;

    @BindView(R.id.tv_empty_msg)
    public TextView tv_empty_msg;

    @BindView(R.id.tv_empty_sub_msg)
    public TextView tv_empty_sub_msg;

    /**
     * Made visible only when a non-empty page of a non-CURRENT list type is shown, and hidden
     * again by onJoinRequestResult when no students remain.
     */
    @BindView(R.id.fab_wp_share)
    public FloatingActionButton fabWPShare;

    @BindView(R.id.tv_share_wp)
    public TextView tvShareWp;

    /**
     * Shown only in the empty join-request state, and only when the organisation settings report
     * WhatsApp as enabled.
     */
    @BindView(R.id.share_whatsapp_fl)
    public FrameLayout shareWhatsappFL;

    @BindView(R.id.search_layout)
    public View search_layout;

    /**
     * Injected in bindViews and attached there; it also holds the paging state (page, loading,
     * hasMoreItems) and the search term that this fragment reads back.
     */
    @Inject
    public StudentFilter<StudentFilterItem> presenter;

    public BatchStudentsAdapter adapter;
    /**
     * Set from the host context in onAttach and cleared in onDestroy; its canAddContent result
     * decides whether taps, options and join-request answers do anything.
     */
    public StudentsFragmentListener listener;
    /**
     * Any pending callbacks on this handler are removed in onDestroy so none run after the
     * fragment is destroyed.
     */
    public final Handler handler = new Handler();
    /**
     * batchCode is sent with every batch call to the presenter and can be replaced later through
     * setBatchCodeAndOwner or updateBatchCode.
     */
    public String batchCode, batchName, shareMessage;
    /**
     * ownerId falls back to -1 when the argument is absent, and canManageStudents treats -1 as
     * full permission.
     */
    public int batchId, ownerId;
    public boolean isOnlineBatch = false, isOnlineCourse = false, isJoinRequest = false;
    public BatchCoownerSettings coownerSettings;
    /**
     * Decides the adapter mode passed in setupAdapter and whether a loaded page shows the share
     * button and reports a count to the host.
     */
    public String studentsType = AppConstants.StudentListType.CURRENT.getValue();

    /**
     * Recreated each time readArguments runs, after any earlier timer is cancelled, and cancelled
     * again in onDestroy.
     */
    public Timer timer;
    /**
     * Read from the arguments and used only when isOnlineCourse is true; batch instances leave it
     * at the Bundle default of 0.
     */
    public int courseId;

    public StudentsFragment() {
        // Required empty public constructor
    }

    /**
     * Builds a batch-mode fragment; isActive is stored as 1 or 0 because isActive() reads it back
     * as an int, and the course keys are left unset so readArguments takes their defaults.
     */
    public static StudentsFragment createBatchInstance(String shareMessage, String batchCode, String batchName,
                                                       int batchId, int ownerId, boolean isOnlineBatch, String studentsType,
                                                       BatchCoownerSettings coownerSettings, Boolean performApi, Boolean isActive,
                                                       Boolean isJoinRequest) {
        Bundle bundle = new Bundle();
        bundle.putString("PARAM_BATCH_SHARE_MESSAGE", shareMessage);
        bundle.putString("PARAM_BATCH_CODE", batchCode);
        bundle.putString("PARAM_BATCH_NAME", batchName);
        bundle.putInt("PARAM_BATCH_ID", batchId);
        bundle.putInt("PARAM_BATCH_OWNER_ID", ownerId);
        bundle.putBoolean("PARAM_IS_ONLINE_BATCH", isOnlineBatch);
        bundle.putString("PARAM_STUDENTS_TYPE", studentsType);
        bundle.putBoolean("PARAM_PERFORM_API", performApi);
        bundle.putBoolean("PARAM_IS_BATCH_JOIN_REQUEST", isJoinRequest);
        bundle.putInt("PARAM_IS_ACTIVE", isActive ? 1 : 0);
        bundle.putParcelable("param_coowner_settings", coownerSettings);
        StudentsFragment fragment = new StudentsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds a course-mode fragment without batch code, owner or join-request keys, so
     * readArguments sets ownerId to -1 and canManageStudents then returns true.
     */
    public static StudentsFragment createCourseInstance(boolean isOnlineCourse, int courseId, String studentsType,
                                                        BatchCoownerSettings coownerSettings, Boolean performApi,
                                                        Boolean isActive) {
        Bundle bundle = new Bundle();
        bundle.putInt("PARAM_COURSE_ID", courseId);
        bundle.putBoolean("PARAM_IS_ONLINE_COURSE", isOnlineCourse);
        bundle.putString("PARAM_STUDENTS_TYPE", studentsType);
        bundle.putParcelable("param_coowner_settings", coownerSettings);
        bundle.putBoolean("PARAM_PERFORM_API", performApi);
        bundle.putInt("PARAM_IS_ACTIVE", isActive ? 1 : 0);
        StudentsFragment fragment = new StudentsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Fails at attach time with a RuntimeException if the host context does not implement
     * StudentsFragmentListener, rather than failing later on the first listener call.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof StudentsFragmentListener) {
            this.listener = (StudentsFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Inflation is followed by bindViews, which binds the views, injects and attaches the
     * presenter, then sets up the UI.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_students, container, false);
        bindViews(rootView);
        return rootView;
    }

    /**
     * Detaches the presenter, drops the listener, clears handler callbacks and cancels the timer
     * before handing over to the superclass.
     */
    @Override
    public void onDestroy() {
        if (presenter != null)
            presenter.detachView();
        listener = null;
        handler.removeCallbacksAndMessages(null);
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    /**
     * The swipe layout's spinner serves as the loading indicator that the presenter toggles
     * through showLoading and hideProgress.
     */
    @Override
    public void showLoading() {
        swipe_refresh_layout.setRefreshing(true);
    }

    /**
     * Opens the student's profile only when the host allows content management and the list is not
     * a course list; request code 123 brings a RESULT_OK back to onActivityResult, which reloads
     * from the first page.
     */
    @Override
    public void onStudentClick(StudentBaseModel studentBaseModel) {
        if (listener.canAddContent()) {
            if (!isOnlineCourse) {
                Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                intent.putExtra("EXTRA_USER_ID", String.valueOf(studentBaseModel.getId()));
                intent.putExtra("EXTRA_OPENED_BATCH_CODE", batchCode);
                startActivityForResult(intent, 123);
            }
        }
    }

    /**
     * Does nothing unless canAddContent is true; otherwise builds a bottom sheet whose first
     * option removes the student and whose second toggles the student's active status.
     */
    @Override
    public void showStudentOptions(StudentBaseModel studentBaseModel) {
        if (listener.canAddContent()) {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(requireContext());
            View view = getLayoutInflater().inflate(R.layout.layout_bottomsheet_2_option_new, null);
            TextView option1 = (TextView) view.findViewById(R.id.tv_option_1);
            TextView option2 = (TextView) view.findViewById(R.id.tv_option_2);
            TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
            LinearLayout llHeader = (LinearLayout) view.findViewById(co.valmera.kconcept.R.id.ll_header);

            option1.setText(getString(R.string.remove_from_batch));
            // An active flag of 1 offers "make inactive"; any other value offers "make active".
            if (studentBaseModel.getIsStudentActive() == 1) {
                option2.setText(getString(R.string.make_inactive_in_batch));
                option2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unpublish_course, 0, 0, 0);
            } else {
                option2.setText(getString(R.string.make_active_in_batch));
                option2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_make_active, 0, 0, 0);
            }
            option1.setVisibility(View.VISIBLE);
            option2.setVisibility(View.VISIBLE);
            llHeader.setVisibility(View.GONE);

            option1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_delete_new, 0, 0, 0);

            // Each handler receives the sheet so it can dismiss it after the user acts.
            option1.setOnClickListener(view1 -> showRemoveConfirmation(bottomSheetDialog, studentBaseModel, view1));
            option2.setOnClickListener(view12 -> showToggleActiveDialog(studentBaseModel, bottomSheetDialog, view12));

            cancel.setOnClickListener(v -> bottomSheetDialog.dismiss());

            bottomSheetDialog.setContentView(view);
            bottomSheetDialog.show();
        }
    }

    /**
     * Confirming dismisses the sheet, asks the presenter to remove the student from the current
     * batch, then logs an analytics event only when analytics is enabled; an exception while
     * logging is recorded and does not undo the removal. Cancelling leaves the sheet open.
     */
    private void showRemoveConfirmation(BottomSheetDialog bottomSheetDialog, StudentBaseModel studentBaseModel, View view1) {
        Dialog confirmDialog = new ConfirmDialog(requireContext(), 3,
                R.drawable.ic_delete_dialog, getString(R.string.remove_confirmation), getString(R.string.remove_this_student),
                getString(R.string.yes_remove),
                new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onPositiveButtonClicked(int actionId) {
                        bottomSheetDialog.dismiss();
                        presenter.removeStudent(studentBaseModel.getStudentId(), batchCode);

                        if (presenter.isAnalyticsEnabled()) {

                            try {
                                HashMap<String, Object> properties = new HashMap<>();
                                properties.put("batch_id", batchId);
                                properties.put("batch_name", batchName);
                                properties.put("tutor_id", presenter.getDataManager().getTutorId());

                                Analytics2.logEvent("batch_add_students_student_removed_from_batch", properties, requireContext());
                            } catch (Exception e) {
                                ErrorLogger.logException(e);
                            }

                        }
                    }

                    @Override
                    public void onNegativeButtonClicked(int actionId) {

                    }
                }, true, getString(R.string.cancel), true);
        confirmDialog.show();
    }

    /**
     * Title, message and icon all follow the student's current flag compared with YesNoFlag.YES;
     * the sheet is dismissed as soon as the dialog is shown, unlike the remove flow, which waits
     * for confirmation.
     */
    private void showToggleActiveDialog(StudentBaseModel studentBaseModel, BottomSheetDialog bottomSheetDialog, View view12) {
        String title, message, buttonText;
        title = studentBaseModel.getIsStudentActive() == AppConstants.YesNoFlag.YES.getValue() ? getString(R.string.make_inactive) :
                getString(R.string.make_active);
        message = studentBaseModel.getIsStudentActive() == AppConstants.YesNoFlag.YES.getValue() ? getString(R.string.are_you_sure_you_want_to_make) +
                " " + studentBaseModel.getName() + " " + getString(R.string.inactive_in_batch) :
                getString(R.string.are_you_sure_you_want_to_make) + " " + studentBaseModel.getName() + " " + getString(R.string.active_in_batch);
        buttonText = getString(R.string.okay);

        Dialog confirmDialog = new ConfirmDialog(requireContext(), 1,
                studentBaseModel.getIsStudentActive() == AppConstants.YesNoFlag.YES.getValue() ? R.drawable.ic_unpublish_course
                        : R.drawable.ic_publish_course, title, message, buttonText,
                new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onPositiveButtonClicked(int actionId) {
                        // Flips the status: a flag of 1 sends 0, and any other value sends 1; for
                        // example, an active student (1) is sent 0.
                        presenter.updateStudentStatus(studentBaseModel.getStudentId(), batchCode, studentBaseModel.getIsStudentActive() == 1 ? 0 : 1);

                        if (presenter.isAnalyticsEnabled()) {

                            try {
                                HashMap<String, Object> properties = new HashMap<>();
                                properties.put("batch_id", batchId);
                                properties.put("batch_name", batchName);
                                properties.put("tutor_id", presenter.getDataManager().getTutorId());

                                // The event name is taken from the flag before the update, so a
                                // student with flag 1 logs the "inactive" event.
                                String eventname = studentBaseModel.getIsStudentActive() == 1 ?
                                        "batch_add_students_student_inactive_from_batch"
                                        : "batch_add_students_student_active_from_batch";
                                Analytics2.logEvent(eventname, properties, requireContext());
                            } catch (Exception e) {
                                ErrorLogger.logException(e);
                            }
                        }
                    }

                    @Override
                    public void onNegativeButtonClicked(int actionId) {

                    }
                }, false, "", true);
        confirmDialog.show();
        bottomSheetDialog.dismiss();
    }

    @Override
    public void hideProgress() {
        swipe_refresh_layout.setRefreshing(false);
    }

    /**
     * Updates the values used by later presenter calls and by canManageStudents; the adapter's
     * manage permission, which is set only in setupAdapter, is not recomputed here.
     */
    public void setBatchCodeAndOwner(String batchCode, int ownerId) {
        this.batchCode = batchCode;
        this.ownerId = ownerId;
    }

    /**
     * Only when canAddContent allows it, calls respondToJoinRequest with the current batch code,
     * student id -1 and both flags true; the accept and decline handlers make the same call with a
     * real student id and the second flag false.
     */
    public void fetchJoinRequests() {
        if (listener.canAddContent()) {
            presenter.respondToJoinRequest(batchCode, -1, true, true);
        }
    }

    public void updateBatchCode(String batchCode) {
        this.batchCode = batchCode;
    }

    /**
     * Function to setup ui for students
     *
     * @param students students
     */
    public final void showStudents(StudentListModel.StudentList students) {
        // Appends the page to the adapter, so the item count covers every page loaded since the
        // last full reload, because fetchStudents clears the adapter whenever clearAll is true.
        adapter.setStudentItemListener(this);
        adapter.addStudents(students.getStudents());
        if (adapter.getItemCount() > 0) {
            // The share button and host count are updated only for list types other than CURRENT.
            if (!studentsType.equals(AppConstants.StudentListType.CURRENT.getValue())) {
                fabWPShare.setVisibility(View.VISIBLE);
                listener.setHasStudents(true);
                listener.updateStudentCount(adapter.getItemCount());
            }

            ll_no_students.setVisibility(View.GONE);
        } else {
            ll_no_students.setVisibility(View.VISIBLE);
            // A null search term means no search is active; an empty result during a search shows
            // only "no results found".
            if (presenter.getSearchTerm() == null) {
                tv_empty_sub_msg.setVisibility(View.VISIBLE);
                // isActive() of 0 marks the inactive or join-request tab, which gets its own empty
                // text instead of the add-students prompt.
                if (isActive() == 0) {
                    if (isJoinRequest) {
                        tv_empty_msg.setText(getString(R.string.no_new_requests));
                        tv_empty_sub_msg.setVisibility(View.VISIBLE);
                        // Builds the sub-message as HTML so the batch code appears bold between
                        // literal angle brackets; for example, code ABC renders as "<ABC>" in
                        // bold.
                        tv_empty_sub_msg.setText(Html.fromHtml(getString(R.string.share_batch_code) + " &lt;<b>" +
                                batchCode + "</b>&gt; " + getString(R.string.with_your_students_to_join_the_batch)));
                        tvShareWp.setText(ViewUtils.formatText(getString(R.string.share_batch_code)));
                        // The WhatsApp frame is shown only when organisation settings exist and
                        // the WhatsApp flag equals YES.
                        if (presenter.getOrgSettings() != null) {
                            if (presenter.getOrgSettings().getIsWhatsAppEnabled() == AppConstants.YesNoFlag.YES.getValue())
                                shareWhatsappFL.setVisibility(View.VISIBLE);
                        }
                    } else {
                        tv_empty_msg.setText(getString(R.string.no_inactive_students_in_batch));
                        tv_empty_sub_msg.setVisibility(View.GONE);
                    }
                } else {
                    tv_empty_sub_msg.setVisibility(View.VISIBLE);
                    if (isOnlineCourse || isOnlineBatch) {
                        tv_empty_msg.setText(getString(R.string.no_students_in_course));
                    } else {
                        tv_empty_msg.setText(getString(R.string.add_your_students));
                    }
                }
            } else {
                tv_empty_msg.setText(getString(R.string.no_results_found));
                tv_empty_sub_msg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Function to setup adapter for students list
     */
    public final void setupAdapter() {
        // Starts with an empty list and picks mode 98 for the CURRENT list type and 99 otherwise;
        // it reads studentsType, isOnlineCourse and the permission fields, so it must run after
        // those are read from the arguments.
        adapter = new BatchStudentsAdapter(getActivity(), new ArrayList<>(), studentsType.equals(AppConstants.StudentListType.CURRENT.getValue())
                ? 98 : 99);
        adapter.setOnlineCourse(isOnlineCourse);
        rv_students.setAdapter(adapter);
        //setting permission to manage students
        adapter.setCanManageStudents(canManageStudents());
        adapter.setStudentItemListener(this);

        // Profile taps open the profile directly, without the canAddContent and course checks that
        // onStudentClick applies, and use the same request code 123.
        adapter.setProfileClickListener(new BatchStudentsAdapter.ProfileClickListener() {
            @Override
            public void onProfileClick(StudentBaseModel studentBaseModel) {
                Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                intent.putExtra("EXTRA_USER_ID", String.valueOf(studentBaseModel.getId()));
                intent.putExtra("EXTRA_OPENED_BATCH_CODE", batchCode);
                startActivityForResult(intent, 123);
            }
        });

        // Accept and decline both act only when canAddContent is true, sending the student id with
        // the accepted flag and the second flag false before logging the analytics event.
        adapter.setJoinRequestListener(new BatchStudentsAdapter.JoinRequestListener() {
            @Override
            public void onDecline(StudentBaseModel model) {
                if (listener.canAddContent()) {
                    presenter.respondToJoinRequest(batchCode, model.getStudentId(), false, false);
                    try {
                        HashMap<String, Object> properties = new HashMap<>();
                        properties.put("batch_id", batchId);
                        properties.put("batch_name", batchName);
                        properties.put("tutor_id", presenter.getDataManager().getTutorId());
                        properties.put("screen_name", "batch");

                        Analytics2.logEvent("batch_add_students_join_request_declined",
                                properties, requireContext());
                    } catch (Exception e) {
                        ErrorLogger.logException(e);
                    }
                }
            }

            @Override
            public void onAccept(StudentBaseModel model) {
                if (listener.canAddContent()) {
                    presenter.respondToJoinRequest(batchCode, model.getStudentId(), true, false);
                    if (presenter.isAnalyticsEnabled()) {
                        try {
                            HashMap<String, Object> properties = new HashMap<>();
                            properties.put("batch_id", batchId);
                            properties.put("batch_name", batchName);
                            properties.put("tutor_id", presenter.getDataManager().getTutorId());
                            properties.put("screen_name", "batch");

                            Analytics2.logEvent("batch_add_students_join_request_accepted",
                                    properties, requireContext());
                        } catch (Exception e) {
                            ErrorLogger.logException(e);
                        }
                    }
                }
            }
        });
    }

    /**
     * The order matters: ButterKnife fills the view fields, injection makes the presenter non-null
     * and attachView connects it before setupUi runs the UI setup that uses both.
     */
    public final void bindViews(View rootView) {
        setUnbinder(ButterKnife.bind(this, rootView));
        getActivityComponent().inject(this);
        presenter.attachView(this);
        setupUi((ViewGroup) rootView);
    }

    /**
     * Grants management when no owner is known (-1), when there are no co-owner settings, when the
     * current user is the owner, or when the co-owner permission is YES; short-circuiting ensures
     * the permission getter is called only when coownerSettings is not null.
     */
    public final boolean canManageStudents() {
        return ownerId == -1 || coownerSettings == null || presenter.isCurrentUser(ownerId) || coownerSettings.getStudentManagementPermission() == AppConstants.YesNoFlag.YES.getValue();
    }

    /**
     * Does nothing when shareMessage is null or empty, which is always the case for course
     * instances since their factory never sets the share message.
     */
    @OnClick(R.id.fab_wp_share)
    public void setFabWPShare() {
        if (!TextUtils.isEmpty(shareMessage)) {
            ShareHelper.Companion.getInstance().shareOnWhatsapp(shareMessage, requireContext());
        }
    }

    /**
     * Shares the same message as the floating button and is skipped in the same way when no
     * message is set.
     */
    @OnClick(R.id.share_whatsapp_fl)
    public void setShareWhatsappFL() {
        if (!TextUtils.isEmpty(shareMessage)) {
            ShareHelper.Companion.getInstance().shareOnWhatsapp(shareMessage, requireContext());
        }
    }

    /**
     * View setup here consists entirely of reading arguments, which also builds the list and may
     * start loading.
     */
    @Override
    public void initViews(View view) {
        readArguments(view);
    }

    /**
     * Copies every argument into fields, sets the empty-state texts, builds the layout manager,
     * adapter, refresh and scroll listeners, resets the timer, and loads data once when
     * PARAM_PERFORM_API is true and nothing has been loaded yet.
     */
    @Override
    public void readArguments(View view) {
        batchCode = getArguments().getString("PARAM_BATCH_CODE");
        batchName = getArguments().getString("PARAM_BATCH_NAME");
        shareMessage = getArguments().getString("PARAM_BATCH_SHARE_MESSAGE");
        batchId = getArguments().getInt("PARAM_BATCH_ID", -1);
        ownerId = getArguments().getInt("PARAM_BATCH_OWNER_ID", -1);
        isOnlineBatch = getArguments().getBoolean("PARAM_IS_ONLINE_BATCH", false);
        coownerSettings = getArguments().getParcelable("param_coowner_settings");
        studentsType = getArguments().getString("PARAM_STUDENTS_TYPE", AppConstants.StudentListType.CURRENT.getValue());
        isJoinRequest = getArguments().getBoolean("PARAM_IS_BATCH_JOIN_REQUEST", false);
        // Batch instances do not set this key, so courseId falls back to the Bundle default of 0.
        courseId = getArguments().getInt("PARAM_COURSE_ID");
        isOnlineCourse = getArguments().getBoolean("PARAM_IS_ONLINE_COURSE", false);

        if (isOnlineBatch || isOnlineCourse) {
            tv_empty_msg.setText(getString(R.string.no_students_in_course));
            tv_empty_sub_msg.setText(getString(R.string.no_purchase_done_yet));
        }
        // Runs after the online-text branch, so on the inactive tab its text replaces the course
        // text.
        if (isActive() == 0) {
            if (isJoinRequest) {
                tv_empty_msg.setText(getString(R.string.no_student_has_sent_join_request));
            } else {
                tv_empty_msg.setText(getString(R.string.no_inactive_students_in_batch));
            }
            tv_empty_sub_msg.setVisibility(View.GONE);
            tv_empty_sub_msg.setText(getString(R.string.no_purchase_done_yet));
        }

        // The layout manager must be set before scrolling starts because onScrolled casts it to
        // LinearLayoutManager.
        rv_students.setLayoutManager(new LinearLayoutManager(getActivity()));

        setupAdapter();

        swipe_refresh_layout.setOnRefreshListener(() -> refreshStudents());

        rv_students.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int pos = layoutManager.findLastVisibleItemPosition();
                // load the next page once the last item is visible
                if ((pos + 1) == layoutManager.getItemCount()) {
                    // Requests the next page only when no request is in flight and more pages
                    // remain; for example, with 20 items and last visible position 19, 19 + 1
                    // equals 20, so fetchStudents runs with clearAll false.
                    if (!presenter.isLoading() && presenter.hasMoreItems()) {
                        fetchStudents(false, studentsType);
                    }
                }
            }
        });

        if (timer != null)
            timer.cancel();
        timer = new Timer();

        AppConstants.logClickEvent(getContext(), "Student tab click tutor");
        // With PARAM_PERFORM_API false, nothing loads until loadData is called; the isDataLoaded
        // check prevents a second load when the arguments are read again.
        if (getArguments().getBoolean("PARAM_PERFORM_API", false) && !isDataLoaded()) {
            loadData();
        }
    }

    /**
     * Defaults to 1, so a fragment built without this key counts as the active tab.
     */
    @Override
    public Integer isActive() {
        return getArguments().getInt("PARAM_IS_ACTIVE", 1);
    }

    /**
     * Both request codes reload from the first page on RESULT_OK; 123 is the code used when
     * opening a student profile from this fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1554) {
            if (resultCode == Activity.RESULT_OK) {
                fetchStudents(true, studentsType);
            }
        }

        if (requestCode == 123) {
            if (resultCode == Activity.RESULT_OK) {
                fetchStudents(true, studentsType);
            }
        }
    }

    /**
     * Stops the pull spinner at once and then runs a full reload, leaving the presenter to show
     * progress through showLoading if it chooses.
     */
    private void refreshStudents() {
        swipe_refresh_layout.setRefreshing(false);
        fetchStudents(true, studentsType);
    }

    /**
     * After logging the outcome, hides the share button and reports the remaining count to the
     * host when all requests are joined or the adapter is empty; any exception during the UI
     * update is logged and swallowed.
     */
    @Override
    public void onJoinRequestResult(boolean accepted, boolean allJoined) {
        if (accepted) {
            AppConstants.logEvent("Student request accept");
            AppConstants.logUserEvent(getContext(), "Student request accept");
        } else {
            AppConstants.logEvent("Student request denied");
            AppConstants.logUserEvent(getContext(), "Student request denied");
        }

        // update UI
        try {
            if (allJoined || adapter.getItemCount() == 0) {
                listener.setHasStudents(false);
                fabWPShare.setVisibility(View.GONE);
                listener.updateStudentCount(adapter.getItemCount());
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Renders the page, then pushes the active and inactive counts to the parent
     * BatchStudentFragment; if the parent is another type, the failed cast is logged and the list
     * still shows.
     */
    @Override
    public void onStudentsLoaded(StudentListModel.StudentList studentList) {
        showStudents(studentList);
        try {
            ((BatchStudentFragment) getParentFragment()).updateTabTitles(studentList.getActiveStudentsCount(),
                    studentList.getInactiveStudentsCount());
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Marks the data as loaded so that readArguments does not start a second initial load.
     */
    @Override
    public void loadData() {
        fetchStudents(true, studentsType);
        setDataLoaded(true);
    }

    /**
     * clearAll empties the adapter and resets the presenter to the first page with more items
     * expected; the presenter call then uses courseId in course mode and batchCode otherwise,
     * passing the given type.
     */
    public void fetchStudents(boolean clearAll, String type) {
        if (clearAll) {
            adapter.clear();
            presenter.resetPage();
            presenter.setHasMoreItems(true);
        }
        if (isOnlineCourse) {
            presenter.fetchCourseStudents(courseId, type);
        } else {
            presenter.fetchBatchStudents(batchCode, type);
        }
    }

    /**
     * Reloads from the first page, then sends three events on the application event bus;
     * ActiveStudentsEvent carries true only when this is the active tab (isActive() equals 1).
     */
    @Override
    public void onStudentUpdated() {
        fetchStudents(true, studentsType);
        ((ValmeraApplication) requireContext().getApplicationContext()).getEventBus().send(new ActiveStudentsEvent(isActive().intValue() == 1));
        ((ValmeraApplication) requireContext().getApplicationContext()).getEventBus().send(new BatchUpdatedEvent2());
        ((ValmeraApplication) requireContext().getApplicationContext()).getEventBus().send(new BatchUpdatedEvent());
    }

    /**
     * The host context must implement this contract, as onAttach enforces; this fragment calls
     * canAddContent, setHasStudents and updateStudentCount on it.
     */
    public interface StudentsFragmentListener {
        boolean canAddContent();

        void setHasStudents(boolean hasStudents);

        void updateStudentCount(int studentCount);

        void onRefreshRequested();
    }

}
