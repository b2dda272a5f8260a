// Stand-in for ExoPlayer (com.google.android.exoplayer), which is not served on Maven Central: the
// called members only.
package com.google.android.exoplayer2.offline;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class DownloadHelper {
    private DownloadHelper() {
    }

    /**
     * The media of a download, read through the given (offline) data source factory.
     */
    public static MediaSource createMediaSource(DownloadRequest request, DataSource.Factory dataSourceFactory) {
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(request.uri);
    }
}
