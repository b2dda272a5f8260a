/*
 * Robolectric tests drive PeerChallengeWebViewActivity against a stub server with a student signed
 * in. Each test first builds the screen with open(), which loads the challenge URL, sets the title
 * and makes the window secure. It then calls attempt(), which invokes the page's JavaScript bridge
 * by hand. A batch test with attempts left starts the instructions screen for test 41 and closes
 * the challenge page, and the instructions screen then passes its access token on to test taking.
 * A batch test with no attempts left only shows a toast, and a screen opened with no URL finishes
 * at once.
 */
package co.valmera.app.ui.student.peerchallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.WindowManager;
import android.webkit.WebView;

import co.valmera.app.R;
import co.valmera.app.data.DataManager;
import co.valmera.app.ui.student.cms.instructions.InstructionsActivity;
import co.valmera.app.ui.student.cms.taketest.TestTakingActivity;
import co.valmera.app.tests.SignedInServer;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PeerChallengeWebViewActivityTest {
    @Rule
    public final SignedInServer server = SignedInServer.student();

    /**
     * Builds the activity through setup() with the URL, test name and title extras the screen
     * reads, then idles so the page load and any server calls settle before a test asserts on
     * them.
     */
    private PeerChallengeWebViewActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PeerChallengeWebViewActivity.class)
                .putExtra("PARAM_URL", server.url() + "challenge/41")
                .putExtra("PARAM_TEST_NAME", "Algebra Unit Test")
                .putExtra("PARAM_TITLE", "Maths Class 10");
        PeerChallengeWebViewActivity activity = Robolectric.buildActivity(PeerChallengeWebViewActivity.class, intent)
                .setup().get();
        SignedInServer.idle();
        return activity;
    }

    /**
     * Calls the bridge object registered on the WebView under the name "mobile" directly, as page
     * script would, passing JSON built from the id, for example 801 giving {"batchTestId": 801};
     * the idle afterwards lets the resulting server check finish before the caller reads the
     * started activity or toast.
     */
    private static void attempt(PeerChallengeWebViewActivity activity, int batchTestId) {
        WebView webView = activity.findViewById(R.id.wvPeerChallenge);
        ((PeerChallengeWebViewActivity.WebAppInterface) shadowOf(webView).getJavascriptInterface("mobile"))
                .attemptTestCallback("{\"batchTestId\": " + batchTestId + "}");
        SignedInServer.idle();
    }

    @Test
    public void opensThePageWhoseAttemptCallbackStartsTheTest() {
        PeerChallengeWebViewActivity activity = open();
        WebView webView = activity.findViewById(R.id.wvPeerChallenge);
        assertEquals(server.url() + "challenge/41", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Maths Class 10", activity.getSupportActionBar().getTitle().toString());
        // A bitmask test, so other window flags set alongside FLAG_SECURE do not affect the
        // result.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        attempt(activity, 801);
        Intent instructions = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstructionsActivity.class.getName(), instructions.getComponent().getClassName());
        // Batch test 801 resolves to test id 41 on the stub; the default of -1 makes a missing
        // extra fail the check.
        assertEquals(41, instructions.getIntExtra("PARAM_TEST_ID", -1));
        assertTrue(activity.isFinishing());

        InstructionsActivity start = Robolectric.buildActivity(InstructionsActivity.class, instructions).setup().get();
        start.findViewById(R.id.btn_start_test).performClick();
        Intent test = shadowOf(start).getNextStartedActivity();
        assertEquals(TestTakingActivity.class.getName(), test.getComponent().getClassName());
        // Whatever access token the instructions screen received must be the one handed on to test
        // taking, so the two screens share one session.
        assertEquals(instructions.getStringExtra("PARAM_CMS_ACT"), test.getStringExtra("PARAM_CMS_ACT"));
    }

    @Test
    public void anAttemptWithNoneLeftIsRefusedOnThePage() {
        DataManager dataManager = server.dataManager();
        // Opens batch test 801 for its access token and submits an empty answer set for test 41,
        // so that by the time the page opens the stub reports no attempts left.
        String act = dataManager.openTest(801).blockingFirst().getTestLink().getCmsAccessToken();
        dataManager.submitTest(41, act, new JsonObject(), 30).blockingFirst();
        PeerChallengeWebViewActivity activity = open();

        attempt(activity, 801);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No attempts left for this test", ShadowToast.getTextOfLatestToast());

        // Built with no intent at all, so PARAM_URL is absent and the activity finishes itself
        // during setup.
        PeerChallengeWebViewActivity noUrl = Robolectric.buildActivity(PeerChallengeWebViewActivity.class).setup().get();
        assertTrue(noUrl.isFinishing());
    }
}
