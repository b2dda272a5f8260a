// Stand-in for Glide's RequestOptions (see com.bumptech.glide.Glide): the size a bitmap is loaded at,
// and the drawable shown while it loads or when it can't be had.
package com.bumptech.glide.request;

public class RequestOptions {
    private int size;

    public RequestOptions override(int size) {
        this.size = size;
        return this;
    }

    public int getOverrideSize() {
        return size;
    }

    private android.graphics.drawable.Drawable placeholder;
    private android.graphics.drawable.Drawable error;

    public RequestOptions placeholder(android.graphics.drawable.Drawable drawable) {
        placeholder = drawable;
        return this;
    }

    public RequestOptions error(android.graphics.drawable.Drawable drawable) {
        error = drawable;
        return this;
    }

    public android.graphics.drawable.Drawable getPlaceholder() {
        return placeholder;
    }

    public android.graphics.drawable.Drawable getError() {
        return error;
    }
}
