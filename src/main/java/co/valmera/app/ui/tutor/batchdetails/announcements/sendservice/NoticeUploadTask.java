/*
 * Prepares one queued notice on a background thread and hands it to the UploadListener, which the
 * caller must set before execute. doInBackground reads the Message: arg1 is the start id, and the
 * Bundle holds the title, notice id, SMS flag, recipient id lists, batches and attachments. Each
 * local, not yet uploaded file is uploaded in order and reported through updateNotification. A
 * failed upload stops the job through onJobFinished. Otherwise exactly one send method of the
 * listener is chosen from the Bundle contents.
 */
package co.valmera.app.ui.tutor.batchdetails.announcements.sendservice;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.FileUtils2;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.io.File;
import java.util.ArrayList;

/**
 * Gets one announcement of the send service ready: uploads its files picked on this device
 * (DataManager.uploadFile), lists its attachments (uploadObject) and hands
 * it to the listener by its recipients: one batch (param_batch_id), several batches
 * (param_batches), or the people named (with or without attachments).
 */
public class NoticeUploadTask extends AsyncTask<Message, Void, Void> {

    private final DataManager dataManager;
    /**
     * Called on the worker thread for progress updates, image compression and the final send, so
     * it must be set before the task runs.
     */
    private UploadListener listener;

    public NoticeUploadTask(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * A missing key yields an empty list, so the listener always gets non-null id lists; a notice
     * for students only still passes empty admin and tutor lists.
     */
    private static ArrayList<String> list(Bundle bundle, String key) {
        ArrayList<String> list = bundle.getStringArrayList(key);
        return list != null ? list : new ArrayList<>();
    }

    @Override
    protected Void doInBackground(Message... messages) {
        // Only the first Message is read; its arg1 tags every progress update and the
        // onJobFinished call for this job.
        Message message = messages[0];
        Bundle bundle = message.getData();
        int startId = message.arg1;
        String title = bundle.getString("param_title");
        String noticeId = bundle.getString("param_notice_id");
        boolean isSms = bundle.getBoolean("param_is_sms");
        ArrayList<String> adminIds = list(bundle, "param_admin_ids");
        ArrayList<String> studentIds = list(bundle, "param_student_ids");
        ArrayList<String> tutorIds = list(bundle, "param_tutor_ids");
        // Unlike the id lists, batches and attachments stay null when absent, and the dispatch
        // below depends on that.
        ArrayList<BatchBaseModel> batches = bundle.getParcelableArrayList("param_batches");
        ArrayList<Attachment> attachments = bundle.getParcelableArrayList("param_attachments");
        // Gets one JSON tree per attachment, in list order, and is passed to every progress update
        // so it shows what has been built so far.
        JsonArray uploadObject = new JsonArray();
        if (attachments != null) {
            for (int i = 0; i < attachments.size(); i++) {
                Attachment attachment = attachments.get(i);
                // Only files with a local path and not marked UPLOADED are uploaded; remote or
                // already uploaded attachments go straight into the JSON.
                if (attachment.getLocalPath() != null && attachment.getIsUploaded() != Attachment.UPLOADED) {
                    // Progress is reported with isActualFile true and status 1 before each file is
                    // sent.
                    listener.updateNotification(true, 1, startId, batches, adminIds, studentIds, tutorIds, title, uploadObject);
                    File file = new File(attachment.getLocalPath());
                    // blockingFirst runs the upload synchronously on this worker thread; an upload
                    // error surfaces here as a RuntimeException.
                    try {
                        // only pictures are compressed; other files go as they are
                        attachment = dataManager.uploadFile(FileUtils2.isImageExtension(file.getName()) ? listener.compressFile(file) : file).blockingFirst();
                        // The server's returned attachment replaces the local entry, so both the
                        // JSON and the list later passed to sendNoticeWithAttachments describe the
                        // uploaded file.
                        attachments.set(i, attachment);
                    } catch (RuntimeException e) {
                        ErrorLogger.logException(e);
                        // One failed file ends the whole job with status 3 and sends nothing;
                        // files uploaded earlier in the loop are left as they are.
                        listener.updateNotification(false, 3, startId, batches, adminIds, studentIds, tutorIds, title, uploadObject);
                        listener.onJobFinished(startId);
                        return null;
                    }
                }
                // Serialises the attachment as it now stands, the uploaded version when one was
                // returned.
                uploadObject.add(new Gson().toJsonTree(attachment));
            }
        }
        // Status 1 with isActualFile false marks that all files are done, just before the notice
        // is sent.
        listener.updateNotification(false, 1, startId, batches, adminIds, studentIds, tutorIds, title, uploadObject);
        // Checked first, so a batch id wins even when batches are also present; containsKey means
        // a batch id of 0 still selects this path.
        if (bundle.containsKey("param_batch_id")) {
            listener.sendBatchNotice(startId, bundle.getInt("param_batch_id"), adminIds, studentIds, tutorIds, noticeId, uploadObject, isSms);
        } else if (batches != null) {
            listener.sendMultiBatchNotice(startId, batches, adminIds, studentIds, tutorIds, noticeId, uploadObject, isSms);
        } else if (attachments != null && !attachments.isEmpty()) {
            listener.sendNoticeWithAttachments(startId, title, adminIds, studentIds, tutorIds, attachments, noticeId,
                    uploadObject, isSms, bundle.getInt("param_draft_id", -1));
        } else {
            // The fallback when there is no batch target and no attachment.
            listener.sendSingleNotice(startId, title, adminIds, studentIds, tutorIds, noticeId, uploadObject, isSms);
        }
        return null;
    }

    public interface UploadListener {
        void sendSingleNotice(int startId, String noticeTitle, ArrayList<String> adminIds, ArrayList<String> studentIds,
                              ArrayList<String> tutorIds, String noticeId, JsonArray uploadObject, boolean isSms);

        void sendNoticeWithAttachments(int startId, String noticeTitle, ArrayList<String> adminIds, ArrayList<String> studentIds,
                                       ArrayList<String> tutorIds, ArrayList<Attachment> fileArray, String noticeId,
                                       JsonArray uploadObject, boolean isSms, int draftId);

        void sendBatchNotice(int startId, int batchId, ArrayList<String> adminIds, ArrayList<String> studentIds,
                             ArrayList<String> tutorIds, String noticeId, JsonArray uploadObject, boolean isSms);

        void sendMultiBatchNotice(int startId, ArrayList<BatchBaseModel> listBatch, ArrayList<String> adminIds,
                                  ArrayList<String> studentIds, ArrayList<String> tutorIds, String noticeId,
                                  JsonArray uploadObject, boolean isSms);

        /**
         * Called only for file names with an image extension; the returned file is what gets
         * uploaded.
         */
        java.io.File compressFile(java.io.File src);

        /**
         * This task calls it only when an upload fails.
         */
        void onJobFinished(int startId);

        void updateNotification(boolean isActualFile, int status, int jobId, ArrayList<BatchBaseModel> listBatch,
                                ArrayList<String> adminIds, ArrayList<String> studentIds, ArrayList<String> tutorIds,
                                String noticeTitle, JsonArray uploadObject);
    }
}
