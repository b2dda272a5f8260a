/*
 * Robolectric tests for the student's test-taking screen and the CMS web page, run against a
 * signed-in student's stub server. Each test opens test 801 through the data manager and hands its
 * test id and CMS access token to TestTakingActivity as intent extras. It then drives the screen
 * with clicks, each followed by SignedInServer.idle() so the resulting server calls and UI updates
 * settle before the asserts. Submitted work is read back from the server's "testAttempts" array,
 * whose last element is the attempt just written.
 */
package co.valmera.app.ui.student.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import co.valmera.app.R;
import co.valmera.app.data.model.student.TestLinkModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.student.cms.taketest.TestTakingActivity;
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity;
import co.valmera.app.tests.SignedInServer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TestTakingActivityTest {
    @Rule
    public final SignedInServer server = SignedInServer.student();

        /**
         * Reads a view's text as a String; the cast means the id must belong to a TextView.
         */
        private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Options are the children of rg_options in order, so option 0 is the first radio button.
     */
    private static void answer(Activity activity, int option) {
        RadioGroup options = activity.findViewById(R.id.rg_options);
        click(options.getChildAt(option));
    }

    /**
     * Idling after the click lets the server calls and redraws it starts finish, so callers can
     * assert straight away.
     */
    private static void click(View view) {
        view.performClick();
        SignedInServer.idle();
    }

    /**
     * Passes the two extras the screen reads, runs the activity through setup, then idles so the
     * loaded questions are on screen before it is returned.
     */
    private TestTakingActivity take(TestLinkModel.TestLink link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestTakingActivity.class)
                .putExtra("PARAM_TEST_ID", link.getTestId())
                .putExtra("PARAM_CMS_ACT", link.getCmsAccessToken());
        TestTakingActivity activity = Robolectric.buildActivity(TestTakingActivity.class, intent).setup().get();
        SignedInServer.idle();
        return activity;
    }

    /**
     * Keeps overwriting last so the final element wins; on an empty array last stays null and this
     * throws, so call it only after an attempt has been recorded.
     */
    private JsonObject lastAttempt() {
        JsonElement last = null;
        for (JsonElement element : server.server().data().getAsJsonArray("testAttempts")) {
            last = element;
        }
        return last.getAsJsonObject();
    }

    @Test
    public void movesThroughQuestionsAndSectionsAndSubmitsTheScoredAnswers() {
        TestTakingActivity activity = take(server.dataManager().openTest(801).blockingFirst().getTestLink());

        assertEquals("Algebra", text(activity, R.id.tv_section));
        assertEquals("Solve x + 3 = 7.", text(activity, R.id.tv_question));
        assertEquals(4, activity.rv_questions.getAdapter().getItemCount());
        // Previous is disabled on the first question of the first section.
        assertFalse(activity.ll_prev.isEnabled());
        answer(activity, 1);
        click(activity.ll_next);
        assertEquals("Question 2 of 4", text(activity, R.id.tv_question_number));
        answer(activity, 0);

        // The section picker is a list dialog; clicking item 1 jumps to the second section,
        // Geometry.
        click(activity.ll_section);
        AlertDialog sections = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(sections.getListView()).performItemClick(1);
        SignedInServer.idle();
        assertEquals("Geometry", text(activity, R.id.tv_section));
        assertEquals("How many sides has a hexagon?", text(activity, R.id.tv_question));
        answer(activity, 1);
        // Previous from Geometry's first question goes back to Algebra's second question, where
        // option 0 must still be checked: answers survive moving between sections.
        click(activity.ll_prev);
        assertEquals("Algebra", text(activity, R.id.tv_section));
        RadioGroup options = activity.findViewById(R.id.rg_options);
        assertTrue(((RadioButton) options.getChildAt(0)).isChecked());

        click(activity.tv_submit);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Three answers were given (Algebra questions 1 and 2 and the Geometry question) out of
        // the four questions counted earlier.
        assertEquals("You have answered 3 of 4 questions. Submit the test?",
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));

        JsonObject attempt = lastAttempt();
        assertEquals(21, attempt.get("studentId").getAsInt());
        assertEquals(3.5, attempt.get("scoredMarks").getAsDouble(), 0.001);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusesANewAttemptWhenNoneIsLeftAndASessionThatWasSubmitted() {
        // The link is kept so the same session can be reopened after submitting.
        TestLinkModel.TestLink link = server.dataManager().openTest(801).blockingFirst().getTestLink();
        TestTakingActivity activity = take(link);
        click(activity.tv_submit);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        // The AssertionError is not a RetrofitException, so it escapes the catch and fails the
        // test if opening succeeds.
        try {
            server.dataManager().openTest(801).blockingFirst();
            throw new AssertionError("a third attempt was opened");
        } catch (RetrofitException e) {
            assertEquals("No attempts left for this test", e.getErrorMessage());
        }
        // The attempt count is taken first, so reopening the submitted session can be shown to
        // list no questions and to record no new attempt.
        int attempts = server.server().data().getAsJsonArray("testAttempts").size();
        TestTakingActivity again = take(link);
        assertEquals(0, again.rv_questions.getAdapter().getItemCount());
        assertEquals(attempts, server.server().data().getAsJsonArray("testAttempts").size());
    }

    @Test
    public void cmsPageOpensInItsWebViewAndWithoutAnAddressTheScreenCloses() {
        // The address is built on the stub server's base URL and passed in the PARAM_CMS_URL
        // extra.
        String url = server.url() + "cms/solutions/801";
        CMSWebviewActivity page = Robolectric.buildActivity(CMSWebviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CMSWebviewActivity.class).putExtra("PARAM_CMS_URL", url))
                .setup().get();
        WebView webView = page.findViewById(R.id.wv_cms);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.pb_cms).getVisibility());
        // Calling the web view client's onPageFinished by hand stands in for the page load, which
        // must hide the progress bar.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertEquals(View.GONE, page.findViewById(R.id.pb_cms).getVisibility());
        assertNotNull(shadowOf(webView).getWebViewClient());

        // Started with no extras, the page has no address and closes itself.
        CMSWebviewActivity empty = Robolectric.buildActivity(CMSWebviewActivity.class).setup().get();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void whenTimeIsUpTheAnswersGoInByThemselves() {
        TestTakingActivity activity = take(server.dataManager().openTest(801).blockingFirst().getTestLink());
        answer(activity, 1);
        // Advancing the main looper by 1800 seconds runs the countdown to its end; the second idle
        // lets the automatic submission reach the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1800));
        SignedInServer.idle();

        assertEquals("Time up", activity.tv_timer.getText().toString());
        // Only the one answer given counts, and the time taken is the full 1800 seconds that
        // elapsed.
        assertEquals(2.0, lastAttempt().get("scoredMarks").getAsDouble(), 0.001);
        assertEquals(1800, lastAttempt().get("timeTaken").getAsInt());
        assertTrue(activity.isFinishing());
    }
}
