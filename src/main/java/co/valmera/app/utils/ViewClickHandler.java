package co.valmera.app.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that takes one click at a time: a second tap within a second of the first is
 * dropped.
 */
public abstract class ViewClickHandler implements View.OnClickListener {
    private static final long INTERVAL_MILLIS = 1000;
    private long lastClickTime;

    public abstract void onSingleClick(View view);

    @Override
    public final void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < INTERVAL_MILLIS) {
            return;
        }
        lastClickTime = now;
        onSingleClick(view);
    }
}
