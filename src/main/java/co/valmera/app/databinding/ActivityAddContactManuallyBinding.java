/*
 * Inflates activity_add_contact_manually without a parent and exposes its LinearLayout root and
 * the details form inside it. Every lookup runs once in the constructor.
 */
package co.valmera.app.databinding;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import co.valmera.app.R;

/**
 * The view binding of layout activity_add_contact_manually.
 */
public final class ActivityAddContactManuallyBinding {
    private final LinearLayout root;
    public final LayoutEnterDetailsBinding llEnterDetails;

    private ActivityAddContactManuallyBinding(LinearLayout root) {
        this.root = root;
        // If ll_enter_details is absent, findViewById yields null, and the nested constructor's
        // own lookup then throws NullPointerException.
        llEnterDetails = LayoutEnterDetailsBinding.bind(root.findViewById(R.id.ll_enter_details));
    }

    public static ActivityAddContactManuallyBinding inflate(LayoutInflater inflater) {
        return new ActivityAddContactManuallyBinding((LinearLayout) inflater.inflate(R.layout.activity_add_contact_manually, null, false));
    }

    public LinearLayout getRoot() {
        return root;
    }
}
