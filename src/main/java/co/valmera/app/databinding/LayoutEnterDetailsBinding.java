/*
 * Wraps a details form that is already inflated and resolves the name, mobile and email inputs
 * plus the mobile and email rows once. It has no inflate; ActivityAddContactManuallyBinding
 * creates it from ll_enter_details.
 */
package co.valmera.app.databinding;

import android.view.View;
import android.widget.EditText;

import co.valmera.app.R;

/**
 * The view binding of layout layout_enter_details (a name, a mobile and an email).
 */
public final class LayoutEnterDetailsBinding {
    private final View root;
    public final EditText etName;
    public final EditText etMobile;
    public final EditText etEmail;
    public final View llMobile;
    public final View llEmail;

    private LayoutEnterDetailsBinding(View root) {
        this.root = root;
        etName = root.findViewById(R.id.et_name);
        etMobile = root.findViewById(R.id.et_mobile);
        etEmail = root.findViewById(R.id.et_email);
        llMobile = root.findViewById(R.id.ll_mobile);
        llEmail = root.findViewById(R.id.ll_email);
    }

    /**
     * root is not cast, but a null root throws NullPointerException at the first lookup.
     */
    public static LayoutEnterDetailsBinding bind(View root) {
        return new LayoutEnterDetailsBinding(root);
    }

    public View getRoot() {
        return root;
    }
}
