/*
 * Inflates activity_batch_details and resolves the batch header, a TabLayout, a ViewPager and an
 * add button once, in the constructor. The header holds the back and options icons and the batch,
 * subject and course names. The tab strip and the pager are only handed out side by side; nothing
 * here links them, so the caller must do it.
 */
package co.valmera.app.databinding;

import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import co.valmera.app.R;

/**
 * The view binding of layout activity_batch_details.
 */
public final class ActivityBatchDetailsBinding {
    private final LinearLayout root;
    public final Toolbar toolbar;
    public final ImageView ivBack;
    public final ImageView ivOptions;
    public final TextView tvBatchName;
    public final TextView tvSubjectName;
    public final TextView tvCourseName;
    public final TabLayout tabLayout;
    public final ViewPager viewPager;
    public final FloatingActionButton fabAdd;

    private ActivityBatchDetailsBinding(LinearLayout root) {
        this.root = root;
        toolbar = root.findViewById(R.id.toolbar);
        ivBack = root.findViewById(R.id.iv_back);
        ivOptions = root.findViewById(R.id.iv_options);
        tvBatchName = root.findViewById(R.id.tv_batch_name);
        tvSubjectName = root.findViewById(R.id.tv_subject_name);
        tvCourseName = root.findViewById(R.id.tv_course_name);
        tabLayout = root.findViewById(R.id.tab_layout);
        viewPager = root.findViewById(R.id.view_pager);
        fabAdd = root.findViewById(R.id.fab_add);
    }

    public static ActivityBatchDetailsBinding inflate(LayoutInflater inflater) {
        // With a null parent, no LayoutParams are built from the root element's layout_
        // attributes. Whoever adds getRoot() to a container therefore decides its size.
        return new ActivityBatchDetailsBinding((LinearLayout) inflater.inflate(R.layout.activity_batch_details, null, false));
    }

    public LinearLayout getRoot() {
        return root;
    }
}
