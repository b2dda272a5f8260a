package co.valmera.app.databinding;

import android.view.View;
import android.widget.LinearLayout;

/**
 * The view binding of layout_live_poll.xml (what Android's Gradle build would make from it).
 */
public final class LayoutLivePollBinding {
    private final LinearLayout root;

    private LayoutLivePollBinding(LinearLayout root) {
        this.root = root;
    }

    public static LayoutLivePollBinding bind(View view) {
        return new LayoutLivePollBinding((LinearLayout) view);
    }

    public LinearLayout getRoot() {
        return root;
    }
}
