/*
 * Wraps a header view that is already inflated; there is bind but no inflate. It holds the add
 * button and the info text, found once on construction.
 */
package co.valmera.app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import co.valmera.app.R;

/**
 * The views of header_layout.
 */
public final class HeaderLayoutBinding {
    private final View root;
    public final Button btnAdd;
    public final TextView tvInfo;

    private HeaderLayoutBinding(View root) {
        this.root = root;
        this.btnAdd = root.findViewById(R.id.btn_add);
        this.tvInfo = root.findViewById(R.id.tv_info);
    }

    public static HeaderLayoutBinding bind(View root) {
        // root is not cast, so any view type works. A null root throws NullPointerException in the
        // constructor.
        return new HeaderLayoutBinding(root);
    }

    public View getRoot() {
        return root;
    }
}
