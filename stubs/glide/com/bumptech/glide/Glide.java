// Stand-in for the Glide image-loading library (com.github.bumptech.glide:glide), whose Android
// dependencies are not served here: the called members only. It fetches the image (over HTTP, or a
// local Uri through the content resolver) on a background thread, decodes it and hands the bitmap
// to its view or target on the main thread.
package com.bumptech.glide;

import android.content.Context;

public final class Glide {
    private Glide() {
    }

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
