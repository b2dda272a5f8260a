/*
 * Fills UnpaidFragment's view fields from the inflated layout and wires debounced clicks on
 * tv_filter and layout_search to onFilterClicked and onSearchClicked. Each lookup uses
 * ButterKnife's required-view helpers, which throw with the given description when an id is
 * missing or the view has another type. unbind sets every field back to null, removes both
 * listeners and drops the fragment, so the views and the fragment no longer hold each other.
 */
package co.valmera.app.ui.tutor.feemanagement.unpaid;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.app.R;

/**
 * Binds the fragment's views and wires the search and filter clicks; unbind() may run only once.
 */
public class UnpaidFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; null afterwards marks the bindings as cleared.
     */
    public UnpaidFragment target;

    /**
     * Kept so unbind can remove the click listener from this view.
     */
    public View viewLayoutSearch;

    public View viewTvFilter;

    public UnpaidFragment_ViewBinding(final UnpaidFragment target, View source) {
        this.target = target;

        View view;
        target.tv_total_amount = Utils.findRequiredViewAsType(source, R.id.tv_total_amount, "field 'tv_total_amount'", TextView.class);
        target.recyclerUnpaid = Utils.findRequiredViewAsType(source, R.id.recycler_unpaid, "field 'recyclerUnpaid'", RecyclerView.class);
        target.swipe_refresh_layout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipe_refresh_layout'", SwipeRefreshLayout.class);
        target.tv_no_transactions = Utils.findRequiredViewAsType(source, R.id.tv_no_transactions, "field 'tv_no_transactions'", TextView.class);
        target.tv_search = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tv_search'", TextView.class);
        target.search_view = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'search_view'", SearchView.class);
        // Looked up as a plain View first, so the same object can be cast for the field and kept
        // for its listener.
        view = Utils.findRequiredView(source, R.id.tv_filter, "field 'tv_filter' and method 'onFilterClicked'");
        target.tv_filter = Utils.castView(view, R.id.tv_filter, "field 'tv_filter'", TextView.class);
        viewTvFilter = view;
        // The debouncing listener drops a click that comes right after another, so a quick double
        // tap runs onFilterClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFilterClicked();
            }
        });
        target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nestedScrollView, "field 'nestedScrollView'", NestedScrollView.class);
        target.tv_total_label = Utils.findRequiredViewAsType(source, R.id.tv_total_label, "field 'tv_total_label'", TextView.class);
        view = Utils.findRequiredView(source, R.id.layout_search, "field 'layout_search' and method 'onSearchClicked'");
        target.layout_search = Utils.castView(view, R.id.layout_search, "field 'layout_search'", LinearLayout.class);
        viewLayoutSearch = view;
        // Same debouncing as the filter, for onSearchClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSearchClicked();
            }
        });
        // Bound as a plain View, so no type check is made.
        target.llHeader = Utils.findRequiredView(source, R.id.ll_header, "field 'llHeader'");
        target.searchLayout = Utils.findRequiredView(source, R.id.searchLayout, "field 'searchLayout'");
    }

    @Override
    public void unbind() {
        UnpaidFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before anything else so a second call fails the check above.
        this.target = null;

        target.tv_total_amount = null;
        target.recyclerUnpaid = null;
        target.swipe_refresh_layout = null;
        target.tv_no_transactions = null;
        target.tv_search = null;
        target.search_view = null;
        target.tv_filter = null;
        target.nestedScrollView = null;
        target.tv_total_label = null;
        target.layout_search = null;
        target.llHeader = null;
        target.searchLayout = null;

        // Removing the listeners stops these views from calling into the fragment after unbinding.
        viewTvFilter.setOnClickListener(null);
        viewTvFilter = null;
        viewLayoutSearch.setOnClickListener(null);
        viewLayoutSearch = null;
    }
}
