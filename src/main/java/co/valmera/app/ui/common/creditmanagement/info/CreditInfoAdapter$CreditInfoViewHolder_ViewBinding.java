/*
 * Connects a credit row view holder's reason and amount fields to views in the row layout, and
 * clears them again on unbind.
 */
package co.valmera.app.ui.common.creditmanagement.info;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import co.valmera.app.R;

import butterknife.internal.Utils;

public class CreditInfoAdapter$CreditInfoViewHolder_ViewBinding implements Unbinder {

    public CreditInfoAdapter.CreditInfoViewHolder target;

    public CreditInfoAdapter$CreditInfoViewHolder_ViewBinding(CreditInfoAdapter.CreditInfoViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from the row view or names a view of another
        // type, so the row layout must contain both text views.
        target.tv_reason = Utils.findRequiredViewAsType(source, R.id.tv_reason, "field 'tv_reason'", TextView.class);
        target.tv_num_credits = Utils.findRequiredViewAsType(source, R.id.tv_num_credits, "field 'tv_num_credits'", TextView.class);
    }

    @Override
    public void unbind() {
        CreditInfoAdapter.CreditInfoViewHolder target = this.target;
        // unbind() may run only once. A second call throws because target is already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the holder's references to the row's views, so binding that
        // holder after this throws a NullPointerException.
        target.tv_reason = null;
        target.tv_num_credits = null;
    }
}
