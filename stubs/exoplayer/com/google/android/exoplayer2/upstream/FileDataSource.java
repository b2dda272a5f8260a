// Stand-in for ExoPlayer (com.google.android.exoplayer), which is not served on Maven Central: the
// called members only.
package com.google.android.exoplayer2.upstream;

public class FileDataSource implements DataSource {
    public static final class Factory implements DataSource.Factory {
    }
}
