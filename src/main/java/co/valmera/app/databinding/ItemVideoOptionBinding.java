/*
 * Wraps one item_video_option view, a LinearLayout, and holds nothing but that root. Any inner
 * view must be found through getRoot().
 */
package co.valmera.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import co.valmera.app.R;

/**
 * The view binding of item_video_option.xml (what Android's Gradle build would make from it).
 */
public final class ItemVideoOptionBinding {
    private final LinearLayout root;

    private ItemVideoOptionBinding(LinearLayout root) {
        this.root = root;
    }

    public static ItemVideoOptionBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.item_video_option, null, false));
    }

    public static ItemVideoOptionBinding bind(View view) {
        // A view that is not a LinearLayout throws ClassCastException. A null view passes the cast
        // and leaves root null.
        return new ItemVideoOptionBinding((LinearLayout) view);
    }

    public LinearLayout getRoot() {
        return root;
    }
}
