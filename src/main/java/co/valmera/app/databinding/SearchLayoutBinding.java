/*
 * Wraps an existing search layout view, as StudyMaterialBinding does for its included one, and
 * caches its search icon, SearchView and header row.
 */
package co.valmera.app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;

import co.valmera.app.R;

/**
 * The views of search_layout.
 */
public final class SearchLayoutBinding {
    private final View root;
    public final ImageView ivSearch;
    public final SearchView searchView;
    public final LinearLayout headerLayout;

    private SearchLayoutBinding(View root) {
        this.root = root;
        this.ivSearch = root.findViewById(R.id.iv_search);
        this.searchView = root.findViewById(R.id.search_view);
        this.headerLayout = root.findViewById(R.id.header_layout);
    }

    public static SearchLayoutBinding bind(View root) {
        // No cast or null check here: a null root throws NullPointerException at the constructor's
        // first lookup.
        return new SearchLayoutBinding(root);
    }

    public View getRoot() {
        return root;
    }
}
