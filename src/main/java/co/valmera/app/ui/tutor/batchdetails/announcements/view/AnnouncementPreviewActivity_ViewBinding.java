/*
 * Connects the announcement screen's view fields to views found by id in a source hierarchy, and
 * clears them again on unbind. The constructor does every lookup at once, and each lookup names
 * the field it fills. unbind nulls the held screen first and then every bound field, so a second
 * unbind fails.
 */
package co.valmera.app.ui.tutor.batchdetails.announcements.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import co.valmera.app.R;

import butterknife.internal.Utils;

public class AnnouncementPreviewActivity_ViewBinding implements Unbinder {

    public AnnouncementPreviewActivity target;

    /**
     * Every lookup is required, so a layout that lacks one of these ids fails during binding and
     * never leaves a field null.
     */
    public AnnouncementPreviewActivity_ViewBinding(AnnouncementPreviewActivity target, View source) {
        this.target = target;

        target.rv_attachments = Utils.findRequiredViewAsType(source, R.id.rv_attachments,
                "field 'rv_attachments'", RecyclerView.class);
        target.tv_no_attachments = Utils.findRequiredViewAsType(source, R.id.tv_no_attachments,
                "field 'tv_no_attachments'", TextView.class);
        target.ll_item_announcement = Utils.findRequiredViewAsType(source,
                R.id.ll_item_announcement, "field 'll_item_announcement'", LinearLayout.class);
        target.tv_announcement_text = Utils.findRequiredViewAsType(source,
                R.id.tv_announcement_text, "field 'tv_announcement_text'", TextView.class);
        target.tv_announcement_details = Utils.findRequiredViewAsType(source,
                R.id.tv_announcement_details, "field 'tv_announcement_details'", TextView.class);
        target.ll_attachment_status = Utils.findRequiredViewAsType(source,
                R.id.ll_attachment_status, "field 'll_attachment_status'", LinearLayout.class);
        target.common_layout_footer = Utils.findRequiredView(source,
                R.id.common_layout_footer, "field 'common_layout_footer'");
    }

    @Override
    public void unbind() {
        AnnouncementPreviewActivity target = this.target;
        // A cleared target means unbind already ran; a repeated call throws instead of silently
        // doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.rv_attachments = null;
        target.tv_no_attachments = null;
        target.ll_item_announcement = null;
        target.tv_announcement_text = null;
        target.tv_announcement_details = null;
        target.ll_attachment_status = null;
        target.common_layout_footer = null;
    }
}
