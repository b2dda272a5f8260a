/*
 * Runs one upload-and-send for each start command. It reads the bundle and uploads the last local
 * file when there is one, writing its URL and name into the JSON request. It then creates or
 * updates a notification according to PARAM_API_TAG, and posts a status-bar notice with the
 * outcome. The work runs on the RxJava io scheduler, and each start is stopped with its own
 * startId once it succeeds or fails.
 */
package co.valmera.app.ui.common.attachment;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;

import co.valmera.app.R;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.utils.ErrorLogger;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Sends a request whose file is uploaded first, in the background. PARAM_BUNDLE holds the local
 * file (PARAM_PHOTOS, the last one counts), the request (PARAM_JSON_OBJECT, which gets the uploaded file's imageUrl
 * and imageName), which request it is (PARAM_API_TAG, with PARAM_ID for an edit) and the title
 * of the status-bar notification that tells how it went (PARAM_NOTIF_TITLE).
 */
public class AttachmentUploadService extends Service {
    /**
     * send compares PARAM_API_TAG to these two values exactly; any other tag, or none, makes the
     * request fail with IllegalArgumentException.
     */
    public static final String API_CREATE_NEW_NOTIFICATION = "API_CREATE_NEW_NOTIFICATION";
    public static final String API_CREATE_EDIT_NEW_NOTIFICATION = "API_CREATE_EDIT_NEW_NOTIFICATION";
    private static final String CHANNEL_ID = "co.valmera.app.uploads";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing bundle leaves nothing to send, so this start is stopped at
        // once.
        Bundle bundle = intent == null ? null : intent.getBundleExtra("PARAM_BUNDLE");
        if (bundle == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        DataManager dataManager = ((ValmeraApplication) getApplication()).getApplicationComponent().getDataManager();
        String title = bundle.getString("PARAM_NOTIF_TITLE");
        ArrayList<String> photos = bundle.getStringArrayList("PARAM_PHOTOS");
        // A missing PARAM_JSON_OBJECT parses as an empty object, so the request still goes out
        // with only the upload fields. A string that is not a JSON object throws here, on the main
        // thread.
        JsonObject request = JsonParser.parseString(bundle.getString("PARAM_JSON_OBJECT", "{}")).getAsJsonObject();

        Observable<JsonObject> withFiles = Observable.just(request);
        // Only the last path is used: with paths [a.jpg, b.jpg], only b.jpg is uploaded.
        File file = photos == null || photos.isEmpty() ? null : new File(photos.get(photos.size() - 1));
        // A name that is no file here (an image already on the server) is sent as it is.
        if (file != null && file.isFile()) {
            // The upload finishes first and writes into the same request object that send later
            // serialises, so imageUrl and imageName end up in the body.
            withFiles = dataManager.uploadFile(file).map(attachment -> {
                request.addProperty("imageUrl", attachment.getUrl());
                request.addProperty("imageName", file.getName());
                return request;
            });
        }
        // subscribeOn moves the upload and the request off the main thread. With no observeOn,
        // notifyResult and stopSelf also run on a background thread.
        withFiles.flatMap(body -> send(dataManager, bundle.getString("PARAM_API_TAG"), bundle.getString("PARAM_ID"), body))
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                    notifyResult(startId, title, getString(R.string.notification_sent_successfully));
                    stopSelf(startId);
                }, throwable -> {
                    ErrorLogger.logException(throwable);
                    notifyResult(startId, title, getString(R.string.notification_sending_failed));
                    stopSelf(startId);
                });
        // Not sticky: if the process dies mid-send, the system does not restart the service to
        // retry.
        return START_NOT_STICKY;
    }

    private static Observable<BaseResponseModel> send(DataManager dataManager, String apiTag, String id, JsonObject body) {
        if (API_CREATE_EDIT_NEW_NOTIFICATION.equals(apiTag)) {
            return dataManager.updateNotification(body.toString(), id);
        } else if (API_CREATE_NEW_NOTIFICATION.equals(apiTag)) {
            return dataManager.createNotification(body.toString());
        }
        return Observable.error(new IllegalArgumentException("Unknown request " + apiTag));
    }

    /**
     * The startId serves as the notification id, so each start gets its own notice.
     */
    private void notifyResult(int id, String title, String text) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O. Creating an existing channel again does
        // not change its importance, so this is called on every result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.notification_uploads_channel),
                    NotificationManager.IMPORTANCE_LOW));
        }
        // Auto-cancel removes the notice when it is tapped. It has no content intent, so a tap
        // opens nothing.
        manager.notify(id, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .build());
    }
}
