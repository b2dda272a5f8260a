// Stand-in for the PRDownloader library (com.downloader), which no registry here serves: the
// members the app calls. The download itself goes through OkHttp.
package com.downloader;

public final class PRDownloader {

    private PRDownloader() {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    public static void cancel(int downloadId) {
        synchronized (DownloadRequest.RUNNING) {
            DownloadRequest request = DownloadRequest.RUNNING.get(downloadId);
            if (request != null) {
                request.cancel();
            }
        }
    }

    public static void cancelAll() {
        synchronized (DownloadRequest.RUNNING) {
            for (DownloadRequest request : DownloadRequest.RUNNING.values()) {
                request.cancel();
            }
        }
    }
}
