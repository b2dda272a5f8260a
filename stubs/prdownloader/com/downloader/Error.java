// Stand-in for the PRDownloader library (com.downloader): see PRDownloader. Why a download failed.
package com.downloader;

public class Error {
    private final boolean serverError;
    private final boolean connectionError;

    Error(boolean serverError, boolean connectionError) {
        this.serverError = serverError;
        this.connectionError = connectionError;
    }

    public boolean isServerError() {
        return serverError;
    }

    public boolean isConnectionError() {
        return connectionError;
    }
}
