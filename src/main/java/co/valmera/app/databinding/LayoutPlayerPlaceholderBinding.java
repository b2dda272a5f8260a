/*
 * Wraps an inflated placeholder layout, rooted in a LinearLayout, and looks up its image and text
 * once so callers need not search the tree again.
 */
package co.valmera.app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.valmera.app.R;

/**
 * The view binding of layout_player_placeholder.xml (what Android's Gradle build would make from it).
 */
public final class LayoutPlayerPlaceholderBinding {
    private final LinearLayout root;
    public final ImageView placeholderIv;
    public final TextView placeholderTv;

    private LayoutPlayerPlaceholderBinding(LinearLayout root) {
        this.root = root;
        placeholderIv = root.findViewById(R.id.placeholderIv);
        placeholderTv = root.findViewById(R.id.placeholderTv);
    }

    public static LayoutPlayerPlaceholderBinding bind(View view) {
        // The cast throws ClassCastException when the given view is not a LinearLayout.
        return new LayoutPlayerPlaceholderBinding((LinearLayout) view);
    }

    public LinearLayout getRoot() {
        return root;
    }
}
