package co.valmera.app.tests;

import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import butterknife.internal.DebouncingOnClickListener;

/**
 * ButterKnife's click listener, in tests, hands every click on at once. Its debouncing keeps one
 * flag for the whole process and clears it until the main looper runs again, so a test that ended
 * before that would have every first click of the tests after it dropped.
 */
@Implements(DebouncingOnClickListener.class)
public class ShadowDebouncingOnClickListener {
    @RealObject
    private DebouncingOnClickListener real;

    @Implementation
    public void onClick(View view) {
        real.doClick(view);
    }
}
