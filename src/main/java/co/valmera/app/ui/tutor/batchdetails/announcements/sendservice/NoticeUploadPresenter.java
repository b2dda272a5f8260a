/*
 * Sends a drafted notice to its recipients for an upload service and reports the result back to
 * that service. The post methods differ only in the batch ids and attachments they build. Each one
 * goes through send, which posts a single JSON body and calls finish on success or failure. The
 * service is set by onAttach and cleared by onDetach, and finish does nothing while it is
 * detached. startId travels through unchanged so the service can tell which job ended.
 */
package co.valmera.app.ui.tutor.batchdetails.announcements.sendservice;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.rx.SchedulerProvider;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Sends a drafted announcement (noticeId) to its recipients for the send service, and tells the
 * service how each job ended.
 */
public class NoticeUploadPresenter {

    private final DataManager dataManager;
    private final SchedulerProvider schedulerProvider;
    /**
     * Holds each request in flight, so onDetach can dispose of them all.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Null before onAttach and after onDetach; finish checks it.
     */
    private NoticeUploadTask.UploadListener service;

    @Inject
    public NoticeUploadPresenter(DataManager dataManager, SchedulerProvider schedulerProvider) {
        this.dataManager = dataManager;
        this.schedulerProvider = schedulerProvider;
    }

    public void onAttach(NoticeUploadTask.UploadListener service) {
        this.service = service;
    }

    public void onDetach() {
        // Disposing first stops pending results from reaching finish after detach.
        disposables.clear();
        service = null;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    /**
     * Copies the ids in order into a JSON array of strings; an empty list gives an empty array.
     */
    private static JsonArray ids(ArrayList<String> ids) {
        JsonArray array = new JsonArray();
        for (String id : ids) {
            array.add(id);
        }
        return array;
    }

    private void send(int startId, JsonArray batchIds, ArrayList<BatchBaseModel> batches, ArrayList<String> adminIds,
                      ArrayList<String> studentIds, ArrayList<String> tutorIds, String noticeId, JsonArray uploadObject,
                      boolean isSms) {
        // The body carries every recipient group and the attachments; sendSms takes its value from
        // isSms.
        JsonObject body = new JsonObject();
        body.add("batchIds", batchIds);
        body.add("adminIds", ids(adminIds));
        body.add("studentIds", ids(studentIds));
        body.add("tutorIds", ids(tutorIds));
        body.add("attachments", uploadObject);
        body.addProperty("sendSms", isSms);
        disposables.add(dataManager.sendNotice(noticeId, body)
                .subscribeOn(schedulerProvider.ioThread())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(response -> finish(startId, 2, batches, adminIds, studentIds, tutorIds, response.getData().getTitle(), uploadObject),
                        throwable -> {
                            // A failure is logged, then reported with status 3 and an empty title.
                            ErrorLogger.logException(throwable);
                            finish(startId, 3, batches, adminIds, studentIds, tutorIds, "", uploadObject);
                        }));
    }

    private void finish(int startId, int status, ArrayList<BatchBaseModel> batches, ArrayList<String> adminIds,
                        ArrayList<String> studentIds, ArrayList<String> tutorIds, String title, JsonArray uploadObject) {
        if (service != null) {
            // The notification is updated before the job is reported finished, both with the same
            // startId.
            service.updateNotification(false, status, startId, batches, adminIds, studentIds, tutorIds, title, uploadObject);
            service.onJobFinished(startId);
        }
    }

    public void postSingleNotice(int startId, String title, ArrayList<String> adminIds, ArrayList<String> studentIds,
                                 ArrayList<String> tutorIds, String noticeId, JsonArray uploadObject, boolean isSms) {
        // With no batch ids, the notice goes only to the listed admins, students and tutors.
        send(startId, new JsonArray(), null, adminIds, studentIds, tutorIds, noticeId, uploadObject, isSms);
    }

    public void postNoticeWithAttachments(int startId, String title, ArrayList<String> adminIds, ArrayList<String> studentIds,
                                          ArrayList<String> tutorIds, ArrayList<Attachment> attachments, String noticeId,
                                          JsonArray uploadObject, boolean isSms, int draftId) {
        // Here the attachment list, serialized by Gson, is what goes out as the attachments.
        send(startId, new JsonArray(), null, adminIds, studentIds, tutorIds, noticeId,
                new Gson().toJsonTree(attachments).getAsJsonArray(), isSms);
    }

    public void postBatchNotice(int startId, int batchId, ArrayList<String> adminIds, ArrayList<String> studentIds,
                                ArrayList<String> tutorIds, String noticeId, JsonArray uploadObject, boolean isSms) {
        JsonArray batchIds = new JsonArray();
        // A single batch id in the array.
        batchIds.add(batchId);
        send(startId, batchIds, null, adminIds, studentIds, tutorIds, noticeId, uploadObject, isSms);
    }

    public void postMultiBatchNotice(int startId, ArrayList<BatchBaseModel> batches, ArrayList<String> adminIds,
                                     ArrayList<String> studentIds, ArrayList<String> tutorIds, String noticeId,
                                     JsonArray uploadObject, boolean isSms) {
        JsonArray batchIds = new JsonArray();
        for (BatchBaseModel batch : batches) {
            // Batch ids follow the list's order, and the batches themselves are also passed on to
            // the notification.
            batchIds.add(batch.getBatchId());
        }
        send(startId, batchIds, batches, adminIds, studentIds, tutorIds, noticeId, uploadObject, isSms);
    }
}
