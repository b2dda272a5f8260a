/*
 * Wraps the sticky card's LinearLayout and caches its title, course image, emblem text,
 * call-to-action button and close icon; StudentHomeBinding binds it from its sticky_card_layout
 * child.
 */
package co.valmera.app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.valmera.app.R;

/**
 * The views of layout_sticky_card, the card a student's home keeps at its bottom.
 */
public final class StickyCardBinding {
    public final LinearLayout cardContainer;
    public final TextView tvCardTitle;
    public final ImageView ivCourseImage;
    public final TextView tvEmblem;
    public final Button btnCardCta;
    public final ImageView ivCloseCard;

    private StickyCardBinding(LinearLayout root) {
        // The root itself is the cardContainer field; this class offers no getRoot, so callers
        // show or hide the card through it.
        cardContainer = root;
        tvCardTitle = root.findViewById(R.id.tv_card_title);
        ivCourseImage = root.findViewById(R.id.iv_course_image);
        tvEmblem = root.findViewById(R.id.tv_emblem);
        btnCardCta = root.findViewById(R.id.btn_card_cta);
        ivCloseCard = root.findViewById(R.id.iv_close_card);
    }

    public static StickyCardBinding bind(View view) {
        return new StickyCardBinding((LinearLayout) view);
    }
}
