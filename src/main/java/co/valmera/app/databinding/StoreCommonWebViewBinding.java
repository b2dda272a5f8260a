/*
 * Inflates store_common_web_view without a parent and keeps only its root, so any child views must
 * be looked up by the caller through getRoot.
 */
package co.valmera.app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import co.valmera.app.R;

/**
 * The views of store_common_web_view.
 */
public final class StoreCommonWebViewBinding {
    private final View root;

    private StoreCommonWebViewBinding(View root) {
        this.root = root;
    }

    public static StoreCommonWebViewBinding inflate(LayoutInflater inflater) {
        return new StoreCommonWebViewBinding(inflater.inflate(R.layout.store_common_web_view, null, false));
    }

    public View getRoot() {
        return root;
    }
}
