// Stand-in for Glide's RequestOptions (see com.bumptech.glide.Glide): the size a bitmap is loaded at.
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
}
