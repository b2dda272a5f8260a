/*
 * Inflates student_error_list_info and caches its views: a toolbar, a header and an error-count
 * text, a RecyclerView for the list, and a footer area with description text and a call-to-action
 * button.
 */
package co.valmera.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;

/**
 * The view binding of layout student_error_list_info.
 */
public final class StudentErrorListInfoBinding {
    private final LinearLayout root;
    public final Toolbar toolbar;
    public final TextView tvHeader;
    public final TextView tvErrorCount;
    public final RecyclerView rvErrorList;
    public final View viewFooter;
    public final TextView tvFooterDescription;
    public final Button btnFooterCta;

    private StudentErrorListInfoBinding(LinearLayout root) {
        this.root = root;
        toolbar = root.findViewById(R.id.toolbar);
        tvHeader = root.findViewById(R.id.tv_header);
        tvErrorCount = root.findViewById(R.id.tv_error_count);
        rvErrorList = root.findViewById(R.id.rv_error_list);
        // viewFooter is typed as a plain View, so whatever widget carries that id fits without a
        // cast.
        viewFooter = root.findViewById(R.id.view_footer);
        tvFooterDescription = root.findViewById(R.id.tv_footer_description);
        btnFooterCta = root.findViewById(R.id.btn_footer_cta);
    }

    public static StudentErrorListInfoBinding inflate(LayoutInflater inflater) {
        // Detached on inflation; the LinearLayout cast fails fast if the layout's root changes
        // type.
        return new StudentErrorListInfoBinding((LinearLayout) inflater.inflate(R.layout.student_error_list_info, null, false));
    }

    public LinearLayout getRoot() {
        return root;
    }
}
