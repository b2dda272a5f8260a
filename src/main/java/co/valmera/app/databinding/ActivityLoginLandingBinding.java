/*
 * Inflates activity_login_landing and exposes the landing screen. It holds a ViewPager2 of slides
 * with a TabLayout, title and subtitle texts, and a country-code label and divider beside a
 * credential input. It also holds the continue, switch-account and explore-as-guest buttons, an or
 * separator and an environment icon. Every reference is resolved once in the constructor, and an
 * instance can be obtained only through inflate.
 */
package co.valmera.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import co.valmera.app.R;

import com.google.android.material.tabs.TabLayout;

/**
 * The views of activity_login_landing.
 */
public final class ActivityLoginLandingBinding {
    private final LinearLayout root;
    public final LinearLayout contentLayout;
    public final ViewPager2 slidesPager;
    public final TabLayout tabLayout;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView countryCodeText;
    public final View countryCodeDivider;
    public final EditText credentialInput;
    public final LinearLayout inputLayout;
    public final Button continueButton;
    public final Button switchAccountButton;
    public final Button exploreAsGuestButton;
    public final TextView orSeparator;
    public final ImageView environmentIcon;

    private ActivityLoginLandingBinding(LinearLayout root) {
        this.root = root;
        // contentLayout is the root itself, not a child lookup. Both fields therefore refer to one
        // LinearLayout, and changing visibility or padding through either one affects the whole
        // screen.
        contentLayout = root;
        // Nothing here connects slidesPager to tabLayout, so the tabs follow the pager only after
        // the caller links them.
        slidesPager = root.findViewById(R.id.slides_pager);
        tabLayout = root.findViewById(R.id.tab_layout);
        titleText = root.findViewById(R.id.title_text);
        subtitleText = root.findViewById(R.id.subtitle_text);
        countryCodeText = root.findViewById(R.id.country_code_text);
        countryCodeDivider = root.findViewById(R.id.country_code_divider);
        credentialInput = root.findViewById(R.id.credential_input);
        inputLayout = root.findViewById(R.id.input_layout);
        continueButton = root.findViewById(R.id.continue_button);
        switchAccountButton = root.findViewById(R.id.switch_account_button);
        exploreAsGuestButton = root.findViewById(R.id.explore_as_guest_button);
        orSeparator = root.findViewById(R.id.or_separator);
        environmentIcon = root.findViewById(R.id.environment_icon);
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static ActivityLoginLandingBinding inflate(LayoutInflater inflater) {
        return new ActivityLoginLandingBinding((LinearLayout) inflater.inflate(R.layout.activity_login_landing, null, false));
    }
}
