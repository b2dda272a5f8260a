// Stand-in for the PRDownloader library (com.downloader): see PRDownloader.
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
