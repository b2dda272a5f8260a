package co.valmera.app.ui.common.attachments;

import android.app.Activity;
import android.app.ProgressDialog;

import co.valmera.app.R;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.notices.history.Attachment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Uploads local files one after another while showing their progress; cancelling stops it. Each
 * file ends as an Attachment, marked UPLOAD_FAILED when its upload did not go through.
 */
public class AttachmentUploadDialog {

    /**
     * Screens answer either onCancel/onUploadComplete or onUploadCancelled/onUploadCompleted.
     */
    public interface AttachmentUploadListener {
        default void onCancel() {
            onUploadCancelled();
        }

        default void onUploadComplete(ArrayList<Attachment> attachmentsArray) {
            onUploadCompleted(attachmentsArray);
        }

        default void onUploadCancelled() {
            onCancelled();
        }

        default void onUploadCompleted(ArrayList<Attachment> attachmentsArray) {
            onUploaded(attachmentsArray);
        }

        default void onCancelled() {
        }

        default void onUploaded(ArrayList<Attachment> attachmentsArray) {
        }
    }

    private final Activity activity;
    private final List<String> paths;
    private final DataManager dataManager;
    private final AttachmentUploadListener listener;
    private Disposable upload;
    private boolean cancelable;

    public AttachmentUploadDialog(Activity activity, List<String> paths, DataManager dataManager,
                                  AttachmentUploadListener listener) {
        this.activity = activity;
        this.paths = paths;
        this.dataManager = dataManager;
        this.listener = listener;
    }

    /**
     * The same dialog, which may be cancelled when cancelable says so.
     */
    public AttachmentUploadDialog(Activity activity, List<String> paths, DataManager dataManager,
                                  AttachmentUploadListener listener, boolean cancelable) {
        this(activity, paths, dataManager, listener);
        this.cancelable = cancelable;
    }

    public void show() {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.uploading_files, 0, paths.size()));
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(d -> {
            upload.dispose();
            listener.onCancel();
        });
        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, activity.getString(R.string.cancel), (d, which) -> {
            upload.dispose();
            listener.onCancel();
        });
        dialog.show();
        upload = Observable.fromIterable(paths)
                .concatMap(path -> dataManager.uploadFile(new File(path))
                        .map(response -> new Attachment(path, response.getUrl(), Attachment.UPLOADED))
                        .onErrorReturnItem(new Attachment(path, null, Attachment.UPLOAD_FAILED)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(attachment -> dialog.setMessage(activity.getString(R.string.uploading_files,
                        paths.indexOf(attachment.getLocalPath()) + 1, paths.size())))
                .toList()
                .subscribe(attachments -> {
                    dialog.dismiss();
                    listener.onUploadComplete(new ArrayList<>(attachments));
                }, error -> {
                    dialog.dismiss();
                    listener.onCancel();
                });
    }
}
