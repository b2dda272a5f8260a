// Stand-in for ExoPlayer (com.google.android.exoplayer), which is not served on Maven Central: the
// called members only.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Keeps a URI; factory constructors ignore the chunk and data source factories the library loads
 * through.
 */
public class DashMediaSource implements MediaSource {
    private final Uri uri;

    DashMediaSource(Uri uri) {
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    public static final class Factory {
        public Factory(DefaultDashChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
        }

        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public DashMediaSource createMediaSource(com.google.android.exoplayer2.MediaItem mediaItem) {
            return new DashMediaSource(mediaItem.uri);
        }

        public DashMediaSource createMediaSource(Uri uri) {
            return new DashMediaSource(uri);
        }
    }
}
