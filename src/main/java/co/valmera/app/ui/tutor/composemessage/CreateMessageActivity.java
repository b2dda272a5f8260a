/*
 * Hosts one message editor that behaves according to the message type in its intent. Editing an
 * announcement prefills the old text, a new announcement also lets files be picked, and any other
 * type writes a plain message. Sending trims the text, refuses it when empty, and hands it to
 * CreateMessagePresenter. The presenter answers through onMessageSent or, for a new announcement,
 * through onAnnouncementDrafted. A new announcement is not sent from here: once the draft's id and
 * title come back, they go with the target batches and the picked attachments to
 * SendNewNoticeService, and the activity closes.
 */
package co.valmera.app.ui.tutor.composemessage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.valmera.app.R;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.data.model.notices.history.NoticeHistoryItem;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.batchdetails.announcements.sendservice.SendNewNoticeService;
import co.valmera.app.utils.FileUtils2;

import droidninja.filepicker.FilePickerBuilder;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Writes a message: param_message_type "type_announcement_edit" edits the announcement
 * PARAM_NOTICE of the batch PARAM_BATCH_CODE; "type_announcement_new" writes a new one, with any
 * files picked, for the batch PARAM_BATCH_ID (or each batch of PARAM_BATCHES) and hands it to
 * SendNewNoticeService; "TYPE_ENQUIRY_SMS" sends an SMS to the enquirer PARAM_ENQUIRY_ID
 * (PARAM_ENQUIRY_MOBILE) for the tutor CARETAKER_TUTOR_ID.
 */
public class CreateMessageActivity extends BaseActivity implements CreateMessageView {

    public static final String TYPE_ANNOUNCEMENT_EDIT = "type_announcement_edit";
    public static final String TYPE_ENQUIRY_SMS = "TYPE_ENQUIRY_SMS";
    public static final String TYPE_ANNOUNCEMENT_NEW = "type_announcement_new";

    @Inject
    public CreateMessagePresenter<CreateMessageView> presenter;

    private EditText etMessage;
    private String messageType;
    private NoticeHistoryItem notice;
    /**
     * Grows across file picks and is passed whole to the send service. It is filled only for new
     * announcements, since only they show the attach button.
     */
    private final ArrayList<Attachment> attachments = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_message);
        // Injection has to come before onAttach, which is called on the injected presenter.
        getActivityComponent().inject(this);
        presenter.onAttach(this);
        messageType = getIntent().getStringExtra("param_message_type");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        etMessage = findViewById(R.id.et_message);
        if (TYPE_ANNOUNCEMENT_EDIT.equals(messageType)) {
            // send reads this notice again for its id, so an edit intent must carry PARAM_NOTICE.
            notice = getIntent().getParcelableExtra("PARAM_NOTICE");
            getSupportActionBar().setTitle(R.string.edit_announcement);
            etMessage.setText(notice.getDescription());
        } else if (TYPE_ANNOUNCEMENT_NEW.equals(messageType)) {
            getSupportActionBar().setTitle(R.string.create_announcement);
            findViewById(R.id.btn_attach).setVisibility(android.view.View.VISIBLE);
            // The picker limits each pick to 10 files, and its result comes back through
            // onActivityResult.
            findViewById(R.id.btn_attach).setOnClickListener(v -> FilePickerBuilder.getInstance().setMaxCount(10).pickFile(this));
        } else {
            getSupportActionBar().setTitle(R.string.write_message);
        }
        findViewById(R.id.btn_send_message).setOnClickListener(v -> send());
    }

    private void send() {
        // Trimmed, so a message of only spaces or newlines counts as empty.
        String message = etMessage.getText().toString().trim();
        if (TextUtils.isEmpty(message)) {
            showToast(getString(R.string.empty_announcement_desc));
        } else if (TYPE_ANNOUNCEMENT_EDIT.equals(messageType)) {
            hideKeyboard();
            presenter.editAnnouncement(getIntent().getStringExtra("PARAM_BATCH_CODE"), notice.getId(), message);
        } else if (TYPE_ANNOUNCEMENT_NEW.equals(messageType)) {
            hideKeyboard();
            presenter.createAnnouncement(message);
        } else if (TYPE_ENQUIRY_SMS.equals(messageType)) {
            hideKeyboard();
            // An id missing from the intent is sent as -1.
            presenter.sendEnquirySms(getIntent().getIntExtra("PARAM_ENQUIRY_ID", -1), getIntent().getIntExtra("CARETAKER_TUTOR_ID", -1), message);
        }
    }

    @Override
    public void onMessageSent() {
        // Only an edit gets its own toast text; the SMS path shares the generic sent message.
        showToast(getString(TYPE_ANNOUNCEMENT_EDIT.equals(messageType) ? R.string.announcement_edited : R.string.message_sent));
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed document pick that carries data is handled; any other result leaves the
        // attachments unchanged.
        if (requestCode == FilePickerBuilder.REQUEST_CODE_DOC && resultCode == RESULT_OK && data != null) {
            ArrayList<Uri> uris = data.getParcelableArrayListExtra("SELECTED_DOCS");
            StringBuilder names = new StringBuilder();
            for (Uri uri : uris) {
                attachments.add(FileUtils2.createAttachment(uri.toString(), this));
            }
            // The names are rebuilt from the whole list, not only from the new URIs, so the text
            // shows every file picked so far, one per line.
            for (Attachment attachment : attachments) {
                names.append(attachment.getFileName()).append('\n');
            }
            ((TextView) findViewById(R.id.tv_attachments)).setText(names.toString().trim());
        }
    }

    /**
     * The draft is sent, with its files uploaded first, by the send service in the background.
     */
    @Override
    public void onAnnouncementDrafted(String noticeId, String title) {
        Bundle bundle = new Bundle();
        // A PARAM_BATCHES list takes precedence; otherwise a single batch id is sent, which is -1
        // if absent.
        if (getIntent().hasExtra("PARAM_BATCHES")) {
            bundle.putParcelableArrayList("param_batches", getIntent().getParcelableArrayListExtra("PARAM_BATCHES"));
        } else {
            bundle.putInt("param_batch_id", getIntent().getIntExtra("PARAM_BATCH_ID", -1));
        }
        bundle.putString("param_notice_id", noticeId);
        bundle.putString("param_title", title);
        bundle.putParcelableArrayList("param_attachments", attachments);
        // The bundle travels as a single extra, so the service reads every value from
        // param_bundle.
        startService(new Intent(this, SendNewNoticeService.class).putExtra("param_bundle", bundle));
        showToast(getString(R.string.sending_announcement));
        // The activity finishes right away, and uploading and sending go on in the service after
        // it closes.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        presenter.onDetach();
        super.onDestroy();
    }
}
