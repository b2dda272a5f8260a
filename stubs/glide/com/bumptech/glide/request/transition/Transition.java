// Stand-in for Glide's Transition (see com.bumptech.glide.Glide); the stand-in shows images at once.
package com.bumptech.glide.request.transition;

public interface Transition<R> {
}
