// Stand-in for ExoPlayer (com.google.android.exoplayer), which is not served on Maven Central: the
// called members only. A plain view where the player's progress bar stands.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DefaultTimeBar extends View {
    public DefaultTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
