// Stand-in for the PRDownloader library (com.downloader): see PRDownloader. Downloads the url into
// dirPath/fileName off the main thread and tells the listener on the main thread.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static int lastId;

    private final String url;
    private final String dirPath;
    private final String fileName;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public int start(OnDownloadListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Error error = null;
            try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                if (response.isSuccessful() && response.body() != null) {
                    try (InputStream in = response.body().byteStream()) {
                        Files.copy(in, new File(dirPath, fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                } else {
                    error = new Error(true, false);
                }
            } catch (IOException | IllegalArgumentException e) {
                error = new Error(false, true);
            }
            Error failure = error;
            main.post(() -> {
                if (failure == null) {
                    listener.onDownloadComplete();
                } else {
                    listener.onError(failure);
                }
            });
        }).start();
        return ++lastId;
    }
}
