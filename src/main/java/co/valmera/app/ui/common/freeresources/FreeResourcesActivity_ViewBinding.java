/*
 * Connects FreeResourcesActivity's tab layout, view pager and toolbar fields to views in the
 * inflated layout, and clears them again on unbind.
 */
package co.valmera.app.ui.common.freeresources;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import co.valmera.app.R;

import com.google.android.material.tabs.TabLayout;

import butterknife.internal.Utils;

public class FreeResourcesActivity_ViewBinding implements Unbinder {

    public FreeResourcesActivity target;

    public FreeResourcesActivity_ViewBinding(FreeResourcesActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent from the source view or names a view of another
        // type, so the layout must hold all three views.
        target.tab_layout = Utils.findRequiredViewAsType(source, R.id.tab_layout_payments, "field 'tab_layout'", TabLayout.class);
        target.view_pager = Utils.findRequiredViewAsType(source, R.id.view_pager_payments, "field 'view_pager'", ViewPager.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        FreeResourcesActivity target = this.target;
        // unbind() may run only once. A second call throws because target is already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to the views; using them after
        // unbinding throws a NullPointerException.
        target.tab_layout = null;
        target.view_pager = null;
        target.toolbar = null;
    }
}
