/*
 * Links CreditManagementActivity's view fields to the views of its layout and wires the redeem
 * text to onRedeemClicked, then undoes both in unbind. The constructor stores each required view
 * on the activity and keeps the redeem view so its listener can be removed later. unbind nulls
 * every field, detaches that listener and throws if called a second time.
 */
package co.valmera.app.ui.common.creditmanagement;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.app.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public class CreditManagementActivity_ViewBinding implements Unbinder {
    public CreditManagementActivity target;

    /**
     * Held only so unbind can remove the click listener installed on it.
     */
    public View viewTxtRedeem;

    /**
     * target is final so the anonymous click listener can capture it.
     */
    public CreditManagementActivity_ViewBinding(final CreditManagementActivity target, View source) {
        this.target = target;

        View view;
        // Each typed lookup throws if the id is missing or the view has another type, naming the
        // field in the message.
        target.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
        target.appBarLayout = Utils.findRequiredViewAsType(source, co.valmera.kconcept.R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
        target.txtCredits = Utils.findRequiredViewAsType(source, R.id.txt_credits, "field 'txtCredits'", TextView.class);
        target.txtNumCredits = Utils.findRequiredViewAsType(source, R.id.txt_num_credits, "field 'txtNumCredits'", TextView.class);
        target.recyclerCredits = Utils.findRequiredViewAsType(source, R.id.recycler_credits, "field 'recyclerCredits'", RecyclerView.class);
        // These two fields are plain View, so only the view's presence is checked, not its type.
        target.layoutCreditsHeader = Utils.findRequiredView(source, R.id.layout_credits_header, "field 'layoutCreditsHeader'");
        target.layoutNoCredits = Utils.findRequiredView(source, R.id.layout_no_credits, "field 'layoutNoCredits'");
        // The description names the method rather than a field, so an error about a missing view
        // points to the click handler.
        view = Utils.findRequiredView(source, R.id.txt_redeem, "method 'onRedeemClicked'");
        viewTxtRedeem = view;
        // The debouncing listener drops rapid repeat taps, so one burst of taps calls
        // onRedeemClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onRedeemClicked();
            }
        });
    }

    @Override
    public void unbind() {
        CreditManagementActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is nulled first, so a repeat unbind fails at the check above.
        this.target = null;

        target.collapsingToolbarLayout = null;
        target.appBarLayout = null;
        target.txtCredits = null;
        target.txtNumCredits = null;
        target.recyclerCredits = null;
        target.layoutCreditsHeader = null;
        target.layoutNoCredits = null;

        // Removing the listener stops the view from keeping the activity reachable through it
        // after teardown.
        viewTxtRedeem.setOnClickListener(null);
        viewTxtRedeem = null;
    }
}
