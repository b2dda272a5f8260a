/*
 * Inflates study_material with a RelativeLayout root and assembles a nested binding tree: three
 * included layouts are wrapped by their own binding classes, while the rest, the list, refresh
 * wrapper, scroll view, empty state, add row and an external-link card, are cached directly.
 * Callers reach included widgets through the child binding, such as layoutSection.tvCount, rather
 * than by id on this root.
 */
package co.valmera.app.databinding;

import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.valmera.app.R;

/**
 * The views of study_material.
 */
public final class StudyMaterialBinding {
    private final RelativeLayout root;
    public final SectionLayoutBinding layoutSection;
    public final SearchLayoutBinding llCommonSearchView;
    public final HeaderLayoutBinding layoutHeader;
    public final LinearLayout llAddStudyMaterial;
    public final ImageView linkMoreBtn;
    public final LinearLayout llNoStudyMaterial;
    public final TextView tvNoStudyMaterial;
    public final RecyclerView rvStudyMaterial;
    public final NestedScrollView nestedScrollView;
    public final SwipeRefreshLayout studyMaterialRefresh;
    public final LinearLayout layoutExternalLink;
    public final TextView tvLinkUrl;
    public final TextView tvLinkName;
    public final TextView tvLinkCreatedBy;

    private StudyMaterialBinding(RelativeLayout root) {
        this.root = root;
        // For SectionLayoutBinding and SearchLayoutBinding a missing include id passes null and
        // their first lookup throws NullPointerException, so the layout must keep these ids.
        this.layoutSection = SectionLayoutBinding.bind(root.findViewById(R.id.layout_section));
        this.llCommonSearchView = SearchLayoutBinding.bind(root.findViewById(R.id.ll_common_search_view));
        this.layoutHeader = HeaderLayoutBinding.bind(root.findViewById(R.id.layout_header));
        this.llAddStudyMaterial = root.findViewById(R.id.ll_add_study_material);
        this.linkMoreBtn = root.findViewById(R.id.link_more_btn);
        this.llNoStudyMaterial = root.findViewById(R.id.ll_no_study_material);
        this.tvNoStudyMaterial = root.findViewById(R.id.tv_no_study_material);
        this.rvStudyMaterial = root.findViewById(R.id.rv_study_material);
        this.nestedScrollView = root.findViewById(R.id.nested_scroll_view);
        // findViewById searches the whole tree, so views nested inside the refresh layout or the
        // scroll view are still found from this root.
        this.studyMaterialRefresh = root.findViewById(R.id.study_material_refresh);
        this.layoutExternalLink = root.findViewById(R.id.layout_external_link);
        this.tvLinkUrl = root.findViewById(R.id.tv_link_url);
        this.tvLinkName = root.findViewById(R.id.tv_link_name);
        this.tvLinkCreatedBy = root.findViewById(R.id.tv_link_created_by);
    }

    public static StudyMaterialBinding inflate(LayoutInflater inflater) {
        // Inflated without a parent; getRoot returns the RelativeLayout for the caller to attach.
        return new StudyMaterialBinding((RelativeLayout) inflater.inflate(R.layout.study_material, null, false));
    }

    public RelativeLayout getRoot() {
        return root;
    }
}
