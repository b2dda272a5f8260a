package co.valmera.app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import co.valmera.app.R;

/**
 * The views of layout_retry, shown when a home screen could not load.
 */
public final class LayoutRetryBinding {
    private final LinearLayout root;
    public final Button retryButton;
    public final Button offlineButton;

    private LayoutRetryBinding(LinearLayout root) {
        this.root = root;
        retryButton = root.findViewById(R.id.retry_button);
        offlineButton = root.findViewById(R.id.offline_button);
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static LayoutRetryBinding bind(View view) {
        return new LayoutRetryBinding((LinearLayout) view);
    }
}
