/*
 * Shows one announcement passed in through the intent and lets a tutor edit or delete it, either
 * for a batch or for an online course. onCreate reads the extras and picks the mode: batch mode
 * when a batch code is present, course mode when the online-course flag is set, and otherwise it
 * closes the screen. It then injects and attaches the presenter before setupUi, because the UI
 * steps read bound views and call the presenter. Edits and deletes go through dialogs or the
 * message editor and reach the presenter with either the course id or the batch code. The edited
 * and deleted callbacks finish the screen with a result that carries the notice item.
 */
package co.valmera.app.ui.tutor.batchdetails.announcements.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import androidx.core.view.ViewCompat;

import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.notices.history.NoticeHistoryItem;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.composemessage.AttachmentsAdapter;
import co.valmera.app.ui.tutor.composemessage.CreateMessageActivity;
import co.valmera.app.ui.tutor.upgradepro.UpgradeProTutorFragment;
import co.valmera.app.R;

import co.valmera.app.data.analytics.AnalyticsHelper;
import co.valmera.app.ui.common.utils.dialogs.ConfirmationDialog;
import co.valmera.app.ui.common.utils.dialogs.EditAnnouncementDialog;
import co.valmera.app.ui.common.utils.listeners.ConfirmationDialogListener;
import co.valmera.app.ui.common.utils.listeners.EditDialogListener;
import co.valmera.app.utils.AppUtils;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.data.analytics.EventTracker;

import java.util.HashMap;

import javax.inject.Inject;

public class AnnouncementPreviewActivity extends BaseActivity implements AnnouncementPreviewView {

    @BindView(R.id.rv_attachments)
    public RecyclerView rv_attachments;
    @BindView(R.id.tv_no_attachments)
    public TextView tv_no_attachments;
    @BindView(R.id.ll_item_announcement)
    public LinearLayout ll_item_announcement;
    @BindView(R.id.tv_announcement_text)
    public TextView tv_announcement_text;
    @BindView(R.id.tv_announcement_details)
    public TextView tv_announcement_details;
    @BindView(R.id.ll_attachment_status)
    public LinearLayout ll_attachment_status;
    @BindView(R.id.common_layout_footer)
    public View common_layout_footer;
    @Inject
    public AnnouncementPreviewPresenter<AnnouncementPreviewView> presenter;
    public NoticeHistoryItem noticeItem;
    public String batchCode, batchName;
    /**
     * The value -1 marks missing data: courseId -1 means batch mode, and the batch ints fall back
     * to -1 when their extras are absent. isEditable stays YES unless course mode copies it from
     * the notice. In course mode batchOwnerId is never assigned and stays 0.
     */
    public int batchOwnerId, batchId, batchOwnerProStatus,courseId = -1, isEditable = AppUtils.YesNo.YES.getValue();
    public boolean isOnlineCourse = false;
    public BatchCoownerSettings coownerSettings;
    public AttachmentsAdapter attachmentsAdapter;
    public ConfirmationDialog deleteDialog;
    public EditAnnouncementDialog editDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_history_preview);
        // When the screen finishes early, it does so before initDependencies, so the presenter is
        // never injected; onDestroy therefore checks it for null.
        if (getIntent() != null && getIntent().getParcelableExtra("param_notice_item") != null) {
            noticeItem = getIntent().getParcelableExtra("param_notice_item");
            if (getIntent().getStringExtra("PARAM_BATCH_CODE") != null) {
                batchName = getIntent().getStringExtra("PARAM_BATCH_NAME");
                batchCode = getIntent().getStringExtra("PARAM_BATCH_CODE");
                batchId = getIntent().getIntExtra("PARAM_BATCH_ID", -1);
                batchOwnerId = getIntent().getIntExtra("PARAM_BATCH_OWNER_ID", -1);
                batchOwnerProStatus = getIntent().getIntExtra("PARAM_BATCH_OWNER_PRO_STATUS", -1);
                coownerSettings = getIntent().getParcelableExtra("param_coowner_settings");
            } else if (getIntent().getBooleanExtra("PARAM_IS_ONLINE_COURSE", false)) {
                courseId = getIntent().getIntExtra("PARAM_COURSE_ID", -1);
                isOnlineCourse = getIntent().getBooleanExtra("PARAM_IS_ONLINE_COURSE", false);
                isEditable = noticeItem.getIsEditable();
            } else {
                finish();
                return;
            }
            initDependencies();
            setupUi();
        } else {
            finish();
        }
    }

    @Override
    public String getSourceIdentifier() {
        // For example, course 42 gives "Online Course 42", while batch mode returns the batch
        // code, which can be null.
        return isOnlineCourse ? "Online Course " + courseId : batchCode;
    }

    /**
     * Injection must come first so that presenter is non-null when onAttach runs and when setupUi
     * uses it; binding fills the view fields that setupUi touches.
     */
    public final void initDependencies() {
        getActivityComponent().inject(this);
        setUnBinder(ButterKnife.bind(this));
        presenter.onAttach(this);
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.announcement_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void setupUi() {
        setupToolbar();
        ViewCompat.setNestedScrollingEnabled(ll_item_announcement, false);
        ViewCompat.setNestedScrollingEnabled(rv_attachments, false);
        showAnnouncement();
        // The attachment list and adapter are built only when attachments exist; otherwise only
        // the empty-state text shows.
        if (noticeItem.getAttachments().size() > 0) {
            setupAttachments();
            tv_no_attachments.setVisibility(View.GONE);
        } else
            tv_no_attachments.setVisibility(View.VISIBLE);
        setupDeleteDialog();
        setupEditDialog();
        // The return value is ignored here, but for a tutor of a batch whose owner is not pro this
        // already shows the upgrade sheet or the expiry message when the screen opens.
        checkPremiumAccess();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // In batch mode courseId is -1, so any tutor sees edit and delete on an editable notice;
        // in course mode only the notice's creator does. Returning true shows the menu even when
        // nothing was inflated.
        if (presenter.isTutor() && isEditable == AppUtils.YesNo.YES.getValue() && (presenter.getCurrentUser().getId() == noticeItem.getCreatedByUser() || courseId == -1)) {
            menuInflater.inflate(R.menu.menu_edit_delete, menu);

        }
        return true;
    }

    @Override
    public void onDestroy() {
        if (presenter != null)
            presenter.onDetach();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.option_edit) {
            // Course edits open the inline dialog directly and skip the premium and permission
            // checks.
            if (isOnlineCourse)
                editDialog.show(getSupportFragmentManager(), EditAnnouncementDialog.TAG);
            else if (checkPremiumAccess()) {
                if (hasAnnouncementPermission()) {
                    if (noticeItem != null) {
                        Intent intent = new Intent(AnnouncementPreviewActivity.this, CreateMessageActivity.class);
                        intent.putExtra("PARAM_BATCH_CODE", batchCode);
                        intent.putExtra("PARAM_BATCH_ID", batchId);
                        intent.putExtra("param_message_type", "type_announcement_edit");
                        intent.putExtra("PARAM_NOTICE", noticeItem);
                        intent.putExtra("PARAM_BATCH_NAME", batchName);
                        // The editor replaces this screen rather than stacking on it, its result going to this screen's opener.
                        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
                        finish();
                    }
                } else
                    showError(R.string.faculty_access_error);
            }
            return true;
        } else if (item.getItemId() == R.id.option_delete) {
            try {
                // The delete event is logged before any check, so it is recorded even when
                // deletion is then blocked. Failures are caught and logged so they cannot stop the
                // delete flow.
                HashMap<String, Object> firebaseAnalyticsParamMap = new HashMap<>();
                firebaseAnalyticsParamMap.put("ACTION", "Announcement deleted");
                firebaseAnalyticsParamMap.put("batchCode", batchCode);
                AnalyticsHelper.Companion.logEvent(firebaseAnalyticsParamMap, this);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            // The else pairs with the permission check, so the access error appears only when
            // premium access passes and permission fails.
            if (checkPremiumAccess())
                if (hasAnnouncementPermission())
                    deleteDialog.show(getSupportFragmentManager(), ConfirmationDialog.TAG);

                else
                    showError(R.string.faculty_access_error);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Blocks tutors of a batch whose owner is not pro; the owner is offered an upgrade.
    public final boolean checkPremiumAccess() {
        // Worked cases: a non-tutor passes, a missing owner id (-1) passes, and a course or any
        // owner pro status other than NO passes, including -1. Otherwise the batch owner gets the
        // upgrade sheet and anyone else gets the message, and both cases return false.
        if (presenter.isTutor()) {
            if (batchOwnerId == -1)
                return true;
            else if (isOnlineCourse || batchOwnerProStatus != AppUtils.YesNo.NO.getValue())
                return true;
            if (presenter.isBatchOwner(batchOwnerId)) {
                new UpgradeProTutorFragment().show(getSupportFragmentManager(), UpgradeProTutorFragment.TAG);
                return false;
            } else showMessageDialog(R.string.premium_expired_purchase_again, false);
            return false;
        } else
            return true;
    }

    // Result 768 reports a deleted announcement, 767 an edited one.
    public final void finishWithResult(boolean returnFalse) {
        // The notice is returned so the opener can update its list; after an edit it already holds
        // the new description.
        Intent intent = new Intent();
        intent.putExtra("param_notice_item", noticeItem);
        if (returnFalse)
            setResult(768, intent);
        else setResult(767, intent);
        finish();
    }

    public final void showAnnouncement() {
        tv_announcement_text.setText(noticeItem.getDescription());
        // The details line comes from the presenter, built from the notice's time and tutor name.
        tv_announcement_details.setText(presenter.getAnnouncementDetails(noticeItem.getTime(), noticeItem.getTutorName()));
        if (noticeItem.getAttachments().size() > 0)
            ll_attachment_status.setVisibility(View.VISIBLE);
        else ll_attachment_status.setVisibility(View.GONE);
        // The footer from the shared item layout is always hidden on this screen.
        common_layout_footer.setVisibility(View.GONE);
    }

    public final void setupAttachments() {
        rv_attachments.setHasFixedSize(true);
        rv_attachments.setLayoutManager(new LinearLayoutManager(this));
        attachmentsAdapter = new AttachmentsAdapter(this, noticeItem.getAttachments(), presenter, false, false);
        rv_attachments.setAdapter(attachmentsAdapter);
    }

    public final void setupDeleteDialog() {
        deleteDialog = ConfirmationDialog.newInstance(
                getString(R.string.cancel),
                getString(R.string.delete),
                getString(R.string.delete_announcement),
                getString(R.string.are_you_sure_delete_announcement));
        // On confirm, the delete is routed by mode: by course id for online courses and by batch
        // code otherwise. The dialog is not dismissed here.
        deleteDialog.setListener(new ConfirmationDialogListener() {
                  @Override
                  public void onConfirm() {
                      hideKeyboard();
                      if (isOnlineCourse)
                          presenter.deleteCourseAnnouncement(courseId, noticeItem.getId());
                      else
                          presenter.deleteBatchAnnouncement(batchCode, noticeItem.getId());
                  }

                  @Override
                  public void onCancel() {
                      deleteDialog.dismiss();
                  }
              }
        );
    }

    public final void setupEditDialog() {
        // The dialog is prefilled with the current description.
        editDialog = EditAnnouncementDialog.newInstance(
                getString(R.string.edit_announcement),
                getString(R.string.cancel),
                getString(R.string.done),
                getString(R.string.enter_your_message), true, noticeItem.getDescription());
        editDialog.setListener(new EditDialogListener() {
            @Override
            public void onCancel(String msg) {
                // Cancelling restores the original text, so reopening the dialog does not show
                // discarded edits.
                editDialog.setText(noticeItem.getDescription());
                editDialog.dismiss();
            } @Override
            public void onSubmit(String msg) {
                // Empty input gets a toast and sends nothing to the presenter.
                if (TextUtils.isEmpty(msg))
                    showToast(getString(R.string.empty_announcement_desc));
                else {
                    hideKeyboard();
                    if (isOnlineCourse)
                        presenter.editCourseAnnouncement(courseId, noticeItem.getId(), msg);
                    else
                        presenter.editBatchAnnouncement(batchCode, noticeItem.getId(), msg);
                }
            }
        });
    }

    public final boolean hasAnnouncementPermission() {
        // A missing owner id or missing co-owner settings grants permission. Otherwise, for
        // example, owner 7 viewed by user 7 passes, and a co-owner passes only when the
        // announcement permission in the settings is YES.
        if (batchOwnerId == -1 || coownerSettings == null)
            return true;

        return presenter.isBatchOwner(batchOwnerId) || coownerSettings.getAnnouncementPermission() == AppUtils.YesNo.YES.getValue();
    }

    @Override
    public void onAnnouncementEdited(String message) {
        showToast(getString(R.string.announcement_edited));
        // The local copy is updated before finishing so that the returned notice carries the
        // edited text.
        noticeItem.setDescription(message);
        finishWithResult(false);
    }

    @Override
    public void onAnnouncementDeleted() {
        showToast(getString(R.string.announcement_deleted));
        finishWithResult(true);
    }

    @Override
    public void trackAnnouncementDeleted() {
        // Each tracked action records this screen with the tracker and then logs the named action.
        EventTracker.getInstance().track(this);
        AppUtils.trackAction("Announcement Delete");
    }

    @Override
    public void trackAnnouncementEdited() {
        EventTracker.getInstance().track(this);
        AppUtils.trackAction("Announcement Edit");
    }

}
