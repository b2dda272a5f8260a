/*
 * Shows one enquiry passed in through the launching intent and lets the user edit it, change its
 * status, delete it, message or call its contact, add it to batches, and schedule or mark
 * follow-up activities. Server work goes through the injected presenter, which answers through the
 * EnquiryDetailsView methods (showActivities, onStatusUpdated, openBatchSelector and others) to
 * redraw the screen. onCreate reads the extras before injection and view setup, because every
 * later step reads the enquiry field. Scheduling an activity is a chain: a date picker, then a
 * time picker, both writing into the shared calendar field, then a presenter call. hasChanges
 * records any edit, so leaving the screen reports result code -1 instead of 0.
 */
package co.valmera.app.ui.tutor.enquiry.details;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.R;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TutorBaseModel;
import co.valmera.app.data.model.enquiry.Enquiry;
import co.valmera.app.data.model.enquiry.EnquiryActivity;
import co.valmera.app.data.model.enquiry.EnquiryListActivityModel;
import co.valmera.app.data.model.enquiry.EnquiryStatus;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.utils.multiitemselector.SelectMultiItemActivity;
import co.valmera.app.ui.tutor.composemessage.CreateMessageActivity;
import co.valmera.app.ui.tutor.enquiry.details.history.EnquiryHistoryActivity;
import co.valmera.app.ui.tutor.enquiry.edit.EditEnquiryActivity;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import co.valmera.app.ui.common.utils.dialogs.ConfirmDialogFragment;
import co.valmera.app.ui.common.utils.pickers.DatePickerFragment;
import co.valmera.app.ui.common.utils.pickers.TimePickerFragment;
import co.valmera.app.ui.common.utils.listeners.ConfirmDialogListener;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.ErrorLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import javax.inject.Inject;

public class EnquiryDetailsActivity extends BaseActivity implements EnquiryDetailsView {
    /**
     * Tutor taken from the PARAM_CURRENT_TUTOR extra; onCreate refuses to open the screen when
     * that extra is absent.
     */
    public TutorBaseModel currentTutor;
    /**
     * Starts true from the constructor, then onCreate overwrites it with the PARAM_IS_EDITABLE
     * extra (false if unreadable); onEditEnquiryClicked forwards it to the edit screen.
     */
    public boolean editable;
    @BindView(R.id.tv_source)
    public TextView tv_source;
    @BindView(R.id.tv_name)
    public TextView tv_name;
    @BindView(R.id.tv_subject)
    public TextView tv_subject;
    @BindView(R.id.tv_mobile)
    public TextView tv_mobile;
    @BindView(R.id.tv_enquiry_status)
    public TextView tv_enquiry_status;
    @BindView(R.id.civ_enquiry_status)
    public CircularImageView civ_enquiry_status;
    @BindView(R.id.tv_notes)
    public TextView tv_notes;
    @BindView(R.id.tv_dot)
    public TextView tv_dot;
    @BindView(R.id.rv_activities)
    public RecyclerView rv_activities;
    @BindView(R.id.tv_lead)
    public TextView tv_lead;
    @BindView(R.id.ll_enquiry_batchdata)
    public LinearLayout ll_enquiry_batchdata;
    @BindView(R.id.tv_enquiry_batchdata)
    public TextView tv_enquiry_batchdata;
    /**
     * Injected in setupInjection, so it stays null when onCreate finishes early; onDestroy checks
     * for that before detaching.
     */
    @Inject
    public MvpPresenter<EnquiryDetailsView> presenter;
    /**
     * Created with an empty list in setupViews and filled only when the presenter delivers
     * showActivities.
     */
    public EnquiryActivitiesAdapter activitiesAdapter;
    /**
     * The enquiry on screen. It is replaced by the copy returned from the edit screen, and its
     * status is patched locally after a status change; bindEnquiryDetails redraws it each time.
     */
    public Enquiry enquiry;
    /**
     * Built once in setupStatusSheet and reused for every status change; onEditStatusClicked only
     * shows it.
     */
    public BottomSheetDialog statusDialog;
    /**
     * Date and time being picked for a new activity. showDatePicker resets it to the current
     * moment, so it must run before showTimePicker reads it.
     */
    public Calendar calendar;
    /**
     * Set by any successful-looking local change (edit result, status update, activity add) and
     * read on exit to choose the result code.
     */
    public boolean hasChanges;

    public EnquiryDetailsActivity() {
        editable = true;
    }

    /**
     * The three add-activity handlers differ only in the type string ("call", "counselling" or
     * "demo") given to the new EnquiryActivity before the pickers start.
     */
    @OnClick(R.id.cv_activity_call)
    public void addCallActivityClicked() {
        if (isEditable()) {
            EnquiryActivity enquiryActivity = new EnquiryActivity();
            enquiryActivity.setType("call");
            showDatePicker(enquiryActivity);
        }
    }

    @OnClick(R.id.cv_activity_counselling)
    public void addCounsellingActivityClicked() {
        if (isEditable()) {
            EnquiryActivity enquiryActivity = new EnquiryActivity();
            enquiryActivity.setType("counselling");
            showDatePicker(enquiryActivity);
            return;
        }
    }

    @OnClick(R.id.cv_activity_demo)
    public void addDemoActivityClicked() {
        if (isEditable()) {
            EnquiryActivity enquiryActivity = new EnquiryActivity();
            enquiryActivity.setType("demo");
            showDatePicker(enquiryActivity);
        }
    }

    /**
     * Date picker callback: writes the picked year, month and day into calendar, keeping the time
     * of day it already held, then opens the time picker seeded from that calendar.
     */
    private void applyActivityDate(final EnquiryActivity activity, final int year, final int month, final int date) {
        this.calendar.set(1, year);
        this.calendar.set(2, month);
        this.calendar.set(5, date);
        this.showTimePicker(activity);
    }

    /**
     * Time picker callback. The presenter checks the picked hour and minute against the chosen
     * date; an invalid time shows an alert and reopens the picker for the same activity. A valid
     * time is written into calendar, formatted by the presenter as the activity's end time, and
     * sent with the enquiry id.
     */
    private void applyActivityTime(final EnquiryActivity enquiryActivity, final int n, final int n2) {
        if (this.presenter.isInvalidTime(this.calendar, n, n2)) {
            this.showToast(this.getString(R.string.enquiry_time_alert_msg));
            this.showTimePicker(enquiryActivity);
            return;
        }
        this.calendar.set(11, n);
        this.calendar.set(12, n2);
        enquiryActivity.setEndTime(this.presenter.formatTime(this.calendar));
        // Set when the request is sent, not when the presenter replies.
        this.hasChanges = true;
        final MvpPresenter<EnquiryDetailsView> enquiryDetailsPresenter = this.presenter;
        final int id = this.enquiry.getId();
        int n3;
        // Tutor argument: -1 when the selected tutor is the signed-in user, otherwise the selected
        // tutor's id; for example selected 12 and current 7 sends 12, selected 7 and current 7
        // sends -1.
        if (this.presenter.getSelectedTutorId() == this.presenter.getCurrentUserId()) {
            n3 = -1;
        } else {
            n3 = this.presenter.getSelectedTutorId();
        }
        enquiryDetailsPresenter.addActivity(id, enquiryActivity, n3);
    }

    /**
     * Copies the enquiry into the header views; it runs at start, after an edit and after a status
     * change. Source, mobile and lead rows are hidden when empty, and the separator dot is hidden
     * when either source or mobile is empty.
     */
    public final void bindEnquiryDetails() {
        this.tv_name.setText(this.enquiry.getName());
        this.tv_subject.setText(this.enquiry.getSubject());
        if (DateUtils2.isNotEmpty(this.enquiry.getSource())) {
            this.tv_source.setVisibility(View.VISIBLE);
            this.tv_source.setText(this.enquiry.getSource());
        } else {
            this.tv_source.setVisibility(View.GONE);
            this.tv_dot.setVisibility(View.GONE);
        }
        if (DateUtils2.isNotEmpty(this.enquiry.getMobile())) {
            this.tv_mobile.setVisibility(View.VISIBLE);
            this.tv_mobile.setText(this.enquiry.getMobile());
        } else {
            this.tv_dot.setVisibility(View.GONE);
            this.tv_mobile.setVisibility(View.GONE);
        }
        // Maps the raw status string to a known EnquiryStatus; an unknown value such as "hot" is
        // shown upper-cased as HOT, with royal blue instead of a status colour.
        final EnquiryStatus valueOfStatusValue = EnquiryStatus.valueOfStatusValue(this.enquiry.getStatus(), this);
        if (valueOfStatusValue != null) {
            this.tv_enquiry_status.setText(valueOfStatusValue.getName());
            this.civ_enquiry_status.setColorFilter(Color.parseColor(valueOfStatusValue.getColorCode()));
        } else {
            this.tv_enquiry_status.setText(this.enquiry.getStatus().toUpperCase());
            this.civ_enquiry_status.setColorFilter(ContextCompat.getColor(this, R.color.royalblue));
        }
        if (!TextUtils.isEmpty(this.enquiry.getAssignedLeadName())) {
            this.tv_lead.setVisibility(View.VISIBLE);
            this.tv_lead.setText(String.format(Locale.getDefault(), this.getString(R.string.assigned_to_someone), this.enquiry.getAssignedLeadName()));
        } else {
            this.tv_lead.setVisibility(View.GONE);
        }
        // Empty or null notes show a fixed placeholder string instead.
        if (!TextUtils.isEmpty(this.enquiry.getNotes())) {
            this.tv_notes.setText(this.enquiry.getNotes());
        } else {
            this.tv_notes.setText(this.getString(R.string.no_notes_provided));
        }
    }

    private void dismissStatusSheet(final View view) {
        this.statusDialog.dismiss();
    }

    /**
     * Requests this enquiry's activities; the reply arrives in showActivities. It also runs again
     * after a student is added to batches.
     */
    public final void fetchEnquiryActivities() {
        final MvpPresenter<EnquiryDetailsView> enquiryDetailsPresenter = this.presenter;
        final int id = this.enquiry.getId();
        // -1 when the selected tutor is the current user
        int n;
        if (this.presenter.getSelectedTutorId() == this.presenter.getCurrentUserId()) {
            n = -1;
        } else {
            n = this.presenter.getSelectedTutorId();
        }
        enquiryDetailsPresenter.fetchActivities(id, n);
    }

    public final boolean isEditable() {
        return true;
    }

    /**
     * Presenter callbacks after an add or delete; each refreshes the analytics manager before
     * logging its event name.
     */
    @Override
    public void logActivityAdded() {
        AnalyticsManager.getInstance().refresh(this);
        AppConstants.logEvent("Enquiry Activity Add");
    }

    @Override
    public void logEnquiryDeleted() {
        AnalyticsManager.getInstance().refresh(this);
        AppConstants.logEvent("Enquiry Delete");
    }

    /**
     * Both mark handlers close the sheet first, then send the enquiry id, the activity id, "done"
     * or "missed", and the same tutor argument used elsewhere.
     */
    private void markActivityDone(BottomSheetDialog dialog, EnquiryActivity activity, View view) {
        dialog.dismiss();
        this.presenter.markActivity(this.enquiry.getId(), activity.getId(), "done", presenter.getSelectedTutorId()==presenter.getCurrentUserId()?-1:presenter.getSelectedTutorId());
    }

    private void markActivityMissed(final BottomSheetDialog bottomSheetDialog, final EnquiryActivity enquiryActivity, final View view) {
        bottomSheetDialog.dismiss();
        this.presenter.markActivity(this.enquiry.getId(), enquiryActivity.getId(), "missed", presenter.getSelectedTutorId()==presenter.getCurrentUserId()?-1:presenter.getSelectedTutorId());
    }

    private void onActivityClicked(final EnquiryActivity activity) {
        if (this.isEditable()) {
            this.showMarkActivitySheet(activity);
            return;
        }
    }

    /**
     * Views are bound before the component injects the presenter, and onAttach comes last so the
     * presenter is attached only after the fields and injection are in place.
     */
    public final void setupInjection() {
        this.setUnBinder(ButterKnife.bind(this));
        this.getActivityComponent().inject(this);
        this.presenter.onAttach(this);
    }

    /**
     * Lists every status from EnquiryStatus.getEnquiryStatuses; picking one closes the sheet and
     * asks the presenter to update the status, and onStatusUpdated applies it locally.
     */
    public final void setupStatusSheet() {
        this.statusDialog = new BottomSheetDialog(this);
        final View inflate = this.getLayoutInflater().inflate(R.layout.layout_bottom_sheet_update_status, null);
        final RecyclerView recyclerView = (RecyclerView)inflate.findViewById(R.id.rv_statuses);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        final EnquiryStatusAdapter adapter = new EnquiryStatusAdapter(this, EnquiryStatus.getEnquiryStatuses(this));
        adapter.setListener(new EnquiryStatusAdapter.StatusSelectionListener() {
            @Override
            public void onStatusSelected(final EnquiryStatus enquiryStatus) {
                EnquiryDetailsActivity.this.statusDialog.dismiss();
                MvpPresenter<EnquiryDetailsView> enquiryDetailsPresenter = EnquiryDetailsActivity.this.presenter;
                int id = EnquiryDetailsActivity.this.enquiry.getId();
                int n;
                if (EnquiryDetailsActivity.this.presenter.getSelectedTutorId()==EnquiryDetailsActivity.this.presenter.getCurrentUserId()) {
                    n = -1;
                } else {
                    n = EnquiryDetailsActivity.this.presenter.getSelectedTutorId();
                }
                enquiryDetailsPresenter.updateEnquiryStatus(id, enquiryStatus,n);
            }
        });
        recyclerView.setAdapter(adapter);
        ((TextView)inflate.findViewById(R.id.tv_cancel)).setOnClickListener(view -> this.dismissStatusSheet(view));
        this.statusDialog.setContentView(inflate);
    }

    public final void setupToolbar() {
        final Toolbar toolbar = (Toolbar)this.findViewById(co.valmera.kconcept.R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setTitle(this.enquiry.getName());
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Runs once from onCreate after injection: the toolbar title and header read enquiry, the
     * activities list starts empty with nested scrolling disabled, then the status sheet is built
     * and the first fetch is sent.
     */
    public final void setupViews() {
        this.setupToolbar();
        this.bindEnquiryDetails();
        ViewCompat.setNestedScrollingEnabled(this.rv_activities, false);
        this.rv_activities.setHasFixedSize(true);
        this.rv_activities.setLayoutManager(new LinearLayoutManager(this));
        (this.activitiesAdapter = new EnquiryActivitiesAdapter(this, new ArrayList<>(), presenter)).setOnItemClickListener(enquiryActivity -> onActivityClicked(enquiryActivity));
        this.rv_activities.setAdapter(this.activitiesAdapter);
        this.setupStatusSheet();
        this.fetchEnquiryActivities();
    }

    /**
     * Starts the add-activity chain from the current moment: calendar is reset to now, and the
     * picker opens on today and allows no earlier date.
     */
    public void showDatePicker(final EnquiryActivity activity) {
        this.calendar = Calendar.getInstance();
        final DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setDate(this.calendar.get(1), this.calendar.get(2), this.calendar.get(5));
        datePickerFragment.setMinDate(Calendar.getInstance().getTimeInMillis());
        datePickerFragment.setListener((year, month, date) -> this.applyActivityDate(activity, year, month, date));
        datePickerFragment.show(this.getSupportFragmentManager(), DatePickerFragment.TAG);
    }

    /**
     * On confirm the presenter is asked to delete the enquiry with the usual tutor argument;
     * nothing in the confirm handler closes the screen. Cancel only dismisses the dialog.
     */
    public final void showDeleteConfirmation() {
        ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(getString(R.string.cancel),
                getString(R.string.delete), getString(R.string.delete_enquiry_alert_msg),
                getString(R.string.delete_enquiry_confirmation_msg));
        dialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                MvpPresenter<EnquiryDetailsView> enquiryDetailsPresenter = EnquiryDetailsActivity.this.presenter;
                int id = EnquiryDetailsActivity.this.enquiry.getId();
                int n;
                if (EnquiryDetailsActivity.this.presenter.getSelectedTutorId() == EnquiryDetailsActivity.this.presenter.getCurrentUserId()) {
                    n = -1;
                } else {
                    n = EnquiryDetailsActivity.this.presenter.getSelectedTutorId();
                }
                enquiryDetailsPresenter.deleteEnquiry(id, n);
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), ConfirmDialogFragment.TAG);
    }

    /**
     * A new sheet is built on each tap, unlike the reused status sheet, so each listener captures
     * the tapped activity.
     */
    public final void showMarkActivitySheet(final EnquiryActivity enquiryActivity) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        final View inflate = this.getLayoutInflater().inflate(R.layout.layout_bottom_sheet_mark_activity, null);
        final LinearLayout ll = (LinearLayout)inflate.findViewById(R.id.ll_mark_done);
        final LinearLayout ll2 = (LinearLayout)inflate.findViewById(R.id.ll_mark_missed);
        ll.setOnClickListener(view -> this.markActivityDone(bottomSheetDialog, enquiryActivity, view));
        ll2.setOnClickListener(view -> this.markActivityMissed(bottomSheetDialog, enquiryActivity, view));
        ((TextView)inflate.findViewById(R.id.tv_cancel)).setOnClickListener(view -> bottomSheetDialog.dismiss());
        bottomSheetDialog.setContentView(inflate);
        bottomSheetDialog.show();
    }

    /**
     * Reads calendar, so it needs showDatePicker to have run first; it opens at the calendar's
     * hour and minute.
     */
    public final void showTimePicker(final EnquiryActivity activity) {
        final TimePickerFragment timePickerFragment = new TimePickerFragment();
        timePickerFragment.setTime(this.calendar.get(11), this.calendar.get(12), false);
        timePickerFragment.setListener((hour,minute)->this.applyActivityTime(activity,hour,minute));
        timePickerFragment.show(this.getSupportFragmentManager(),TimePickerFragment.TAG);
    }

    /**
     * Exit used when something changed: result code -1, the value onActivityResult here also
     * checks for success.
     */
    @Override
    public void finishWithResult() {
        this.setResult(-1);
        this.finish();
    }

    /**
     * Two request codes are handled, both only with result -1. For 9055 (edit screen) the returned
     * enquiry replaces the local one and is redrawn. For 1234 (batch selector) the selected items
     * go to the presenter with the enquiry's name, mobile and id.
     */
    @Override
    public void onActivityResult(final int n, final int n2, final Intent intent) {
        super.onActivityResult(n, n2, intent);
        if (n == 9055 && n2 == -1) {
            this.hasChanges = true;
            this.enquiry = (Enquiry)intent.getParcelableExtra("param_enquiry");
            this.bindEnquiryDetails();
        } else if (n == 1234 && n2 == -1) {
            // Name and mobile must both be non-null to add the student; otherwise a toast says
            // details are missing.
            if (this.enquiry.getName() != null && this.enquiry.getMobile() != null) {
                this.presenter.addStudentToBatches(this.enquiry.getName(), this.enquiry.getMobile(), intent.getParcelableArrayListExtra("param_selected_items"), this.enquiry.getId());
            } else {
                showToast(getString(R.string.not_enough_details));
            }
        }
    }

    /**
     * Only asks the presenter for batches; the selector itself is opened by openBatchSelector.
     */
    @OnClick(R.id.tv_add_to_batch)
    public void onAddToBatchClicked() {
        this.presenter.fetchBatches();
    }

    /**
     * Same exit rule as the toolbar up item: result -1 after changes, otherwise 0.
     */
    @Override
    public void onBackPressed() {
        if (this.hasChanges) {
            this.finishWithResult();
            return;
        }
        this.setResult(0);
        this.finish();
    }

    @OnClick(R.id.ll_contact)
    public void onContactEnquiryClicked() {
        ErrorLogger.callNumber(this, this.enquiry.getMobile());
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_enquiry_details);
        if (this.getIntent() == null || this.getIntent().getParcelableExtra("param_enquiry") == null || !this.getIntent().hasExtra("PARAM_CURRENT_TUTOR") || !this.getIntent().hasExtra("PARAM_IS_EDITABLE")) {
            this.showToast(this.getString(R.string.enquiry_display_error));
            this.finish();
            return;
        }
        this.enquiry = (Enquiry)this.getIntent().getParcelableExtra("param_enquiry");
        this.currentTutor =  this.getIntent().getParcelableExtra("PARAM_CURRENT_TUTOR");
        this.editable = this.getIntent().getBooleanExtra("PARAM_IS_EDITABLE", false);
        this.setupInjection();
        this.setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_enquiry_details, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        final MvpPresenter<EnquiryDetailsView> presenter = this.presenter;
        if (presenter != null) {
            presenter.onDetach();
        }
        super.onDestroy();
    }

    /**
     * Shared by the notes row, the details row and the toolbar edit item; request code 9055 pairs
     * with the edit branch in onActivityResult.
     */
    @OnClick({R.id.ll_enquiry_edit_notes, R.id.ll_enquiry_edit})
    public void onEditEnquiryClicked() {
        if (this.isEditable()) {
            final Intent intent = new Intent(this, EditEnquiryActivity.class);
            intent.putExtra("param_enquiry", this.enquiry);
            intent.putExtra("PARAM_IS_EDITABLE", this.editable);
            this.startActivityForResult(intent, 9055);
            return;
        }
    }

    @OnClick(R.id.ll_status_edit)
    public void onEditStatusClicked() {
        if (this.isEditable()) {
            this.statusDialog.show();
        }
    }

    /**
     * Opens the history screen with the current enquiry; unlike the edit actions it has no
     * isEditable check.
     */
    @OnClick(R.id.ll_history)
    public void onEnquiryHistoryClicked() {
        Intent intent = new Intent(EnquiryDetailsActivity.this, EnquiryHistoryActivity.class);
        intent.putExtra("param_enquiry", EnquiryDetailsActivity.this.enquiry);
        EnquiryDetailsActivity.this.startActivity(intent);
    }

    /**
     * The first branch treats that item id like the back button, with the same hasChanges choice
     * between -1 and 0. Delete goes through the confirmation dialog.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        if (menuItem.getItemId() == 16908332) {
            if (this.hasChanges) {
                this.finishWithResult();
            } else {
                this.setResult(0);
                this.finish();
            }
            return true;
        }
        if (menuItem.getItemId() == R.id.item_edit) {
            this.onEditEnquiryClicked();
            return true;
        }
        if (menuItem.getItemId() == R.id.item_delete) {
            if (this.isEditable()) {
                this.showDeleteConfirmation();
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Opens the message composer for this enquiry, passing its id, mobile and the same
     * -1-or-selected-tutor value as CARETAKER_TUTOR_ID.
     */
    @OnClick(R.id.ll_message)
    public void onSmsEnquiryClicked() {
        EnquiryDetailsActivity enquiryDetailsActivity = EnquiryDetailsActivity.this;
        Intent intent = new Intent(enquiryDetailsActivity, CreateMessageActivity.class)
                .putExtra("param_message_type", "TYPE_ENQUIRY_SMS")
                .putExtra("PARAM_ENQUIRY_ID", EnquiryDetailsActivity.this.enquiry.getId())
                .putExtra("CARETAKER_TUTOR_ID", EnquiryDetailsActivity.this.presenter.getSelectedTutorId() == EnquiryDetailsActivity.this.presenter.getCurrentUserId()
                        ? -1 : EnquiryDetailsActivity.this.presenter.getSelectedTutorId())
                .putExtra("PARAM_ENQUIRY_MOBILE", EnquiryDetailsActivity.this.enquiry.getMobile());
        enquiryDetailsActivity.startActivityForResult(intent, 69);
    }


    /**
     * Applies the new status to the local enquiry so the redraw shows it without a refetch.
     */
    @Override
    public void onStatusUpdated(final EnquiryStatus enquiryStatus) {
        this.hasChanges = true;
        this.enquiry.setStatus(enquiryStatus.getValue());
        this.bindEnquiryDetails();
    }

    /**
     * Refetches activities so the list and batch row reflect the new batch membership.
     */
    @Override
    public void onStudentAdded() {
        this.showToast(this.getString(R.string.student_added));
        this.fetchEnquiryActivities();
    }

    /**
     * Opens the multi-select screen with the given batches under request code 1234, handled in
     * onActivityResult.
     */
    @Override
    public void openBatchSelector(final ArrayList<BatchBaseModel> list) {
        this.startActivityForResult(new Intent(this, SelectMultiItemActivity.class).putParcelableArrayListExtra("param_selectable_list", list).putExtra("PARAM_ENQUIRY_ID", this.enquiry.getId()), 1234);
    }



    /**
     * The two updates are caught separately, so a failure reading batch data still lets the list
     * update. The batch row is only made visible here, never hidden, so it stays shown once
     * non-empty batch data arrives.
     */
    @Override
    public void showActivities(EnquiryListActivityModel enquiryListActivityModel){

        try {
            if (!TextUtils.isEmpty(enquiryListActivityModel.getEnquiryActivityModel().getBatchData())) {
                this.ll_enquiry_batchdata.setVisibility(View.VISIBLE);
                this.tv_enquiry_batchdata.setText(enquiryListActivityModel.getEnquiryActivityModel().getBatchData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            activitiesAdapter.updateList(enquiryListActivityModel.getEnquiryActivityModel().getEnquiryActivities());
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void showInvalidContactError() {
        this.showError(this.getString(R.string.check_contact_number));
    }

}
