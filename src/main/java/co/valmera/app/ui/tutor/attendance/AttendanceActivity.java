/*
 * Runs the screen where a tutor marks or updates one batch's attendance for one date, either for a
 * scheduled class event or with no event. onCreate reads the batch, co-owner settings, date and
 * optional event from the intent, then injects and attaches the presenter, builds the views and
 * embeds an AttendanceFragment that holds the student list. The presenter reports back through the
 * AttendanceView callbacks, and onAttendanceLoaded fills the header and picks the mode. The
 * attendanceMode field (90 for marking, 93 for updating) then decides which JSON the fragment
 * produces, which presenter call submits it and whether a topic change goes to the server at once.
 */
package co.valmera.app.ui.tutor.attendance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import androidx.core.view.ViewCompat;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.R;
import co.valmera.app.data.model.attendance.AttendanceItem;
import co.valmera.app.data.model.attendance.AttendanceItemModel;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.batch.overview.Timing;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.attendance.viewmark.AttendanceFragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import co.valmera.app.data.analytics.EventTracker;
import co.valmera.app.data.analytics.events.Analytics;
import co.valmera.app.data.analytics.events.Analytics2;
import co.valmera.app.ui.common.utils.ViewUtils;
import co.valmera.app.ui.common.utils.dialogs.EditAnnouncementDialog;
import co.valmera.app.ui.common.utils.listeners.EditDialogListener;
import co.valmera.app.ui.tutor.attendance.AttendanceView;
import co.valmera.app.ui.tutor.attendance.MvpPresenter;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.DateUtils3;
import co.valmera.app.utils.DeeplinkNavigator;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.ErrorLogger;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Acts as the presenter's view and as the listener for the embedded list fragment, so most list
 * changes come back here as presenter callbacks.
 */
public class AttendanceActivity extends BaseActivity implements AttendanceView, AttendanceFragment.OnFragmentInteractionListener {

    @BindView(R.id.search_view)
    public SearchView search_view;
    @BindView(R.id.tv_students)
    public TextView tv_students;
    @BindView(R.id.tv_students_total)
    public TextView tv_students_total;
    @BindView(R.id.frame_layout)
    public FrameLayout frameLayout;
    @BindView(R.id.tv_batch_name)
    public TextView tv_batch_name;
    @BindView(R.id.layout_search)
    public LinearLayout layout_search;
    @BindView(R.id.tv_search)
    public TextView tv_search;
    @BindView(R.id.tv_topic)
    public TextView tv_topic;
    @BindView(R.id.ll_topic)
    public LinearLayout ll_topic;
    @BindView(R.id.ll_data)
    public LinearLayout ll_data;
    @BindView(R.id.button_attendance)
    public Button button_attendance;
    @BindView(R.id.iv_down_icon)
    public ImageView iv_down_icon;
    @BindView(R.id.ll_help_videos)
    public LinearLayout ll_help_videos;
    @BindView(R.id.tv_add_topic)
    public TextView tv_add_topic;
    @BindView(R.id.tv_topic_label)
    public TextView tv_topic_label;
    @BindView(R.id.tv_rating)
    public TextView tv_rating;
    @BindView(R.id.iv_rating)
    public ImageView iv_rating;
    /**
     * Injected in initInjection and is null until then, which matters when onCreate returns early.
     */
    @Inject
    public MvpPresenter<AttendanceView> presenter;
    /**
     * Read from the intent in onCreate; the screen finishes before any use when it is missing.
     */
    public BatchBaseModel batch;
    public BatchCoownerSettings coownerSettings;
    /**
     * Starts as the intent's event and is replaced in onAttendanceLoaded by the loaded model's
     * subject; it is left null in no-event mode.
     */
    public Timing timing;
    /**
     * Expected in yyyy-MM-dd form, since every display conversion parses it with that pattern.
     */
    public String date;
    /**
     * Created in addAttendanceFragment; the callbacks and the button handler dereference it, so it
     * must exist before the first fetch returns.
     */
    public AttendanceFragment attendanceFragment;
    public HelpVideoData helpVideo = null;
    /**
     * Flipped by switchHeaderVisibilty to show or hide the class details row.
     */
    public Boolean headerExpanded = false;
    /**
     * When true, -1 is sent to the presenter in place of a class or timing id; it is also forced
     * true when the event has class id 0.
     */
    public Boolean noEventAttendance = false;
    // 90: marking new attendance, 93: updating already marked attendance
    public int attendanceMode;
    /**
     * One of the three grants checked in canEditAttendance.
     */
    public Boolean canTakeAttendance = false;
    /**
     * Current class topic. In mark mode it is only kept locally and sent with the attendance; in
     * update mode a change is saved at once.
     */
    public String topic;


    /**
     * Reads the SMS checkbox when Save is tapped, so a toggle made in the sheet is honoured, then
     * closes the sheet.
     */
    private void saveFromBottomSheet(CheckBox cbSms, BottomSheetDialog bottomSheetDialog, View v) {
        markAttendance(cbSms.isChecked());
        bottomSheetDialog.dismiss();
    }

    /**
     * Pulls a different JSON array from the fragment for each mode. Marking sends the topic along
     * with it. Updating omits it because the topic is saved through updateTopic. An empty array
     * shows a mode-specific error and nothing is sent.
     */
    public final void markAttendance(boolean isSmsChecked) {
        if (attendanceMode == 90) {
            JsonArray jsonArray = attendanceFragment.getMarkAttendanceObservable();
            if (jsonArray.size() > 0) {
                presenter.submitAttendance(batch.getBatchId(), date, jsonArray, isSmsChecked, noEventAttendance ? -1 : timing.getClassId(), topic);
            } else {
                showError(getString(R.string.error_marking_attendance));
            }
        } else if (attendanceMode == 93) {
            JsonArray jsonArray = attendanceFragment.getUpdateAttendanceObservable();
            if (jsonArray.size() > 0) {
                presenter.submitAttendanceUpdate(batch.getBatchId(), date, jsonArray, isSmsChecked, noEventAttendance ? -1 : timing.getClassId());
            } else {
                showError(getString(R.string.update_at_least_one_attendance));
            }
        }
    }

    private void onHelpVideoClicked(View v) {
        DeeplinkNavigator.DeeplinkHelperInstance.openHelpVideo(this, helpVideo);
    }

    /**
     * Hides the placeholder label while the search field is open.
     */
    private void onSearchOpened(View v) {
        tv_search.setVisibility(View.GONE);
    }

    /**
     * Returning false leaves SearchView's default close handling in place, so it still collapses.
     */
    private boolean onSearchClosed() {
        tv_search.setVisibility(View.VISIBLE);
        return false;
    }

    /**
     * Replaces any fragment already in the container and records it on the back stack. The
     * fragment gets the edit permission, the batch id and the timing id (not the class id), or -1
     * in no-event mode.
     */
    public final void addAttendanceFragment(){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        attendanceFragment = AttendanceFragment.newInstance(canEditAttendance(), batch.getBatchId(), noEventAttendance ? -1 : timing.getId());
        transaction.replace(R.id.frame_layout, attendanceFragment, AttendanceFragment.TAG).addToBackStack(AttendanceFragment.TAG);
        transaction.commit();
    }

    /**
     * Static accessors used by the anonymous dialog listener in addTopic to reach this instance's
     * state.
     */
    public static BatchBaseModel getBatch(AttendanceActivity attendanceActivity) {
        return attendanceActivity.batch;
    }

    public static String getTopic(AttendanceActivity attendanceActivity) {
        return attendanceActivity.topic;
    }

    /**
     * Goes through setTopicAndSave, so the current mode decides whether the topic is also saved to
     * the server.
     */
    public static void setTopic(AttendanceActivity attendanceActivity, String topic) {
        attendanceActivity.setTopicAndSave(topic);
    }

    public static AttendanceFragment getAttendanceFragment(AttendanceActivity attendanceActivity) {
        return attendanceActivity.attendanceFragment;
    }

    @Override
    public void onTopicLoaded() {
        showTopic(topic);
    }

    /**
     * The local date shadows the field and holds it reformatted to the default display format.
     * Each end is blank when its time is null. For example, a start time with no end gives
     * "date,start - ".
     */
    public final void showTimings() {
        String date = DateUtils3.Formatter.convertDateFormat(this.date, "yyyy-MM-dd", DateUtils3.DEFAULT_DATE_FORMAT);
        String startTime = "", endTime = "";
        if (timing.getStart() != null) {
            startTime = date + "," + DateUtils2.formatTime(timing.getStart());
        }

        if (timing.getEnd() != null) {
            endTime = date + "," + DateUtils2.formatTime(timing.getEnd());
        }
        ((TextView) findViewById(R.id.id_tv_timimgs)).setText(startTime + " - " + endTime);
    }

    /**
     * The true flag tells the fragment the list is being marked for the first time, and mode 90
     * routes the next submit to submitAttendance.
     */
    public final void showMarkMode(ArrayList<AttendanceItem> attendanceItemArrayList) {
        attendanceFragment.setAttendanceItems(attendanceItemArrayList, true);
        button_attendance.setText(R.string.mark_attendance);
        attendanceMode = 90;
    }

    /**
     * Only used for event attendance, since it reads subject and faculty from timing.
     */
    public final void showClassHeader(){
        iv_down_icon.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_subject)).setText(timing.getSubjectName());
        ((TextView) findViewById(R.id.tv_faculty)).setText(timing.getFacultyName());
        showTimings();
    }

    /**
     * Records the update, adding a separate non-SMS event when no SMS was sent. The property map
     * is built inside try so that a failure such as null subjects is only logged and never
     * interrupts the flow.
     */
    @Override
    public void onAttendanceUpdated(boolean sendSms) {
        AnalyticsManager.getInstance().recordAction(this);
        AppConstants.trackEvent("Attendance Update");
        if (!sendSms) {
            AppConstants.trackEvent("Attendance update non sms");
            AppConstants.trackUserEvent(this, "Attendance update non sms");
        }
        try {
            HashMap<String, Object> props = new HashMap<>();
            props.put("ACTION", "Batch attendance updated");
            props.put("batchId", batch.getBatchId());
            props.put("batchCode", batch.getBatchCode());
            props.put("batchName", batch.getName());
            props.put("batchCategory", batch.getCategoryName());
            props.put("batchSubject", batch.getSubjects().toString());
            props.put("batchCourse", batch.getCourseName());
            EventTracker.addCommonProperties(props, this);

            props.put("tutorId", presenter.getDataManager().getTutorId());
            Analytics.AnalyticsEventSender.sendEvent("Attendance_attendance updated", props, this);
        } catch (Exception e) {
           ErrorLogger.logException(e);
        }
    }

    /**
     * Mirrors showMarkMode with the false flag, and mode 93 routes the next submit to
     * submitAttendanceUpdate.
     */
    public final void showUpdateMode(ArrayList<AttendanceItem> attendanceItemArrayList) {
        attendanceFragment.setAttendanceItems(attendanceItemArrayList, false);
        button_attendance.setText(R.string.update_attendance);
        attendanceMode = 93;
    }

    public final void initInjection(){
        getActivityComponent().inject(this);
        setUnBinder(ButterKnife.bind(this));
        presenter.onAttach(this);
    }

    /**
     * After a reset the record exists on the server, so the screen switches to update mode,
     * refetches, and has the fragment copy its adapter items.
     */
    @Override
    public void onAttendanceReset() {
        // show update button
        button_attendance.setText(R.string.update_attendance);
        attendanceMode = 93;
        onRemarkSaved();
        attendanceFragment.copyAdapterItems();
    }

    /**
     * Takes the first non-null help video whose type is MARK_ATTENDANCE. The section is hidden
     * when none matches or the user is not a tutor. When the presenter has no list at all, the
     * section's visibility and click listener are left unchanged.
     */
    public final void showHelpVideo() {
        if (presenter.getHelpVideos() != null) {
            for (HelpVideoData hv : presenter.getHelpVideos()) {
                if (hv != null) {
                    if (hv.getType().equals(AppConstants.HelpVideoType.MARK_ATTENDANCE.getValue())) {
                        helpVideo = hv;
                        break;
                    }
                }
            }

            if (helpVideo == null || !presenter.isTutor()) {
                ll_help_videos.setVisibility(View.GONE);
            } else {
                ll_help_videos.setVisibility(View.VISIBLE);
                ((TextView) ll_help_videos.findViewById(R.id.tv_help_text)).setText(helpVideo.getButtonText());
            }

            // The listener is set even when the section is hidden, and it opens the matched video.
            ll_help_videos.setOnClickListener(v -> onHelpVideoClicked(v));
        }
    }

    /**
     * Filters the fragment's adapter on every text change, and an empty query filters with "" to
     * show the whole list again.
     */
    public final void setupSearch(){
        search_view.findViewById(R.id.search_plate).setBackgroundColor(getResources().getColor(R.color.white));
        search_view.setOnSearchClickListener(this::onSearchOpened);
        search_view.setOnCloseListener(()->onSearchClosed());
        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false keeps SearchView's default submit handling, since filtering
                // already happens as the user types.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (TextUtils.isEmpty(newText)) {
                    getAttendanceFragment(AttendanceActivity.this).getAdapter().getFilter().filter("");
                } else {
                    getAttendanceFragment(AttendanceActivity.this).getAdapter().getFilter().filter(newText);
                }
                // Returning true marks the change as handled by this listener.
                return true;
            }
        });
    }

    /**
     * The toolbar id comes from the co.valmera.kconcept R class rather than this app's R.
     */
    public final void setupToolbar(){
        setSupportActionBar((Toolbar) findViewById(co.valmera.kconcept.R.id.toolbar));
        getSupportActionBar().setTitle(R.string.class_attendance);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The fragment is added before fetchAttendance because the load callbacks write into it. Users
     * who cannot edit still see the list, with a faculty access message. The help video lookup
     * runs last.
     */
    public final void initViews(){
        setupToolbar();
        if (!noEventAttendance) {
            showClassHeader();
        } else {
            iv_down_icon.setVisibility(View.GONE);
        }
        setupSearch();
        addAttendanceFragment();
        // Nested scrolling on the container is turned off.
        ViewCompat.setNestedScrollingEnabled(this.frameLayout, false);
        presenter.fetchAttendance(batch.getBatchId(), date, noEventAttendance ? -1 : timing.getClassId());
        if (!canEditAttendance()) {
            showMessage(R.string.faculty_access_error, true);
        }

        showHelpVideo();
    }

    /**
     * Builds and shows the confirmation sheet with the date, counts and topic, and the Save button
     * submits through saveFromBottomSheet.
     */
    public final void showConfirmSheet(String todaysDate, int present, int absent, String topic) {

        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_attendance_overview, null);
        TextView tvDate = sheetView.findViewById(R.id.tv_bottom_sheet_date);
        CheckBox cbSms = (CheckBox) sheetView.findViewById(co.valmera.kconcept.R.id.cb_send_sms);
        // The SMS box starts from the stored SMS setting, and the user can change it before
        // saving.
        cbSms.setChecked(ViewUtils.toBoolean(this.presenter.getDataManager().getSmsSetting()));

        TextView tvPresent = (TextView) sheetView.findViewById(R.id.tv_num_present);
        TextView tvAbsent = (TextView) sheetView.findViewById(R.id.tv_num_absent);
        TextView tvTopic = (TextView) sheetView.findViewById(R.id.tv_bottom_sheet_topic);
        Button btnSaveAttendane = (Button) sheetView.findViewById(R.id.btn_bottom_sheet_save);

        sheetView.findViewById(co.valmera.kconcept.R.id.iv_close).setOnClickListener((View v) -> bottomSheetDialog.dismiss());

        tvDate.setText(todaysDate);
        tvPresent.setText(String.valueOf(present));
        tvAbsent.setText(String.valueOf(absent));
        // A null topic is shown as N/A, while an empty string would be shown as is.
        if (topic == null) {
            tvTopic.setText(R.string.n_a);
        } else {
            tvTopic.setText(topic);
        }

        btnSaveAttendane.setOnClickListener(v -> saveFromBottomSheet(cbSms, bottomSheetDialog, v));
        bottomSheetDialog.setContentView(sheetView);
        bottomSheetDialog.show();
        // The sheet's container can only be found after setContentView and show, and expanding it
        // shows the whole summary without a drag.
        FrameLayout bottomSheet = (FrameLayout) bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Tutors get a click analytics event. The dialog opens prefilled with the current topic
     * whatever the user's role.
     */
    public final void addTopic() {
        if (presenter.isTutor()) {
            try {
                HashMap<String, Object> props = new HashMap<>();
                props.put("ACTION", "Batch add topic click");
                props.put("batchId", batch.getBatchId());
                props.put("batchCode", batch.getBatchCode());
                props.put("batchName", batch.getName());
                props.put("batchCategory", batch.getCategoryName());
                props.put("batchSubject", batch.getSubjects().toString());
                props.put("batchCourse", batch.getCourseName());
                EventTracker.addCommonProperties(props, this);

                props.put("tutorId", presenter.getDataManager().getTutorId());
                Analytics.AnalyticsEventSender.sendEvent("Attendance_Batch add topic click", props, this);
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }

        EditAnnouncementDialog announcementDialog = EditAnnouncementDialog.newDialog

                (getString(R.string.topic_for_today_class),
                        getString(R.string.cancel),
                        getString(R.string.done),
                        getString(R.string.enter_the_topic),
                        false, topic);

        announcementDialog.setDialogListener(new EditDialogListener() {
            @Override
            public void onCancelClicked(String text) {
                announcementDialog.dismiss();
            }

            @Override
            public void onDoneClicked(String title) {
                // On an empty title the dialog stays open with a toast.
                if (TextUtils.isEmpty(title)) {
                    showToast(getString(R.string.empty_topic_name));
                } else {
                    announcementDialog.dismiss();
                    hideKeyboard();
                    if (presenter.isTutor()) {
                        try {
                            HashMap<String, Object> props = new HashMap<>();
                            props.put("ACTION", "Batch add topic saved");
                            props.put("batchId", AttendanceActivity.getBatch(AttendanceActivity.this).getBatchId());
                            props.put("batchCode", AttendanceActivity.getBatch(AttendanceActivity.this).getBatchCode());
                            props.put("batchName", AttendanceActivity.getBatch(AttendanceActivity.this).getName());
                            props.put("batchCategory", AttendanceActivity.getBatch(AttendanceActivity.this).getCategoryName());
                            props.put("batchSubject", AttendanceActivity.getBatch(AttendanceActivity.this).getSubjects().toString());
                            props.put("batchCourse", AttendanceActivity.getBatch(AttendanceActivity.this).getCourseName());
                            EventTracker.addCommonProperties(props, AttendanceActivity.this);

                            props.put("tutorId", presenter.getDataManager().getTutorId());
                            Analytics.AnalyticsEventSender.sendEvent("Attendance_Batch add topic saved", props, AttendanceActivity.this);
                        } catch (Exception e) {
                            ErrorLogger.logException(e);
                        }
                    }

                    // Re-entering the same topic only shows a toast and skips saving. A new or
                    // first topic goes through setTopic, which applies the mode rules.
                    if (AttendanceActivity.getTopic(AttendanceActivity.this) != null && AttendanceActivity.getTopic(AttendanceActivity.this).equals(title)) {
                        showToast(getString(R.string.topic_updated));
                    } else {
                        AttendanceActivity.setTopic(AttendanceActivity.this, title);
                    }
                }
            }
        });

        announcementDialog.show(getSupportFragmentManager(), EditAnnouncementDialog.DIALOG_TAG);
    }

    @Override
    public void onTopicUpdated() {
        AnalyticsManager.getInstance().recordAction(this);
        AppConstants.trackEvent("Attendance Topic Updated");
    }

    /**
     * In mark mode the topic is only displayed and waits for markAttendance. In update mode it is
     * sent to the server at once. In mode 0 it is stored but not shown.
     */
    public final void setTopicAndSave(String topic) {
        // Set class Topic
        this.topic = topic;
        if (attendanceMode == 90) {
            onTopicLoaded();
        } else if (attendanceMode == 93) {
            presenter.updateTopic(batch.getBatchId(), date, topic, noEventAttendance ? -1 : timing.getClassId());
        }
    }

    /**
     * Refetches so the list reflects the server, then has the fragment copy its adapter items.
     */
    @Override
    public void onAttendanceRefreshed() {
        onRemarkSaved();
        attendanceFragment.copyAdapterItems();
    }

    /**
     * Shows the add prompt when there is no topic and the topic row otherwise, and stores the
     * value so later submits use it.
     */
    public final void showTopic(String topic){
        this.topic = topic;
        if (topic == null) {
            tv_add_topic.setVisibility(View.VISIBLE);
            ll_topic.setVisibility(View.GONE);
        } else {
            tv_add_topic.setVisibility(View.GONE);
            ll_topic.setVisibility(View.VISIBLE);
            tv_topic.setText(topic);
        }
    }

    /**
     * Besides the general tracking, tutors also get a batch_attendance_marked event, with failures
     * only logged.
     */
    @Override
    public void onAttendanceMarked(boolean sendSms) {
        AnalyticsManager.getInstance().recordAction(this);
        AppConstants.trackEvent("Attendance Mark");
        if (!sendSms) {
            AppConstants.trackEvent("Attendance mark non sms");
            AppConstants.trackUserEvent(this, "Attendance mark non sms");
        }
        if (presenter.isTutor()) {
            try {
                HashMap<String, Object> map = new HashMap<>();
                map.put("batch_id", batch.getBatchId());
                map.put("batch_name", batch.getName());
                map.put("tutor_id", presenter.getDataManager().getTutorId());
                Analytics2.Tracker.logEvent("batch_attendance_marked", map, this);
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
    }

    @Override
    public void onTopicMarked() {
        AnalyticsManager.getInstance().recordAction(this);
        AppConstants.trackEvent("Attendance Topic Mark");
    }

    /**
     * Clears the list and the search, but leaves attendanceMode and the button as they were.
     */
    @Override
    public void onAttendanceEmpty() {
        attendanceFragment.setAttendanceItems(new ArrayList<>(), false);
        resetSearch();
    }

    /**
     * Any one grant is enough: the intent flag, batch ownership, or the co-owner attendance
     * permission set to YES. coownerSettings is non-null here because onCreate finishes when it is
     * missing.
     */
    public final boolean canEditAttendance() {
        return canTakeAttendance || presenter.isBatchOwner(batch.getOwnerId()) || coownerSettings.getAttendancePermission() == AppConstants.YesNoFlag.YES.getValue();
    }

    /**
     * Always reports RESULT_OK, whether the user leaves by back or by home.
     */
    public final void finishWithResult() {
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    /**
     * Fills the header from the loaded model and replaces timing with the model's subject before
     * showTimings reads it.
     */
    @Override
    public void onAttendanceLoaded(AttendanceItemModel attendanceItemModel) {
        tv_batch_name.setText(attendanceItemModel.getBatchName());
        tv_students_total.setText(String.valueOf(attendanceItemModel.getTotalStudents()));
        tv_students.setText(String.valueOf(attendanceItemModel.getPresentCount()));
        topic = attendanceItemModel.getTopicName();
        timing = attendanceItemModel.getSubject();
        showTimings();
        showTopic(topic);

        // A rating is shown with one decimal in the device locale, so 4.5 becomes "4.5", or "4,5"
        // where the comma is the decimal mark.
        if (attendanceItemModel.getAverageRating() == null) {
            tv_rating.setText(R.string.not_updated);
            iv_rating.setVisibility(View.GONE);
        } else {
            tv_rating.setText(String.format(Locale.getDefault(), "%.1f", attendanceItemModel.getAverageRating()));
            iv_rating.setVisibility(View.VISIBLE);
        }

        if (attendanceItemModel.getAttendanceItems() != null && attendanceItemModel.getAttendanceItems().size() > 0) {
            // Only the first item's marked flag is checked, and it decides the mode for the whole
            // list. If the first student is YES the screen goes to update mode, otherwise to mark
            // mode.
            boolean attendanceMarked = attendanceItemModel.getAttendanceItems().get(0).getIsMarked() == AppConstants.YesNoFlag.YES.getValue();
            // Set button to update
            if (attendanceMarked) {
                showUpdateMode(attendanceItemModel.getAttendanceItems());
            } else {
                showMarkMode(attendanceItemModel.getAttendanceItems());
            }
            button_attendance.setVisibility(View.VISIBLE);
        } else {
            // With no students the list is cleared and the button hidden, so nothing can be
            // submitted.
            attendanceFragment.setAttendanceItems(new ArrayList<>(), false);
            button_attendance.setVisibility(View.GONE);
        }
        // Reset search
        resetSearch();
    }

    /**
     * The add prompt and the existing topic row both open the same topic dialog.
     */
    @OnClick({R.id.tv_add_topic, R.id.ll_topic})
    public void onAddTopicClicked() {
        AppConstants.trackClick(this, "Add topic click");
        addTopic();
    }

    /**
     * Leaves through finishWithResult instead of the default back handling, so the caller always
     * gets RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);

        // The batch and co-owner settings are required, and without them the screen finishes
        // before injection. The date extra is not checked here.
        if (getIntent() == null
                || getIntent().getParcelableExtra("param_batch_details") == null
                || getIntent().getParcelableExtra("param_coowner_settings") == null) {
            showToastMessage(R.string.error_in_displaying_attendance);
            finish();
            return;
        } else {
            noEventAttendance = getIntent().getBooleanExtra("PARAM_NO_EVENT_ATTENDANCE", false);
            coownerSettings = getIntent().getParcelableExtra("param_coowner_settings");
            batch = getIntent().getParcelableExtra("param_batch_details");
            date = getIntent().getStringExtra("PARAM_DATE");
            canTakeAttendance = getIntent().getBooleanExtra("PARAM_CAN_TAKE_ATTENDANCE", false);

            // Event attendance also needs PARAM_EVENT, and an event whose class id is 0 is treated
            // as attendance with no event.
            if (!noEventAttendance) {
                if (getIntent().getParcelableExtra("PARAM_EVENT") == null) {
                    showToast(getString(R.string.error_in_displaying_attendance));
                    finish();
                    return;
                } else {
                    timing = getIntent().getParcelableExtra("PARAM_EVENT");
                    if (timing.getClassId() == 0) {
                        noEventAttendance = true;
                    }
                }
            }
        }
        // Skipped on the early returns above, so the presenter and views stay unset in those
        // cases.
        initInjection();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return true;
    }

    @Override
    public void onDestroy() {
        // presenter is null when onCreate finished early, so the check avoids a crash there.
        if (this.presenter != null) {
            this.presenter.onDetach();
        }
        super.onDestroy();
    }

    /**
     * Checks the edit permission again at click time, then summarises the list in the confirm
     * sheet. The actual submit happens only from the sheet's Save button.
     */
    @OnClick(R.id.button_attendance)
    public void onMarkUpdateClicked() {
        if(!canEditAttendance()) {
            showErrorMessage(R.string.faculty_access_error);
            return;
        }

        // When the fragment has no items, the user is told to refresh first and no sheet is shown.
        if (attendanceFragment.hasItems()) {
            int present = 0, absent = 0;
            AppConstants.trackClick(this, "Mark attendance click");
            for (AttendanceItem attendanceItem : attendanceFragment.getAdapterItems()) {
                // Any flag other than YES counts as absent. For example, 3 YES and 2 other items
                // give present 3 and absent 2.
                if (attendanceItem.getIsPresent() == AppConstants.YesNoFlag.YES.getValue()) {
                    present++;
                } else {
                    absent++;
                }
            }
            // The output pattern comes from a string resource filled with a full weekday pattern
            // and the default date format, giving the weekday together with the date.
            showConfirmSheet(DateUtils3.Formatter.convertDateFormat(date, "yyyy-MM-dd", String.format(Locale.getDefault(), ValmeraApplication.appContext.getString(R.string.comma_separated_full_day_full_date), "EEEE", DateUtils3.DEFAULT_DATE_FORMAT)), present, absent, topic);

            // Analytics differ by mode and are sent only for tutors. In mode 0 no event is sent.
            if (attendanceMode == 90 && presenter.isTutor()) {
                try {
                    HashMap<String, Object> props = new HashMap<>();
                    props.put("batch_id", batch.getBatchId());
                    props.put("batch_name", batch.getName());
                    props.put("tutor_id", presenter.getDataManager().getTutorId());
                    Analytics2.Tracker.logEvent("batch_attendance_mark_click", props, this);
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            } else if (attendanceMode == 93 && presenter.isTutor()) {
                try {
                    HashMap<String, Object> props = new HashMap<>();
                    props.put("ACTION", "Batch update attendance click");
                    props.put("batchId", batch.getBatchId());
                    props.put("batchCode", batch.getBatchCode());
                    props.put("batchName", batch.getName());
                    props.put("batchCategory", batch.getCategoryName());
                    props.put("batchSubject", batch.getSubjects().toString());
                    props.put("batchCourse", batch.getCourseName());
                    EventTracker.addCommonProperties(props, this);

                    props.put("tutorId", presenter.getDataManager().getTutorId());
                    Analytics.AnalyticsEventSender.sendEvent("Attendance_ update attendance click", props, this);
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }
        } else {
            showError(getString(R.string.refresh_attendance_first));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow leaves the same way as back.
            case android.R.id.home:
                finishWithResult();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the query when leaving so a stale filter is not kept.
        resetSearch();
    }

    @OnClick(R.id.layout_search)
    public void onSearchClicked() {
        // Opens the field only when it is collapsed, hiding the placeholder label first.
        if (search_view.isIconified()) {
            tv_search.setVisibility(View.GONE);
            search_view.setIconified(false);
        }
    }

    /**
     * Used after remarks, resets and refreshes. It reloads with the same batch, date and class id,
     * and onAttendanceLoaded then rebuilds the list and mode.
     */
    @Override
    public void onRemarkSaved() {
        // refresh list
        presenter.fetchAttendance(batch.getBatchId(), date, noEventAttendance ? -1 : timing.getClassId());
    }

    public final void resetSearch(){
        // Clears the query without submitting it, drops focus and collapses the field.
        search_view.setQuery("", false);
        search_view.clearFocus();
        search_view.setIconified(true);
    }

    /**
     * Does nothing in no-event mode, where the arrow is hidden. Otherwise it toggles the details
     * row and turns the arrow 180 degrees while the row is open.
     */
    @OnClick(R.id.iv_down_icon)
    public void switchHeaderVisibilty() {
        if (!noEventAttendance) {
            headerExpanded = !headerExpanded;
            if (headerExpanded) {
                ll_data.setVisibility(View.VISIBLE);
                iv_down_icon.setRotation(180);
            } else {
                ll_data.setVisibility(View.GONE);
                iv_down_icon.setRotation(0);
            }
        }
    }
}
