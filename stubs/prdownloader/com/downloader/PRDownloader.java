// Stand-in for the PRDownloader library (com.downloader), which no registry here serves: the
// members the app calls. The download itself goes through OkHttp.
package com.downloader;

public final class PRDownloader {

    private PRDownloader() {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
