// Stand-in for the PRDownloader library (com.downloader): see PRDownloader. Downloads the url into
// dirPath/fileName off the main thread and tells the listener on the main thread.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static int lastId;

    private final String url;
    private final String dirPath;
    private final String fileName;
    private OnStartOrResumeListener startListener;
    private OnCancelListener cancelListener;
    private OnPauseListener pauseListener;
    private OnProgressListener progressListener;
    private volatile boolean cancelled;
    static final Map<Integer, DownloadRequest> RUNNING = new HashMap<>();

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        startListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        cancelListener = listener;
        return this;
    }

    /**
     * This stub has no pause, so the listener is kept but never called, unlike PRDownloader, which
     * calls it when a download is paused.
     */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        pauseListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
        return this;
    }

    /**
     * Stops the copy; the cancel listener hears of it and the download listener does not.
     */
    void cancel() {
        cancelled = true;
    }

    public int start(OnDownloadListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        // Ids here count up from 1 with each start, while PRDownloader derives the id from the
        // url, folder and file name, so the same file gets the same id.
        int id = ++lastId;
        synchronized (RUNNING) {
            RUNNING.put(id, this);
        }
        if (startListener != null) {
            startListener.onStartOrResume();
        }
        new Thread(() -> {
            Error error = null;
            try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                if (response.isSuccessful() && response.body() != null) {
                    long total = response.body().contentLength();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = response.body().byteStream();
                         OutputStream out = new FileOutputStream(new File(dirPath, fileName))) {
                        for (int read; !cancelled && (read = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, read);
                            done += read;
                            Progress progress = new Progress(done, total);
                            if (progressListener != null) {
                                main.post(() -> progressListener.onProgress(progress));
                            }
                        }
                    }
                } else {
                    error = new Error(true, false);
                }
            } catch (IOException | IllegalArgumentException e) {
                error = new Error(false, true);
            }
            Error failure = error;
            synchronized (RUNNING) {
                RUNNING.remove(id);
            }
            main.post(() -> {
                if (cancelled) {
                    if (cancelListener != null) {
                        cancelListener.onCancel();
                    }
                } else if (failure == null) {
                    listener.onDownloadComplete();
                } else {
                    listener.onError(failure);
                }
            });
        }).start();
        return id;
    }
}
