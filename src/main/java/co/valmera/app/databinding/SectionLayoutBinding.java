/*
 * Wraps an existing section layout view and caches its count text, sort-type row, filter row and
 * filter icon; StudyMaterialBinding builds one from its included layout_section.
 */
package co.valmera.app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.valmera.app.R;

/**
 * The views of section_layout.
 */
public final class SectionLayoutBinding {
    private final View root;
    public final TextView tvCount;
    public final LinearLayout llSortType;
    public final LinearLayout llFilter;
    public final ImageView ivFilter;

    private SectionLayoutBinding(View root) {
        this.root = root;
        this.tvCount = root.findViewById(R.id.tv_count);
        this.llSortType = root.findViewById(R.id.ll_sort_type);
        this.llFilter = root.findViewById(R.id.ll_filter);
        this.ivFilter = root.findViewById(R.id.iv_filter);
    }

    public static SectionLayoutBinding bind(View root) {
        // The view is not cast, so any root works; a null view throws NullPointerException on the
        // first lookup.
        return new SectionLayoutBinding(root);
    }

    public View getRoot() {
        return root;
    }
}
