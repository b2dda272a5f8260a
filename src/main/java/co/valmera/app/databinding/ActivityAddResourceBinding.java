/*
 * Inflates activity_add_resource without a parent and resolves ten child views once, in the
 * constructor: the toolbar, the link and title inputs, the video preview with its thumbnail,
 * duration and live texts, the tags row and text, and the done button. Callers can get an instance
 * only through inflate, after which they read the public final fields.
 */
package co.valmera.app.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.valmera.app.R;

/**
 * The view binding of layout activity_add_resource.
 */
public final class ActivityAddResourceBinding {
    private final LinearLayout root;
    public final Toolbar toolbar;
    public final EditText etEnterLink;
    public final LinearLayout llVideoPreview;
    public final ImageView ivVideoThumbnail;
    public final TextView tvDuration;
    public final TextView tvLive;
    public final EditText etEnterTitle;
    public final LinearLayout llAddTags;
    public final TextView tvTags;
    public final Button btnDone;

    /**
     * Each lookup searches the whole tree under root, not only its direct children. An id absent
     * from the layout leaves its field null rather than failing here, and a view of another class
     * throws ClassCastException on assignment.
     */
    private ActivityAddResourceBinding(LinearLayout root) {
        this.root = root;
        toolbar = root.findViewById(R.id.toolbar);
        etEnterLink = root.findViewById(R.id.et_enter_link);
        llVideoPreview = root.findViewById(R.id.ll_video_preview);
        ivVideoThumbnail = root.findViewById(R.id.iv_video_thumbnail);
        tvDuration = root.findViewById(R.id.tv_duration);
        tvLive = root.findViewById(R.id.tv_live);
        etEnterTitle = root.findViewById(R.id.et_enter_title);
        llAddTags = root.findViewById(R.id.ll_add_tags);
        tvTags = root.findViewById(R.id.tv_tags);
        btnDone = root.findViewById(R.id.btn_done);
    }

    public static ActivityAddResourceBinding inflate(LayoutInflater inflater) {
        return new ActivityAddResourceBinding((LinearLayout) inflater.inflate(R.layout.activity_add_resource, null, false));
    }

    public LinearLayout getRoot() {
        return root;
    }
}
