/*
 * Each start downloads one receipt on a new thread with a shared OkHttp client and writes it to
 * the app's external Downloads folder. Each start then stops itself with its own start id, which
 * ends the service only when that id is the latest one passed to onStartCommand.
 */
package co.valmera.app.ui.tutor.feemanagement.downloadreceipt;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;

import co.valmera.app.utils.ErrorLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a payment receipt (param_bundle{param_download_url}) into the app's downloads folder,
 * under the last part of its address, and stops when done.
 */
public class DownloadPaymentReceiptService extends Service {

    private final OkHttpClient client = new OkHttpClient();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle bundle = intent == null ? null : intent.getBundleExtra("param_bundle");
        String url = bundle == null ? null : bundle.getString("param_download_url");
        // A missing intent, bundle or address ends this start at once, without starting a thread.
        if (url == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        File folder = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        new Thread(() -> {
            // An address ending in /files/123.pdf gives the file name receipt-123.pdf.
            download(url, new File(folder, "receipt-" + Uri.parse(url).getLastPathSegment()));
            stopSelf(startId);
        }).start();
        return START_NOT_STICKY;
    }

    /**
     * The file is opened before the response is checked, so a failed request still creates it; the
     * catch deletes it again.
     */
    private void download(String url, File file) {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute();
             OutputStream out = new FileOutputStream(file)) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("Receipt download failed: " + response.code());
            }
            out.write(response.body().bytes());
        } catch (IOException e) {
            file.delete();
            ErrorLogger.logException(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
