// Stand-in for ExoPlayer (com.google.android.exoplayer), which is not served on Maven Central: the
// called members only.
package com.google.android.exoplayer2;

import java.io.IOException;

public class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_UNEXPECTED = 2;

    public final int type;

    public ExoPlaybackException(String message) {
        super(message);
        type = TYPE_UNEXPECTED;
    }

    private ExoPlaybackException(IOException cause) {
        super(cause.getMessage(), cause);
        type = TYPE_SOURCE;
    }

    /** The media could not be loaded from its source. */
    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(cause);
    }

    public IOException getSourceException() {
        return (IOException) getCause();
    }
}
