// Stand-in for ExoPlayer (com.google.android.exoplayer), which is not served on Maven Central: the
// called members only. It fetches each request's URI into one file in its folder on a background
// thread, keeps its index in the app's preferences ("exoplayer_downloads"), and tells its
// listeners of each change on the main thread.
package com.google.android.exoplayer2.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {
    public interface Listener {
        default void onDownloadChanged(DownloadManager downloadManager, Download download, Exception finalException) {
        }

        default void onDownloadRemoved(DownloadManager downloadManager, Download download) {
        }
    }

    private final Map<String, Download> downloads = new LinkedHashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final SharedPreferences index;
    private final File folder;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * One thread fetches downloads one at a time; the library runs up to three in parallel by
     * default.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public DownloadManager(Context context, File folder) {
        this.folder = folder;
        index = context.getSharedPreferences("exoplayer_downloads", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : index.getAll().entrySet()) {
            String[] parts = String.valueOf(entry.getValue()).split("\n", 2);
            int state = Integer.parseInt(parts[0]);
            // A download the last run left unfinished is stopped; it starts again when added again.
            if (state != Download.STATE_COMPLETED && state != Download.STATE_FAILED) {
                state = Download.STATE_STOPPED;
            }
            DownloadRequest request = new DownloadRequest(entry.getKey(), Uri.parse(parts[1]));
            downloads.put(entry.getKey(), new Download(request, state, fileOf(entry.getKey()).length()));
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public List<Download> getCurrentDownloads() {
        return new ArrayList<>(downloads.values());
    }

    public File getDownloadFolder() {
        return folder;
    }

    /**
     * An id already present is replaced and fetched anew; the library merges the new request into
     * the existing one.
     */
    public void addDownload(DownloadRequest request) {
        update(new Download(request, Download.STATE_QUEUED, 0), null);
        executor.execute(() -> fetch(request));
    }

    /**
     * Removal is immediate and listeners hear only onDownloadRemoved; the library first reports
     * STATE_REMOVING through onDownloadChanged.
     */
    public void removeDownload(String id) {
        Download download = downloads.remove(id);
        index.edit().remove(id).apply();
        fileOf(id).delete();
        if (download != null) {
            Download removed = new Download(download.request, Download.STATE_REMOVING, 0);
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onDownloadRemoved(this, removed);
            }
        }
    }

    private void fetch(DownloadRequest request) {
        main.post(() -> update(new Download(request, Download.STATE_DOWNLOADING, 0), null));
        File file = fileOf(request.id);
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(request.uri.toString()).openStream();
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            long size = file.length();
            main.post(() -> update(new Download(request, Download.STATE_COMPLETED, size), null));
        } catch (Exception e) {
            file.delete();
            main.post(() -> update(new Download(request, Download.STATE_FAILED, 0), e));
        }
    }

    private void update(Download download, Exception error) {
        // A download removed while it was being fetched stays removed.
        if (download.state != Download.STATE_QUEUED && !downloads.containsKey(download.request.id)) {
            fileOf(download.request.id).delete();
            return;
        }
        downloads.put(download.request.id, download);
        index.edit().putString(download.request.id, download.state + "\n" + download.request.uri).apply();
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onDownloadChanged(this, download, error);
        }
    }

    private File fileOf(String id) {
        return new File(folder, Integer.toHexString(id.hashCode()));
    }
}
