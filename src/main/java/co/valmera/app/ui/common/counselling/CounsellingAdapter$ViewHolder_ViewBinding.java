/*
 * Fills the thumbnail, duration, title and description fields of a counselling video row holder
 * from the inflated row view, and clears them again in unbind. Binding happens once per holder;
 * unbind may run only once and throws after that.
 */
package co.valmera.app.ui.common.counselling;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.valmera.kconcept.R;

public class CounsellingAdapter$ViewHolder_ViewBinding implements Unbinder {
    public CounsellingAdapter.ViewHolder target;

    public CounsellingAdapter$ViewHolder_ViewBinding(CounsellingAdapter.ViewHolder target, View source) {
        this.target = target;

        // Throws when a view is absent or has the wrong type, naming the field in the message.
        target.iv_thumbnail = Utils.findRequiredViewAsType(source, R.id.iv_thumbnail, "field 'iv_thumbnail'", ImageView.class);
        target.tv_video_duration = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_video_duration, "field 'tv_video_duration'", TextView.class);
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
        target.tv_desc = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_desc, "field 'tv_desc'", TextView.class);
    }

    @Override
    public void unbind() {
        CounsellingAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first makes any repeat unbind hit the check above.
        this.target = null;

        target.iv_thumbnail = null;
        target.tv_video_duration = null;
        target.tv_title = null;
        target.tv_desc = null;
    }
}
