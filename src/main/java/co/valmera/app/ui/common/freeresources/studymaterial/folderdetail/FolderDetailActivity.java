/*
 * Shows one study-material folder's name, tags and attachments. Users who are tutors with edit
 * rights can add or remove attachments, rename or retag the folder, or delete it. onCreate needs
 * the folder id, name and tags extras; it binds views, builds the dialogs and the two attachment
 * lists, then asks the presenter for the folder detail, which comes back through showFolderDetail.
 * Adding an attachment goes from the bottom sheet through a permission check to the file picker.
 * The picked file is uploaded by FileUploadTask and then linked to the folder by
 * presenter.addAttachment, shown as steps one and two. Edits go through NewFolderActivity and
 * return through onActivityResult; a confirmed delete goes through the presenter and returns
 * through onFolderDeleted.
 */
package co.valmera.app.ui.common.freeresources.studymaterial.folderdetail;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import androidx.core.view.ViewCompat;

import co.valmera.app.R;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.freeresources.FolderDetailModel;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.utils.dialogs.ConfirmDialogFragment;
import co.valmera.app.ui.common.utils.listeners.ConfirmDialogListener;
import co.valmera.app.ui.common.utils.listeners.UploadListener;
import co.valmera.app.ui.tutor.composemessage.AttachmentsAdapter;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.FileUploadTask;
import co.valmera.app.utils.FileUtils2;

import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.models.sort.SortingTypes;

import java.io.File;
import java.util.ArrayList;

import javax.inject.Inject;

public class FolderDetailActivity extends BaseActivity implements FolderDetailView {
    
    
    @BindView(co.valmera.kconcept.R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.tv_folder_name)
    public TextView tv_folder_name;
    @BindView(R.id.iv_tag)
    public ImageView iv_tag;
    @BindView(R.id.tv_tags)
    public TextView tv_tags;
    @BindView(R.id.cv_add_attachments)
    public CardView cv_add_attachments;
    @BindView(R.id.rv_photos)
    public RecyclerView rv_attachments_photos;
    @BindView(R.id.rv_docs)
    public RecyclerView rv_attachments_docs;
    @BindView(R.id.attachments_label)
    public View attachments_label;

    @Inject
    public FolderDetailPresenter<FolderDetailView> presenter;

    /**
     * Kept in step with edits so the next edit screen opens with the current name and tags.
     */
    public ArrayList<NameId> folderTags;
    public int folderId;
    public String folderName;
    public BottomSheetDialog attachDialog;
    public ArrayList<Attachment> photoAttachments, docAttachments;
    public AttachmentsAdapter photoAdapter, docAdapter;
    /**
     * Holds only the latest upload, which onDestroy cancels.
     */
    public FileUploadTask uploadTask;
    public ConfirmDialogFragment deleteDialog;
    /**
     * Created in onCreate on the main thread; upload errors are posted through it.
     */
    public Handler handler;

    /**
     * Cap on photos and documents combined, checked before opening the sheet and again before each
     * picker. For example, 60 photos plus 40 documents gives 100, which is at least 100, so a
     * toast replaces the picker.
     */
    public int maxAttachments = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_detail);
        // All three extras are required; if any is missing the screen shows an error and closes.
        // The -1 default for the id is never used, because hasExtra was checked first.
        if (getIntent().hasExtra("PARAM_ID") && getIntent().hasExtra("PARAM_FOLDER_NAME") && getIntent().hasExtra("PARAM_FOLDER_TAGS")) {
            folderId = getIntent().getIntExtra("PARAM_ID", -1);
            folderName = getIntent().getStringExtra("PARAM_FOLDER_NAME");
            folderTags = getIntent().getParcelableArrayListExtra("PARAM_FOLDER_TAGS");
            // Order matters: injection binds the views and presenter that setupViews uses, and
            // setupViews creates the lists that showFolderDetail fills after fetchFolderDetail.
            initInjection();
            setupViews();
            presenter.initFolder(folderId);
            presenter.fetchFolderDetail(folderId);
            handler = new Handler();
        } else {
            showError(R.string.error_loading);
            finish();
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Edit and delete options appear only for a tutor who has edit rights, the same condition
        // that shows the add-attachments card.
        if(presenter.isUserTutor() && presenter.hasEditRights()) {
            getMenuInflater().inflate(R.menu.menu_edit_delete, menu);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Cancelling the upload, detaching the presenter and clearing queued handler messages keep
        // late callbacks from reaching a destroyed activity.
        if(uploadTask != null) {
            uploadTask.cancel(true);
        }
        if(presenter != null) {
            presenter.onDetach();
        }
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if(item.getItemId() == R.id.option_edit) {
            // the folder's name and tags, edited as the study material list edits them
            startActivityForResult(new Intent(this, co.valmera.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity.class)
                    .putExtra("PARAM_TYPE", 4).putExtra("PARAM_BATCH_RESOURCE_ID", -1).putExtra("PARAM_PARENT_FOLDER", -1)
                    .putExtra("PARAM_ID", folderId).putExtra("PARAM_NAME", folderName)
                    .putParcelableArrayListExtra("PARAM_TAGS", folderTags), 123);
            // The request code 123 passed above is the one onActivityResult checks to read back
            // the edited name and tags.
            return true;
        } else if(item.getItemId() == R.id.option_delete) {
            // deleteDialog is built during setupViews; confirming it calls presenter.deleteFolder.
            deleteDialog.show(getSupportFragmentManager(), ConfirmDialogFragment.TAG);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // Refresh and retry both refetch the whole detail, which showFolderDetail rebuilds from
        // scratch.
        presenter.fetchFolderDetail(folderId);
    }

    @Override
    public void onRetry() {
        presenter.fetchFolderDetail(folderId);
    }

    public void showProgressDialog(String title, String text) {
        // ErrorLogger.showProgress takes the text before the title, so the arguments are swapped
        // here on purpose.
        ErrorLogger.showProgress(this, text, title);
    }

    @Override
    public void hideProgressDialog() {
        ErrorLogger.hideProgress();
    }

    @Override
    public void onFolderDeleted() {
        // An empty RESULT_OK intent tells the caller that the folder is gone.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // photo picked
            case 233:
                // Both picker branches upload only the first picked item, which matches
                // setMaxCount(1). The item is turned into a file path and step one of two is shown
                // before the upload starts.
                if (resultCode == RESULT_OK && data != null && data.getStringArrayListExtra("SELECTED_PHOTOS") != null && data.getStringArrayListExtra("SELECTED_PHOTOS").size() > 0) {
                    ArrayList<Uri> mSelected = data.getParcelableArrayListExtra("SELECTED_PHOTOS");
                    showProgressDialog(getString(R.string.step_1_of_2), getString(R.string.uploading_file));
                    uploadAttachment(new File(FileUtils2.getPath(this, mSelected.get(0).toString())));
                }
                break;
            // document picked
            case 234:
                if (resultCode == RESULT_OK && data != null && data.getStringArrayListExtra("SELECTED_DOCS") != null && data.getStringArrayListExtra("SELECTED_DOCS").size() > 0) {
                    ArrayList<Uri> mSelected = data.getParcelableArrayListExtra("SELECTED_DOCS");
                    showProgressDialog(getString(R.string.step_1_of_2), getString(R.string.uploading_file));
                    uploadAttachment(new File(FileUtils2.getPath(this, mSelected.get(0).toString())));
                }
                break;
            // folder name or tags edited
            case 123:
                // The edit screen's result replaces the local name and tags. An empty tag list
                // hides the tag row and a non-empty one shows it again. setupToolbar runs again so
                // the title shows the new name.
                if(resultCode == RESULT_OK) {
                    folderName = data.getStringExtra("PARAM_FOLDER_NAME");
                    folderTags = data.getParcelableArrayListExtra("PARAM_FOLDER_TAGS");
                    tv_folder_name.setText(folderName);
                    tv_tags.setText(DateUtils2.getTagsText(folderTags));
                    if(folderTags.size() < 1) {
                        tv_tags.setVisibility(View.GONE);
                        iv_tag.setVisibility(View.GONE);
                    } else {
                        tv_tags.setVisibility(View.VISIBLE);
                        iv_tag.setVisibility(View.VISIBLE);
                    }
                    setupToolbar();
                }
        }
    }

    @OnClick(R.id.cv_add_attachments)
    public void onAddAttachmentsClicked() {
        // The limit is checked before the sheet opens, so a full folder gets a toast instead of
        // choices.
        if (attachDialog != null) {
            if((photoAttachments.size() + docAttachments.size()) >= maxAttachments) {
                showToast(getString(R.string.cant_send_more_than_attachments, maxAttachments));
            } else {
                attachDialog.show();
            }
        }
    }

    private void onDocClicked(View view) {
        // Each sheet option dismisses the sheet first, so it does not stay open behind the
        // permission prompt or the picker.
        attachDialog.dismiss();
        requestDocumentPermissions();
    }

    private void onPhotoClicked(View view) {
        attachDialog.dismiss();
        requestPhotoPermissions();
    }

    private void onCancelClicked(View view) {
        attachDialog.dismiss();
    }

    public final void requestDocumentPermissions() {
        hideKeyboard();
        // Documents need only storage write permission, requested with code 345.
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            pickDocuments();
        } else {
            askPermissions(345, presenter.getPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        }
    }

    public final void requestPhotoPermissions() {
        hideKeyboard();
        // Photos need both camera and storage permission, matching enableCameraSupport in the
        // picker, and are requested with code 346. The picker opens only when both are already
        // granted.
        if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) || !hasPermission(Manifest.permission.CAMERA)) {
            askPermissions(346, presenter.getPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        } else {
            pickPhotos();
        }
    }

    public final void pickDocuments() {
        // The limit is checked again, because this can run after a permission prompt, later than
        // the check made when the sheet opened.
        if((photoAttachments.size() + docAttachments.size()) >= maxAttachments) {
            showToast(getString(R.string.cant_send_more_than_attachments, maxAttachments));
        } else {
            // The picker starts with nothing preselected and allows one file, so each upload
            // carries exactly one attachment.
            ArrayList<Uri> selected = new ArrayList<>();
            FilePickerBuilder.getInstance()
                    .setMaxCount(1)
                    .setSelectedFiles(selected)
                    .enableCameraSupport(true)
                    .sortDocumentsBy(SortingTypes.NAME)
                    .setActivityTheme(R.style.FilePickerTheme)
                    .pickFile(this);
        }
    }

    public final void pickPhotos() {
        if((photoAttachments.size() + docAttachments.size()) >= maxAttachments) {
            showToast(getString(R.string.cant_send_more_than_attachments, maxAttachments));
        } else {
            ArrayList<Uri> selected = new ArrayList<>();
            FilePickerBuilder.getInstance()
                    .setMaxCount(1)
                    .setSelectedFiles(selected)
                    .enableCameraSupport(true)
                    .sortDocumentsBy(SortingTypes.NAME)
                    .setActivityTheme(R.style.FilePickerTheme)
                    .pickPhoto(this);
        }
    }

    public final void setupAttachDialog() {
        // The sheet has document, image and cancel rows, each wired to a handler below.
        attachDialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_attach, null);
        TextView tv_attach_doc = view.findViewById(R.id.tv_attach_doc);
        TextView tv_attach_image = view.findViewById(R.id.tv_attach_image);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_attach_doc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_doc_black, 0, 0, 0);
        tv_attach_image.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_image_black, 0, 0, 0);
        tv_attach_doc.setOnClickListener(this::onDocClicked);
        tv_attach_image.setOnClickListener(this::onPhotoClicked);
        tv_cancel.setOnClickListener(this::onCancelClicked);
        attachDialog.setContentView(view);
    }

    @Override
    public void showFolderDetail(FolderDetailModel.FolderDetail folderDetail) {
        // Both lists are cleared before refilling, so repeated fetches from refresh, retry or an
        // add do not duplicate entries. Items whose format FileUtils2.isDocument accepts go to the
        // document list and everything else goes to the photo list.
        docAttachments.clear();
        photoAttachments.clear();
        for(Attachment attachment: folderDetail.getAttachments()) {
            if(FileUtils2.isDocument(attachment.getFormat())) {
                docAttachments.add(attachment);
            } else {
                photoAttachments.add(attachment);
            }
        }
        // The adapters hold these same list objects, so a notify is enough; replacing the lists
        // with new objects would cut the adapters off from them.
        photoAdapter.notifyDataSetChanged();
        docAdapter.notifyDataSetChanged();
        updateAttachmentsLabel();
    }
    

    public final void setupAttachmentLists() {
        rv_attachments_photos.setHasFixedSize(true);
        rv_attachments_photos.setLayoutManager(new LinearLayoutManager(this));
        photoAttachments = new ArrayList<>();
        // Each adapter gets the presenter and a flag equal to tutor-with-edit-rights, and both
        // report remove taps to showRemoveAttachmentDialog.
        photoAdapter = new AttachmentsAdapter(this, photoAttachments, presenter, true, presenter.isUserTutor() && presenter.hasEditRights());
        rv_attachments_photos.setAdapter(photoAdapter);

        photoAdapter.setOnRemoveListener(this::showRemoveAttachmentDialog);

        rv_attachments_docs.setHasFixedSize(true);
        rv_attachments_docs.setLayoutManager(new LinearLayoutManager(this));
        docAttachments = new ArrayList<>();
        docAdapter = new AttachmentsAdapter(this, docAttachments, presenter, true, presenter.isUserTutor() && presenter.hasEditRights());
        rv_attachments_docs.setAdapter(docAdapter);

        docAdapter.setOnRemoveListener(this::showRemoveAttachmentDialog);
    }

    public final void setupDeleteDialog() {
        deleteDialog = ConfirmDialogFragment.newInstance(getString(R.string.cancel), getString(R.string.delete), getString(R.string.delete_folder), null);
        deleteDialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onCancel() {
                deleteDialog.dismiss();
            }

            @Override
            public void onConfirm() {
                // The dialog is dismissed right after the request is sent; success comes back
                // through onFolderDeleted.
                presenter.deleteFolder(folderId);
                deleteDialog.dismiss();
            }
        });
    }

    public final void initInjection() {
        // Injection runs before ButterKnife binding here, and the presenter is attached last.
        getActivityComponent().inject(this);
        setUnBinder(ButterKnife.bind(this));
        presenter.onAttach(this);
    }

    public final void setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        // Reused after an edit so the title follows the new folder name.
        getSupportActionBar().setTitle(folderName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void setupViews() {
        setupToolbar();
        setupAttachDialog();
        setupDeleteDialog();
        setupAttachmentLists();
        tv_folder_name.setText(folderName);
        tv_tags.setText(DateUtils2.getTagsText(folderTags));
        // The tag row is hidden when the intent's tag list is null or empty.
        if(folderTags == null || folderTags.size() < 1) {
            tv_tags.setVisibility(View.GONE);
            iv_tag.setVisibility(View.GONE);
        }
        // Nested scrolling is turned off for both lists, so they do not take part in nested
        // scrolling with their parent.
        ViewCompat.setNestedScrollingEnabled(rv_attachments_docs, false);
        ViewCompat.setNestedScrollingEnabled(rv_attachments_photos, false);
        if(presenter.isUserTutor() && presenter.hasEditRights()) {
            cv_add_attachments.setVisibility(View.VISIBLE);
        } else {
            cv_add_attachments.setVisibility(View.GONE);
        }
    }

    public final void showRemoveAttachmentDialog(Attachment attachment) {
        // A new dialog is made for each removal, so its confirm action captures the exact
        // attachment that was tapped.
        ConfirmDialogFragment removeDialog = ConfirmDialogFragment.newInstance(getString(R.string.cancel), getString(R.string.remove), getString(R.string.remove_attachment), null);
        removeDialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onCancel() {
                removeDialog.dismiss();
            }

            @Override
            public void onConfirm() {
                presenter.removeAttachment(folderId, attachment);
                removeDialog.dismiss();
            }
        });
        removeDialog.show(getSupportFragmentManager(), ConfirmDialogFragment.TAG);
    }

    public final void uploadAttachment(File file) {

        // A new task replaces the field for each upload, so onDestroy cancels only the most recent
        // one.
        uploadTask = new FileUploadTask(file, presenter.getDataManager());
        uploadTask.setUploadListener(new UploadListener() {
            @Override
            public void onUploaded(Attachment attachment) {
                // After the file upload, the progress switches to step two while the presenter
                // links the returned attachment to this folder.
                showProgressDialog(getString(R.string.step_2_of_2),
                        getString(R.string.updating_folder));
                presenter.addAttachment(folderId, attachment);
            }

            @Override
            public void onError(Exception e) {
                // Posting through the handler runs showUploadError on the thread that created the
                // handler in onCreate, whatever thread reports the error.
                handler.post(() -> showUploadError());
            }

            @Override
            public void onProgress(Long bytesWritten) {

            }
        });
        uploadTask.execute();
    }

    /**
     * The progress from step one is hidden first, so the error toast is not left under a spinner.
     */
    private void showUploadError() {
        hideProgressDialog();
        showToast(getString(R.string.error_uploading_attachments_try_again));
    }

    public final void updateAttachmentsLabel() {
        // The label is hidden only when both adapters are empty, for example 0 photos plus 0
        // documents; a single item of either kind shows it.
        if(photoAdapter.getItemCount() + docAdapter.getItemCount() < 1) {
            attachments_label.setVisibility(View.GONE);
        } else {
            attachments_label.setVisibility(View.VISIBLE);
        }
    }
}
