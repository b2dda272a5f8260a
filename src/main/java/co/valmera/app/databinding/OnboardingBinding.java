/*
 * Inflates activity_new_onboarding and caches its controls: a forward row, skip text, sign-up
 * button, a ViewPager with its circle indicator, and two text views named text and subtitle,
 * letting the screen wire paging and navigation without repeated lookups.
 */
package co.valmera.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import co.valmera.app.R;

import me.relex.circleindicator.CircleIndicator;

/**
 * The views of activity_new_onboarding.
 */
public final class OnboardingBinding {
    private final View root;
    public final LinearLayout llForward;
    public final TextView skip;
    public final Button btnSignUp;
    public final ViewPager onboardingPager;
    public final CircleIndicator onboardingIndicator;
    public final TextView text;
    public final TextView subtitle;

    private OnboardingBinding(View root) {
        this.root = root;
        llForward = root.findViewById(R.id.ll_forward);
        skip = root.findViewById(R.id.skip);
        btnSignUp = root.findViewById(R.id.btn_sign_up);
        onboardingPager = root.findViewById(R.id.onboarding_pager);
        onboardingIndicator = root.findViewById(R.id.onboarding_indicator);
        text = root.findViewById(R.id.text);
        subtitle = root.findViewById(R.id.subtitle);
    }

    public static OnboardingBinding inflate(LayoutInflater inflater) {
        // No parent is passed, so the root stays unattached and untyped; the caller gives
        // getRoot() to setContentView or a parent. Lookups run in the constructor, after inflation
        // finishes.
        return new OnboardingBinding(inflater.inflate(R.layout.activity_new_onboarding, null, false));
    }

    public View getRoot() {
        return root;
    }
}
