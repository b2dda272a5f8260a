/*
 * Inflates activity_login_bottom_sheet, whose LinearLayout root holds a ViewPager, a continue
 * button and a view named keyboardDismiss, and caches those three.
 */
package co.valmera.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import co.valmera.app.R;

/**
 * The views of activity_login_bottom_sheet, the login steps' pager.
 */
public final class PollViewState {
    private final LinearLayout root;
    public final ViewPager viewPager;
    public final Button continueButton;
    public final View keyboardDismiss;

    private PollViewState(LinearLayout root) {
        this.root = root;
        viewPager = root.findViewById(R.id.view_pager);
        continueButton = root.findViewById(R.id.continue_button);
        keyboardDismiss = root.findViewById(R.id.keyboard_dismiss);
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static PollViewState inflate(LayoutInflater inflater) {
        // The cast throws ClassCastException if the inflated root is not a LinearLayout; inflating
        // without a parent leaves the view detached for the caller to attach.
        return new PollViewState((LinearLayout) inflater.inflate(R.layout.activity_login_bottom_sheet, null, false));
    }
}
