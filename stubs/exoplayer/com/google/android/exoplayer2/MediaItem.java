// Stand-in for ExoPlayer (com.google.android.exoplayer), which is not served on Maven Central: the
// called members only.
package com.google.android.exoplayer2;

import android.net.Uri;

public final class MediaItem {
    public final Uri uri;

    private MediaItem(Uri uri) {
        this.uri = uri;
    }

    public static MediaItem fromUri(Uri uri) {
        return new MediaItem(uri);
    }

    /** An item with its DRM licence (the stand-in keeps only the media's address). */
    public static final class Builder {
        private Uri uri;

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setDrmLicenseUri(Uri licenseUri) {
            return this;
        }

        public Builder setMimeType(String mimeType) {
            return this;
        }

        public Builder setDrmUuid(java.util.UUID uuid) {
            return this;
        }

        public MediaItem build() {
            return new MediaItem(uri);
        }
    }
}
