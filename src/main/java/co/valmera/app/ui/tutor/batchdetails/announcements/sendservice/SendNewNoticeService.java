/*
 * Sends notices as a started service: each start command hands the intent's bundle, tagged with
 * its start id, to a NoticeUploadTask on the shared thread pool. The task calls back through the
 * UploadListener methods, which forward single, attachment, batch and multi-batch sends to the
 * injected presenter. It also calls updateNotification, which posts a progress, done or error
 * notification keyed by job id, and onJobFinished, which stops the service for that start id. The
 * presenter is injected and attached on each non-null start and detached in onDestroy. On Android
 * O and later the notification channel is created first.
 */
package co.valmera.app.ui.tutor.batchdetails.announcements.sendservice;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;

import androidx.core.content.ContextCompat;

import androidx.core.app.NotificationCompat;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.R;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.notices.history.Attachment;

import co.valmera.app.di.component.DaggerServiceComponent;
import co.valmera.app.di.module.ServiceModule;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.ErrorLogger;

import com.google.gson.JsonArray;

import java.io.File;
import java.util.ArrayList;

import javax.inject.Inject;

public class SendNewNoticeService extends Service implements NoticeUploadTask.UploadListener {

    public static final String TAG = SendNewNoticeService.class.getSimpleName();

    @Inject
    public NoticeUploadPresenter presenter;

    /**
     * Binding is not supported; work arrives only through start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Used only in case of bound services.
        return null;
    }

    /**
     * A null intent arrives when the system restarts this START_STICKY service with no pending
     * start; the service then stops for that id and returns START_NOT_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // On API 26 and later a channel must exist before notifications are posted to it;
        // recreating an existing channel id keeps the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
        // Runs on every start command, so the presenter is rebuilt and reattached each time; it
        // must come before any use of presenter.
        injectDependencies();

        presenter.onAttach(this);

        // arg1 carries startId so each callback and onJobFinished can name the same job; the task
        // reads its input from the bundle under "param_bundle".
        Message msg = new Message();
        msg.arg1 = startId;
        Bundle bundle = intent.getBundleExtra("param_bundle");
        msg.setData(bundle);

        NoticeUploadTask task = new NoticeUploadTask(presenter.getDataManager());
        task.setListener(this);
        // The thread pool executor lets several starts upload in parallel instead of queueing on
        // AsyncTask's default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, msg);

        // START_STICKY asks the system to recreate the service after it is killed, which is why
        // the null intent is handled above.
        return START_STICKY;
    }

    @Override
    public void sendSingleNotice(int startId, String noticeTitle, ArrayList<String> adminIds, ArrayList<String> studentId, ArrayList<String> tutorIds, String noticeId,
                                 JsonArray uploadObject, boolean isSms) {

        presenter.postSingleNotice(startId, noticeTitle, adminIds, studentId, tutorIds, noticeId,
                uploadObject, isSms);

    }

    @Override
    public void sendNoticeWithAttachments(int startId, String noticeTitle, ArrayList<String> adminIds, ArrayList<String> studentId, ArrayList<String> tutorIds, ArrayList<Attachment> fileArray,
                                          String noticeId, JsonArray uploadObject, boolean isSms, int draftId) {

        presenter.postNoticeWithAttachments(startId, noticeTitle, adminIds, studentId, tutorIds, fileArray, noticeId,
                uploadObject, isSms, draftId);

    }

    /**
     * Delegates compression to ErrorLogger with this service as the context.
     */
    @Override
    public File compressFile(File src) {
        return ErrorLogger.compressFile(this, src);
    }

    @Override
    public void sendBatchNotice(int startId, int batchId, ArrayList<String> adminIds, ArrayList<String> studentId, ArrayList<String> tutorIds, String noticeId,
                                JsonArray uploadObject, boolean isSms) {

        presenter.postBatchNotice(startId, batchId, adminIds, studentId, tutorIds, noticeId,
                uploadObject, isSms);

    }

    @Override
    public void sendMultiBatchNotice(int startId, ArrayList<BatchBaseModel> listBatch, ArrayList<String> adminIds, ArrayList<String> studentId, ArrayList<String> tutorIds, String noticeId,
                                     JsonArray uploadObject, boolean isSms) {

        presenter.postMultiBatchNotice(startId, listBatch, adminIds, studentId, tutorIds, noticeId,
                uploadObject, isSms);

    }

    /**
     * stopSelf(startId) stops the service only if startId is the latest start, so jobs still in
     * flight keep it running.
     */
    @Override
    public void onJobFinished(int startId) {
        stopSelf(startId);
    }

    /**
     * Status 1 posts an uploading message with an indeterminate bar that does not auto-cancel, 2
     * an uploaded message and 3 an error message, both auto-cancelling, and any other status
     * leaves the big text empty; jobId is the notification id, so later calls for one job replace
     * its notification.
     */
    @Override
    public void updateNotification(boolean isActualFile, int status, int jobId, ArrayList<BatchBaseModel> listBatch, ArrayList<String> adminIds, ArrayList<String> studentId, ArrayList<String> tutorIds, String noticeTitle, JsonArray uploadObject) {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // This channel id must equal the id created in createNotificationChannel, because on O
            // and later a notification posted to a missing channel is not shown.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this, "co.valmera.kconcept.notifications_default");

            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            if (status == 1) {

                if (isActualFile) {
                    // Example: 2 admin ids, 5 student ids and 3 tutor ids give a total of 10; with
                    // 3 entries in uploadObject, current is 4 and the text reads "4/10".
                    String total = String.valueOf((adminIds.size() + studentId.size() + tutorIds.size()));
                    String current = String.valueOf(uploadObject.size() + 1);
                    bigText.bigText(getString(R.string.txt_uploading) + " " + current + "/" + total + " - '" + noticeTitle + "'");

                } else {
                    bigText.bigText(getString(R.string.sending_announcement) + " - '" + noticeTitle + "'");
                }


                mBuilder.setSmallIcon(android.R.drawable.stat_sys_upload);
                mBuilder.setProgress(0, 0, true);
                mBuilder.setAutoCancel(false);
            } else if (status == 2) {

                bigText.bigText(getString(R.string.txt_uploaded) + " - '" + noticeTitle + "'");
                mBuilder.setSmallIcon(android.R.drawable.stat_sys_upload_done);
                mBuilder.setAutoCancel(true);
            } else if (status == 3) {

                bigText.bigText(getString(R.string.txt_uploading_error) + " - '" + noticeTitle + "'");

                mBuilder.setSmallIcon(android.R.drawable.stat_notify_error);
                mBuilder.setAutoCancel(true);
            }

            mBuilder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
            mBuilder.setPriority(2);
            mBuilder.setVisibility(0);
            mBuilder.setContentTitle(getString(R.string.announcements));
            mBuilder.setStyle(bigText);
            notificationManager.notify(jobId, mBuilder.build());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialises analytics with this service, then always logs the add event; the non-SMS event
     * is also logged and tracked.
     */
    public void logAnnouncementAdded(boolean isSms) {
        AnalyticsManager.getInstance().init(this);
        AppConstants.logEvent("Announcement Add");
        if (!isSms) {
            AppConstants.logEvent("Announcement add non sms");
            AppConstants.trackEvent(this, "Announcement add non sms");
        }
    }

    /**
     * Same pattern as logAnnouncementAdded, with the multi-announcement event names.
     */
    public void logMultiAnnouncementAdded(boolean isSms) {
        AnalyticsManager.getInstance().init(this);
        AppConstants.logEvent("Multi Announcement Add");
        if (!isSms) {
            AppConstants.logEvent("Multi Announcement add non sms");
            AppConstants.trackEvent(this, "Multi Announcement add non sms");
        }
    }

    /**
     * presenter stays null if the service only ever got a null intent, hence the check before
     * detaching.
     */
    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.onDetach();
        }
        super.onDestroy();
    }

    /**
     * The Application must be a ValmeraApplication; the component is built from its application
     * component plus a ServiceModule for this service, and it fills the injected presenter field.
     */
    public final void injectDependencies() {
        ValmeraApplication application = (ValmeraApplication) getApplication();
        DaggerServiceComponent.builder()
                .serviceModule(new ServiceModule(this))
                .applicationComponent(application.getApplicationComponent())
                .build()
                .inject(this);
    }


    /**
     * Called only on API 26 and later from onStartCommand; creates a high-importance channel with
     * lights, vibration and a notification-usage sound from this app's package resources.
     */
    @TargetApi(26)
    public final void createNotificationChannel() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String id = "co.valmera.kconcept.notifications_default";
        CharSequence name = "Default";
        int importance = NotificationManager.IMPORTANCE_HIGH;

        NotificationChannel mChannel = new NotificationChannel(id, name, importance);

        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);
        mChannel.enableVibration(true);
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();
        // sound taken from the app's own raw resource id
        mChannel.setSound(Uri.parse("android.resource://" + getPackageName() + "/2131820559"), attributes);

        // The pattern means no delay, then a 100 ms vibration.
        mChannel.setVibrationPattern(new long[]{0, 100});
        notificationManager.createNotificationChannel(mChannel);
    }
}
