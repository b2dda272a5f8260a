// Stand-in for ExoPlayer (com.google.android.exoplayer), which is not served on Maven Central: the
// called members only.
package com.google.android.exoplayer2.offline;

/**
 * Keeps only request, state and bytes downloaded; the library's Download carries more.
 */
public final class Download {
    public static final int STATE_QUEUED = 0;
    public static final int STATE_STOPPED = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_COMPLETED = 3;
    public static final int STATE_FAILED = 4;
    public static final int STATE_REMOVING = 5;
    public static final int STATE_RESTARTING = 7;

    public final DownloadRequest request;
    public final int state;
    public final long bytesDownloaded;

    public Download(DownloadRequest request, int state, long bytesDownloaded) {
        this.request = request;
        this.state = state;
        this.bytesDownloaded = bytesDownloaded;
    }
}
