// Stand-in for Glide's SimpleTarget (see com.bumptech.glide.Glide): a target that keeps nothing to clear.
package com.bumptech.glide.request.target;

import android.graphics.drawable.Drawable;

public abstract class SimpleTarget<T> extends CustomTarget<T> {
    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
