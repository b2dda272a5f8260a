/*
 * Binds the views of a SelectContactsFragment's layout to the fragment's fields and routes taps on
 * the done button and the search row to the fragment's onDoneClicked and onSearchClicked. The
 * constructor does all lookups and listener wiring against the inflated root view. The binding
 * object keeps the fragment and the two clickable views so that unbind can later null the
 * fragment's view fields and detach both listeners. Calling unbind a second time throws, because
 * the first call clears target.
 */
package co.valmera.app.ui.common.selectcontacts;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.kconcept.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class SelectContactsFragment_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by the first unbind; unbind uses a null target to detect a
     * repeated call.
     */
    public SelectContactsFragment target;
    /**
     * Kept only so unbind can remove the click listener from the done button after the fragment's
     * field is cleared.
     */
    public View viewFabDone;
    public View viewLayoutSearch;

    /**
     * Each required lookup throws if the id is absent from the given view, using the quoted
     * description in the error message, so a layout missing any of these ids fails here rather
     * than later.
     */
    public SelectContactsFragment_ViewBinding(final SelectContactsFragment selectContactsFragment, View view) {
        this.target = selectContactsFragment;
        selectContactsFragment.search_view = Utils.findRequiredViewAsType(view, R.id.search_view, "field 'search_view'", SearchView.class);
        selectContactsFragment.tv_search = Utils.findRequiredViewAsType(view, R.id.tv_search, "field 'tv_search'", TextView.class);
        selectContactsFragment.rv_contacts = Utils.findRequiredViewAsType(view, co.valmera.app.R.id.rv_contacts, "field 'rv_contacts'", RecyclerView.class);
        selectContactsFragment.tv_no_contacts = Utils.findRequiredViewAsType(view, co.valmera.app.R.id.tv_no_contacts, "field 'tv_no_contacts'", TextView.class);
        selectContactsFragment.progress_bar = Utils.findRequiredViewAsType(view, com.facebook.R.id.progress_bar, "field 'progress_bar'", ProgressBar.class);
        // The done button is found once as a plain View and then cast, so the same instance backs
        // the fragment field, the stored reference and the click listener.
        View fabDone = Utils.findRequiredView(view, co.valmera.app.R.id.fab_done, "field 'fab_done' and method 'onDoneClicked'");
        selectContactsFragment.fab_done = Utils.castView(fabDone, co.valmera.app.R.id.fab_done, "field 'fab_done'", FloatingActionButton.class);
        this.viewFabDone = fabDone;
        // The debouncing listener suppresses a rapid second tap, so onDoneClicked is not triggered
        // twice by one double tap.
        fabDone.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                selectContactsFragment.onDoneClicked();
            }
        });
        // The search row gets no fragment field; it is bound only to deliver taps to
        // onSearchClicked.
        View layoutSearch = Utils.findRequiredView(view, R.id.layout_search, "method 'onSearchClicked'");
        this.viewLayoutSearch = layoutSearch;
        layoutSearch.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                selectContactsFragment.onSearchClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // Clears every field the constructor set; the fragment must not touch its views after this
        // returns.
        SelectContactsFragment selectContactsFragment = this.target;
        if (selectContactsFragment != null) {
            this.target = null;
            selectContactsFragment.search_view = null;
            selectContactsFragment.tv_search = null;
            selectContactsFragment.rv_contacts = null;
            selectContactsFragment.tv_no_contacts = null;
            selectContactsFragment.progress_bar = null;
            selectContactsFragment.fab_done = null;
            // Removing the listeners drops the anonymous classes' reference to the fragment held
            // by views that may outlive it.
            this.viewFabDone.setOnClickListener(null);
            this.viewFabDone = null;
            this.viewLayoutSearch.setOnClickListener(null);
            this.viewLayoutSearch = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
