/*
 * Wraps layout_empty_state, whose root is a single TextView and the only view held. inflate passes
 * the new view to bind.
 */
package co.valmera.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import co.valmera.app.R;

/**
 * The view binding of layout_empty_state.xml (what Android's Gradle build would make from it).
 */
public final class LayoutEmptyStateBinding {
    private final TextView root;

    private LayoutEmptyStateBinding(TextView root) {
        this.root = root;
    }

    public static LayoutEmptyStateBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.layout_empty_state, null, false));
    }

    public static LayoutEmptyStateBinding bind(View view) {
        // Any view that is not a TextView throws ClassCastException here, so the layout must keep
        // a TextView as its top element.
        return new LayoutEmptyStateBinding((TextView) view);
    }

    public TextView getRoot() {
        return root;
    }
}
