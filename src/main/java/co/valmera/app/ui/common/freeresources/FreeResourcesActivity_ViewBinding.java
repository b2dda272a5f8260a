package co.valmera.app.ui.common.freeresources;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import co.valmera.app.R;

import com.google.android.material.tabs.TabLayout;

import d.c.c_2;

public class FreeResourcesActivity_ViewBinding implements Unbinder {

    public FreeResourcesActivity target;

    public FreeResourcesActivity_ViewBinding(FreeResourcesActivity target, View source) {
        this.target = target;

        target.tab_layout = c_2.d(source, R.id.tab_layout_payments, "field 'tab_layout'", TabLayout.class);
        target.view_pager = c_2.d(source, R.id.view_pager_payments, "field 'view_pager'", ViewPager.class);
        // The toolbar id comes from co.valmera.kconcept.R, not the app's own R.
        target.toolbar = c_2.d(source, co.valmera.kconcept.R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    public void a() {
        FreeResourcesActivity target = this.target;
        // a() may run only once. A second call throws because target is already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tab_layout = null;
        target.view_pager = null;
        target.toolbar = null;
    }
}
