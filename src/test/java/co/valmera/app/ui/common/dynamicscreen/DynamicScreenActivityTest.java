/*
 * Robolectric tests that start DynamicScreenActivity directly with two string extras, a screen
 * name and a toolbar title. They check the title, the fragment hosted under the screen name as its
 * tag, and the floating button. Without the screen name the activity shows an error toast and
 * finishes during setup.
 */
package co.valmera.app.ui.common.dynamicscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import co.valmera.app.R;
import co.valmera.app.tests.SignedInServer;

import main.app.core.ui.tutor.home.batches.BatchesTutorFragmentMarker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DynamicScreenActivityTest {
    @Rule
    public final SignedInServer server = SignedInServer.tutor();

    @Test
    public void showsTheTutorsBatchesAsAScreenOfItsOwnAndItsButtonAddsOne() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicScreenActivity.class)
                .putExtra("EXTRA_PARAM_ONE", "SCREEN_BATCHES")
                .putExtra("EXTRA_PARAM_TWO", "My batches");
        DynamicScreenActivity activity = Robolectric.buildActivity(DynamicScreenActivity.class, intent).setup().get();
        // runToEndOfTasks also runs delayed tasks, advancing the looper clock, so the batch list
        // has loaded before it is counted.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();

        assertEquals("My batches", activity.getSupportActionBar().getTitle().toString());
        // The screen name doubles as the fragment's tag, which is how the hosted fragment is
        // found.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("SCREEN_BATCHES") instanceof BatchesTutorFragmentMarker);
        // The seed tutor has two batches, each a child of ll_batches.
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.ll_batches)).getChildCount());

        View fab = activity.findViewById(R.id.fabDynamicScreen);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        // Compared by class name string, since the create-batch screen is not referenced directly.
        assertEquals("co.valmera.app.ui.tutor.createbatch.CreateBatchActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAScreenNameItCloses() {
        // An intent with no extras reaches the activity's missing-screen-name path.
        DynamicScreenActivity activity = Robolectric.buildActivity(DynamicScreenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DynamicScreenActivity.class)).setup().get();
        // The error toast is shown and the activity marks itself finishing without any looper
        // draining.
        assertEquals(activity.getString(R.string.some_error_occurred), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
