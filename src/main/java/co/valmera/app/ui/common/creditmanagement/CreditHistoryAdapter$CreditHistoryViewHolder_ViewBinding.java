/*
 * Fills the points, action and time text fields of a credit history row holder from its row view
 * and clears them in unbind, which may be called only once.
 */
package co.valmera.app.ui.common.creditmanagement;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.valmera.app.R;

public class CreditHistoryAdapter$CreditHistoryViewHolder_ViewBinding implements Unbinder {
    public CreditHistoryAdapter.CreditHistoryViewHolder target;

    public CreditHistoryAdapter$CreditHistoryViewHolder_ViewBinding(CreditHistoryAdapter.CreditHistoryViewHolder target, View source) {
        this.target = target;

        // Each required lookup throws if the id is missing or the view is not a TextView, naming
        // the field in the message.
        target.tv_points = Utils.findRequiredViewAsType(source, R.id.tv_points, "field 'tv_points'", TextView.class);
        target.tv_action = Utils.findRequiredViewAsType(source, R.id.tv_action, "field 'tv_action'", TextView.class);
        target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    }

    @Override
    public void unbind() {
        CreditHistoryAdapter.CreditHistoryViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target before the fields makes a repeat unbind fail at the check above.
        this.target = null;

        target.tv_points = null;
        target.tv_action = null;
        target.tv_time = null;
    }
}
