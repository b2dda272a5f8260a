package co.valmera.app.ui.common.chat;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import java.io.File;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.chatV2.MessageV2;
import io.reactivex.schedulers.Schedulers;

/**
 * Uploads a chat attachment (the message's local file) through the one upload endpoint and hands
 * the message back, with the file's address, to the chat window's receiver: result 1 with the
 * message under "message", or 2 when the upload failed.
 */
public class SendChatMessageService extends Service {
    public static final int RESULT_UPLOADED = 1;
    public static final int RESULT_FAILED = 2;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle bundle = intent != null ? intent.getBundleExtra("param_bundle") : null;
        if (bundle == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        ResultReceiver receiver = bundle.getParcelable("param_result_receiver");
        MessageV2 message = bundle.getParcelable("param_message");
        ((ValmeraApplication) getApplication()).getApplicationComponent().getDataManager()
                .uploadFile(new File(message.getMessageAttachmentLocalPath()))
                .subscribeOn(Schedulers.io())
                .subscribe(attachment -> {
                    message.setMessageAttachmentUrl(attachment.getUrl());
                    Bundle result = new Bundle();
                    result.putParcelable("message", message);
                    receiver.send(RESULT_UPLOADED, result);
                    stopSelf(startId);
                }, error -> {
                    receiver.send(RESULT_FAILED, new Bundle());
                    stopSelf(startId);
                });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
