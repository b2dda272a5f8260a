// Stand-in for Glide's CustomTarget (see com.bumptech.glide.Glide).
package com.bumptech.glide.request.target;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.transition.Transition;

public abstract class CustomTarget<T> {
    public abstract void onResourceReady(T resource, Transition<? super T> transition);

    public abstract void onLoadCleared(Drawable placeholder);

    /**
     * The image could not be fetched or decoded.
     */
    public void onLoadFailed(Drawable errorDrawable) {
    }
}
