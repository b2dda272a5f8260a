/*
 * Binds activity_my_videos: a toolbar, a RecyclerView, a SwipeRefreshLayout and an empty-state
 * view, all resolved once when the binding is built. inflate hands the new tree to bind, so a
 * caller holding an already inflated view can bind it directly.
 */
package co.valmera.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.valmera.app.R;

/**
 * The view binding of activity_my_videos.xml (what Android's Gradle build would make from it).
 */
public final class ActivityMyVideosBinding {
    private final LinearLayout root;
    public final Toolbar toolbar;
    public final RecyclerView recyclerView;
    public final SwipeRefreshLayout swipeRefresh;
    public final LayoutEmptyStateBinding emptyState;

    private ActivityMyVideosBinding(LinearLayout root) {
        this.root = root;
        toolbar = root.findViewById(R.id.toolbar);
        recyclerView = root.findViewById(R.id.recyclerView);
        swipeRefresh = root.findViewById(R.id.swipeRefresh);
        // LayoutEmptyStateBinding.bind casts the emptyState view to TextView, so that id must sit
        // on a TextView. A null from an absent id passes the cast and leaves the nested root null.
        emptyState = LayoutEmptyStateBinding.bind(root.findViewById(R.id.emptyState));
    }

    public static ActivityMyVideosBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_my_videos, null, false));
    }

    public static ActivityMyVideosBinding bind(View view) {
        return new ActivityMyVideosBinding((LinearLayout) view);
    }

    public LinearLayout getRoot() {
        return root;
    }
}
