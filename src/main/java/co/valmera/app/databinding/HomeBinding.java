/*
 * Inflates home, whose DrawerLayout root holds a toolbar with a notification icon, a search row,
 * an all-batches button, tabs and a ViewPager. It also holds bottom navigation, a floating action
 * button, a retry layout and the shared side panel. Each view is resolved once, and the nested
 * retry and drawer bindings are built from retry_layout and ll_common_drawer. Subclasses can call
 * the protected constructor to reuse these lookups, while inflate always returns a plain
 * HomeBinding.
 */
package co.valmera.app.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import co.valmera.app.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

/**
 * The views of home, the layout of the three home screens. The pager and the bottom navigation
 * are read under two names each (BaseHomeActivity's and the tutor home's).
 */
public class HomeBinding {
    private final DrawerLayout root;
    public final DrawerLayout drawerLayout;
    public final Toolbar toolbar;
    public final LinearLayout toolbarItemsLayout;
    public final ImageView ivNotification;
    public final LinearLayout searchLayout;
    public final SearchView searchView;
    public final Button btnAllBatches;
    public final TabLayout tabLayout;
    public final ViewPager viewPager;
    public final ViewPager viewPagerHome;
    public final BottomNavigationView bottomNav;
    public final BottomNavigationView bottomView;
    public final FloatingActionButton fab;
    public final LayoutRetryBinding retryLayout;
    public final DrawerBinding llCommonDrawer;

    protected HomeBinding(DrawerLayout root) {
        this.root = root;
        // drawerLayout is the root itself, so opening or closing the drawer acts on the same
        // object that getRoot() returns.
        drawerLayout = root;
        toolbar = root.findViewById(R.id.toolbar);
        toolbarItemsLayout = root.findViewById(R.id.toolbar_items_layout);
        ivNotification = root.findViewById(R.id.iv_notification);
        searchLayout = root.findViewById(R.id.search_layout);
        searchView = root.findViewById(R.id.search_view);
        btnAllBatches = root.findViewById(R.id.btn_all_batches);
        tabLayout = root.findViewById(R.id.tab_layout);
        viewPager = root.findViewById(R.id.view_pager_home);
        // viewPagerHome and bottomView are the same objects as viewPager and bottomNav, not second
        // lookups. A listener or adapter set through one name is seen through the other.
        viewPagerHome = viewPager;
        bottomNav = root.findViewById(R.id.bottom_nav);
        bottomView = bottomNav;
        fab = root.findViewById(R.id.fab);
        retryLayout = LayoutRetryBinding.bind(root.findViewById(R.id.retry_layout));
        llCommonDrawer = DrawerBinding.bind(root.findViewById(R.id.ll_common_drawer));
    }

    public DrawerLayout getRoot() {
        return root;
    }

    public static HomeBinding inflate(LayoutInflater inflater) {
        return new HomeBinding((DrawerLayout) inflater.inflate(R.layout.home, null, false));
    }
}
