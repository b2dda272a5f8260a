/*
 * Connects CreditInfoActivity's list and terms fields to views in the inflated layout, and clears
 * them again on unbind.
 */
package co.valmera.app.ui.common.creditmanagement.info;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import co.valmera.app.R;

import butterknife.internal.Utils;

public class CreditInfoActivity_ViewBinding implements Unbinder {

    public CreditInfoActivity target;

    public CreditInfoActivity_ViewBinding(CreditInfoActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from the source view or names a view of another
        // type, so the layout must contain both views.
        target.recyclerCreditInfo = Utils.findRequiredViewAsType(source, R.id.recycler_credit_info, "field 'recyclerCreditInfo'", RecyclerView.class);
        target.tv_credit_terms = Utils.findRequiredViewAsType(source, R.id.tv_credit_terms, "field 'tv_credit_terms'", TextView.class);
    }

    @Override
    public void unbind() {
        CreditInfoActivity target = this.target;
        // unbind() may run only once. A second call throws because target is already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to the views, so using them after
        // unbinding throws a NullPointerException.
        target.recyclerCreditInfo = null;
        target.tv_credit_terms = null;
    }
}
