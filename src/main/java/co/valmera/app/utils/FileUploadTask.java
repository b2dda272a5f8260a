/*
 * Uploads one file on a new thread by blocking on the DataManager's upload stream, then reports to
 * one UploadListener, which must be set before execute. The volatile cancelled flag, shared with
 * callers, silences later reports; cancel only sets it.
 */
package co.valmera.app.utils;

import android.os.Handler;
import android.os.Looper;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.common.utils.listeners.UploadListener;

import java.io.File;

/**
 * Uploads one file off the main thread and hands back the server's Attachment for it. A cancelled
 * task reports nothing.
 */
public class FileUploadTask {
    private final File file;
    private final DataManager dataManager;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private UploadListener uploadListener;
    private volatile boolean cancelled;

    public FileUploadTask(File file, DataManager dataManager) {
        this.file = file;
        this.dataManager = dataManager;
    }

    public void setUploadListener(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    public void execute() {
        new Thread(() -> {
            try {
                Attachment attachment = dataManager.uploadFile(file).blockingFirst();
                if (!cancelled) {
                    // Runs on the worker thread, once, with the whole file length after the upload
                    // ends.
                    uploadListener.onProgress(file.length());
                    mainThread.post(() -> {
                        // Checked again because cancel can land between posting and running on the
                        // main thread.
                        if (!cancelled) {
                            uploadListener.onUploaded(attachment);
                        }
                    });
                }
            } catch (Exception e) {
                if (!cancelled) {
                    // Also runs on the worker thread, unlike onUploaded.
                    uploadListener.onError(e);
                }
            }
        }).start();
    }

    public void cancel(boolean mayInterrupt) {
        cancelled = true;
    }

    // Editing a course

    public void setCallback(co.valmera.app.ui.common.utils.listeners.UploadListener callback) {
        setUploadListener(callback);
    }
}
