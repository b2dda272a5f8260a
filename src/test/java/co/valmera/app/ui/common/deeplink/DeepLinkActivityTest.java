/*
 * Robolectric tests that start the deep-link activity with a VIEW intent carrying a batch URL and
 * check which screen it starts next. The checks run as a tutor, then as a student, then as a guest
 * with no session. The open helper builds the intent, runs the activity through setup, drains the
 * main looper and returns the next started intent. Sign-ins made within a test replace the user
 * the rule starts with.
 */
package co.valmera.app.ui.common.deeplink;

import static co.valmera.app.tests.SignedInServer.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import co.valmera.app.tests.SignedInServer;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.student.batchdetails.StudentBatchDetailsActivity;
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity;
import co.valmera.app.utils.AppConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A batch link opens the batch screen for the signed-in user's type, at the tab it names.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkActivityTest {
    @Rule
    public final SignedInServer server = SignedInServer.tutor();

    private static Intent open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Setting the package keeps the VIEW intent inside this app, so it resolves to the app's
        // own deep-link activity.
        view.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        DeepLinkActivity activity = Robolectric.buildActivity(DeepLinkActivity.class, view).setup().get();
        // Drains the main looper so that work posted after setup has run before the started intent
        // is read.
        idle();
        // Returns null when nothing was started, and the assertions that follow then fail with a
        // NullPointerException.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aBatchLinkOpensTheBatchScreenOfTheUsersType() {
        // The segment after "x" is the batch code, and the trailing "notes" comes back as the
        // upper-case tab extra "NOTES".
        Intent tutor = open("https://app.valmera.test/app/x/MATH10/notes");
        assertEquals(BatchDetailsActivity.class.getName(), tutor.getComponent().getClassName());
        assertEquals("MATH10", tutor.getStringExtra("PARAM_BATCH_CODE"));
        assertEquals("NOTES", tutor.getStringExtra("param_open_tab"));

        server.signIn("student", AppConstants.UserType2.STUDENT);
        // This link has no tab segment, so only the batch code is checked.
        Intent student = open("https://app.valmera.test/app/x/MATH10");
        assertEquals(StudentBatchDetailsActivity.class.getName(), student.getComponent().getClassName());
        assertEquals("MATH10", student.getStringExtra("PARAM_BATCH_CODE"));

        // Clearing the session and marking the user as a guest sends the same link to the login
        // landing instead of a batch screen.
        server.dataManager().clearSession();
        server.dataManager().setUserType(AppConstants.UserType2.GUEST.getValue());
        assertEquals(LoginLandingActivity.class.getName(), open("https://app.valmera.test/app/x/MATH10").getComponent().getClassName());
    }

    @Test
    public void aLinkWithoutABatchClosesTheScreen() {
        // This link stops before any batch segment. The activity finishes during setup, so no
        // started intent is read.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.valmera.test/app/x"));
        view.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertTrue(Robolectric.buildActivity(DeepLinkActivity.class, view).setup().get().isFinishing());
    }
}
