// Stand-in for Glide's RequestManager (see Glide).
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;

public class RequestManager {
    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder<Bitmap> asBitmap() {
        return new RequestBuilder<>(context);
    }

    public RequestBuilder<Bitmap> load(String url) {
        return asBitmap().load(url);
    }

    /**
     * The options are ignored here, while Glide applies them to later requests.
     */
    public RequestManager applyDefaultRequestOptions(com.bumptech.glide.request.RequestOptions options) {
        return this;
    }

    /**
     * An image of the app's own drawables.
     */
    public RequestBuilder<Bitmap> load(Integer resourceId) {
        return asBitmap().load(resourceId);
    }
}
