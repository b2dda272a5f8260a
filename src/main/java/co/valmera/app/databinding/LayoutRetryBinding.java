/*
 * Holds the two buttons of an inflated retry layout whose root is a FrameLayout, found once at
 * bind time.
 */
package co.valmera.app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import co.valmera.app.R;

/**
 * The views of layout_retry, shown when a home screen could not load.
 */
public final class LayoutRetryBinding {
    private final FrameLayout root;
    public final Button retryButton;
    public final Button offlineButton;

    private LayoutRetryBinding(FrameLayout root) {
        this.root = root;
        // Either field is null if the root has no view with that id, since findViewById gives null
        // rather than throwing.
        retryButton = root.findViewById(R.id.retry_button);
        offlineButton = root.findViewById(R.id.offline_button);
    }

    public FrameLayout getRoot() {
        return root;
    }

    public static LayoutRetryBinding bind(View view) {
        return new LayoutRetryBinding((FrameLayout) view);
    }
}
