/*
 * Links CounsellingActivity's view fields to the views inside a root view and later clears them.
 * The constructor looks up each required view by id and type and stores it on the activity. unbind
 * nulls those same fields and refuses a second call, so the activity stops holding views after
 * teardown.
 */
package co.valmera.app.ui.common.counselling;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.valmera.kconcept.R;

public class CounsellingActivity_ViewBinding implements Unbinder {
    public CounsellingActivity target;

    public CounsellingActivity_ViewBinding(CounsellingActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from the layout or the view has another type,
        // and the message names the field.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tv_heading = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_heading, "field 'tv_heading'", TextView.class);
        target.rv_videos = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.rv_videos, "field 'rv_videos'", RecyclerView.class);
        target.swipe_refresh_layout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipe_refresh_layout'", SwipeRefreshLayout.class);
        target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nested_scroll_view, "field 'nestedScrollView'", NestedScrollView.class);
    }

    @Override
    public void unbind() {
        CounsellingActivity target = this.target;
        // A second unbind is an error, not a no-op.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields, so the check above trips on any later call.
        this.target = null;

        target.toolbar = null;
        target.tv_heading = null;
        target.rv_videos = null;
        target.swipe_refresh_layout = null;
        target.nestedScrollView = null;
    }
}
