/*
 * Robolectric tests of the full-screen banner screen, built either from a side-panel option on the
 * signed-out stub server or from a plain intent through open, which adds the deep-link extra only
 * when one is given. The first test follows a banner click to the course detail screen and, after
 * the main looper is idled, reads the course name it shows. The other two check that a two-part
 * target starts nothing, and that with no deep link the screen opens login and finishes.
 */
package co.valmera.app.ui.common.fullscreen;

import org.junit.Rule;
import co.valmera.app.tests.SignedInServer;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import co.valmera.app.ui.common.drawer.DrawerBaseActivityTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import co.valmera.app.R;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.common.videostore.coursedetail.CourseDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FullScreenActivityTest {
    /**
     * The rule starts signed out. The first test passes its server and a phone number to the
     * side-panel helper, which returns the intent the activity is built from.
     */
    @Rule
    public final SignedInServer stub = SignedInServer.signedOut();

    @Test
    public void theSidePanelsBannerOpensTheCourseItNames() {
        FullScreenActivity activity = Robolectric.buildActivity(FullScreenActivity.class,
                DrawerBaseActivityTest.sidePanelOption(stub.server(), "9800000011", StudentHomeActivity.class, "Offer of the week")).setup().get();
        activity.findViewById(R.id.iv_fs_background).performClick();
        Intent course = shadowOf(activity).getNextStartedActivity();
        assertEquals("co.valmera.app.ui.common.videostore.coursedetail.CourseDetailActivity", course.getComponent().getClassName());
        // The default of -1 makes a missing extra fail this check rather than match a real id.
        assertEquals(701, course.getIntExtra("PARAM_COURSE_ID", -1));
        CourseDetailActivity details = Robolectric.buildActivity(CourseDetailActivity.class, course).setup().get();
        // Idling runs the work queued while the detail screen was set up, so the course name is
        // there before it is read.
        SignedInServer.idle();
        assertEquals("Class 10 Maths", ((TextView) details.findViewById(R.id.tv_course_name)).getText().toString());
    }

    /**
     * With a null deep link no PARAM_DEEP_LINK extra is added, which is the case
     * withoutABannerItOpensLoginAndCloses relies on.
     */
    private static FullScreenActivity open(String deeplink) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenActivity.class);
        if (deeplink != null) {
            intent.putExtra("PARAM_DEEP_LINK", deeplink);
        }
        return Robolectric.buildActivity(FullScreenActivity.class, intent).setup().get();
    }

    @Test
    public void aBannerWithATwoPartTargetOpensNothing() {
        FullScreenActivity twoParts = open("{\"paramOne\":\"\",\"paramTwo\":\"UTIL_CONTACTS,a\"}");
        twoParts.findViewById(R.id.iv_fs_background).performClick();
        // getNextStartedActivity gives null when nothing was started, so this proves the click was
        // ignored.
        assertNull(shadowOf(twoParts).getNextStartedActivity());
    }

    @Test
    public void withoutABannerItOpensLoginAndCloses() {
        FullScreenActivity activity = open(null);
        assertEquals(LoginLandingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
