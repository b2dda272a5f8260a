/*
 * Robolectric tests for StudentTestPerformanceActivity, the result screen a signed-in student sees
 * for one batch test, run against a stub server. Each test builds the screen with open() from
 * fixture JSON that held() copies out of the server's data. That way a test can change fields such
 * as isAttempted or numberOfAttempts without touching what the server holds. attemptAgain()
 * submits another attempt through DataManager to change the server state, and the test then opens
 * the screen again to see the result. The tests cover the first and last attempt cards, opening
 * solutions or the leaderboard, reattempt limits, the peer-challenge page and its bridge, and
 * refusal when the test was not given to this student.
 */
package co.valmera.app.ui.student.testdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.webkit.WebView;

import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import co.valmera.app.R;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.student.TestLinkModel;
import co.valmera.app.tests.SignedInServer;
import co.valmera.app.ui.common.drawer.DrawerBaseActivityTest;
import co.valmera.app.ui.common.leaderboard.LeaderBoardActivity;
import co.valmera.app.ui.student.cms.instructions.InstructionsActivity;
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity;
import co.valmera.app.ui.student.peerchallenge.PeerChallengeWebViewActivity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import android.widget.ListView;
import co.valmera.app.ui.student.batchdetails.StudentBatchDetailsActivity;
import co.valmera.app.ui.tutor.batchdetails.tests.TestsFragment;
import co.valmera.app.ui.tutor.home.batches.BatchesFragmentMarkerTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class StudentTestPerformanceActivityTest {
    @Rule
    public final SignedInServer server = SignedInServer.student();

    /**
     * Runs before every test so that both the stub server and the app hold a signed-in student
     * session before any screen is opened.
     */
    @Before
    public void logIn() {
        DrawerBaseActivityTest.logIn(server.server(), "9800000011");
    }

    /**
     * Linear search of the named array in the server's data for the element whose integer field
     * key equals id; it returns a deep copy so later addProperty edits stay local to the test, and
     * throws an AssertionError naming the list and id when nothing matches.
     */
    private JsonObject held(String list, String key, int id) {
        for (JsonElement element : server.server().data().getAsJsonArray(list)) {
            if (element.getAsJsonObject().get(key).getAsInt() == id) {
                return element.getAsJsonObject().deepCopy();
            }
        }
        throw new AssertionError(list + " has no " + id);
    }

    /**
     * Converts the test JSON to TestBaseModel with Gson and always pairs it with batch 1; ongoing
     * sets PARAM_IS_ONGOING, which the reattempt tests need true to show the attempt button, and
     * the trailing idle lets the screen's server calls finish.
     */
    private StudentTestPerformanceActivity open(JsonObject test, boolean ongoing) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentTestPerformanceActivity.class)
                .putExtra("param_test", new Gson().fromJson(test, TestBaseModel.class))
                .putExtra("param_batch_details", new Gson().fromJson(held("batches", "batchId", 1), BatchBaseModel.class))
                .putExtra("PARAM_IS_ONGOING", ongoing);
        StudentTestPerformanceActivity activity = Robolectric.buildActivity(StudentTestPerformanceActivity.class, intent).setup().get();
        SignedInServer.idle();
        return activity;
    }

    /**
     * Another attempt at the test, every answer right.
     */
    private void attemptAgain() {
        DataManager dataManager = server.dataManager();
        // The token from opening batch test 801 is what submitTest uses for test 41, so the new
        // attempt counts against 801's allowance.
        TestLinkModel.TestLink link = dataManager.openTest(801).blockingFirst().getTestLink();
        JsonObject answers = new JsonObject();
        answers.addProperty("1", 1);
        answers.addProperty("2", 2);
        answers.addProperty("3", 1);
        answers.addProperty("4", 1);
        // The keys are question numbers and the values the chosen options.
        dataManager.submitTest(41, link.getCmsAccessToken(), answers, 600).blockingFirst();
    }

    /**
     * Reads a TextView's text found under the given parent, so the same helper works for a card or
     * for the whole decor view.
     */
    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /**
     * Clicks and then idles, so any server request the click starts has answered before the next
     * assertion.
     */
    private static void click(View view) {
        view.performClick();
        SignedInServer.idle();
    }

    @Test
    public void aTestOfTheBatchsTestsTabOpensTheStudentsResult() throws Exception {
        StudentBatchDetailsActivity batch = BatchesFragmentMarkerTest.studentsFirstBatch();
        // Picks the first attached TestsFragment; get() throws if the batch screen has none, which
        // fails the test.
        TestsFragment tests = batch.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TestsFragment).map(f -> (TestsFragment) f).findFirst().get();
        // Loading the tab's list is triggered by this call rather than by attachment alone, and
        // the idle lets it complete before the list is read.
        tests.onReportsScreenShown();
        SignedInServer.idle();
        ListView list = tests.requireView().findViewById(R.id.lv_batch_tab_items);
        // the batch's tests given to Ravi (not the bank practice given to two others), each opening its result
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Algebra Unit Test: 5.5 / 8.0", list.getAdapter().getItem(0));
        assertEquals("Mock exam 2: - / 100.0", list.getAdapter().getItem(3));
        // Clicks rows 3, 2 and 1 in turn, checking that each opens a result screen that stays
        // open; row 0 is clicked last so the screen read afterwards belongs to batch test 801.
        for (int i = 3; i > 0; i--) {
            list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
            assertFalse(BatchesFragmentMarkerTest.opened(batch, StudentTestPerformanceActivity.class).isFinishing());
        }
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        StudentTestPerformanceActivity result = BatchesFragmentMarkerTest.opened(batch, StudentTestPerformanceActivity.class);
        assertEquals(801, result.test.getBatchTestId());
        // one of its two attempts taken: the screen reads one left
        assertEquals(1, result.test.getNumberOfAttempts());
        assertFalse(result.isFinishing());

        // the challenge page, with the hash the sign-in saved, attempts the test
        click(result.findViewById(R.id.button));
        // The button starts the challenge page with a URL carrying the hash stored for user 201 at
        // sign-in.
        Intent challenge = shadowOf(result).getNextStartedActivity();
        String hash = DrawerBaseActivityTest.user(server.server(), 201).get("hash").getAsString();
        assertEquals(server.url() + "peerchallenge/801?hash=" + hash, challenge.getStringExtra("PARAM_URL"));
        PeerChallengeWebViewActivity page = Robolectric.buildActivity(PeerChallengeWebViewActivity.class, challenge).setup().get();
        // Fetches the challenge page's HTML straight from the stub; the \A delimiter makes Scanner
        // return the whole stream as one token.
        String html = new Scanner(new URL(challenge.getStringExtra("PARAM_URL")).openStream(), "UTF-8").useDelimiter("\\A").next();
        // Captures the quoted JSON-string literal passed to attemptTestCallback, allowing escaped
        // characters inside; group(1) keeps the quotes so Gson can decode it, turning a literal
        // such as "{\"batchTestId\": 801}" into {"batchTestId": 801} before it is passed to the
        // bridge.
        Matcher attempt = Pattern.compile("attemptTestCallback\\((\"(?:[^\"\\\\]|\\\\.)*\")\\)").matcher(html);
        // The page text is the failure message, so a page without the call is shown in the report.
        assertTrue(html, attempt.find());
        ((PeerChallengeWebViewActivity.WebAppInterface) shadowOf((WebView) page.findViewById(R.id.wvPeerChallenge))
                .getJavascriptInterface("mobile")).attemptTestCallback(new Gson().fromJson(attempt.group(1), String.class));
        SignedInServer.idle();
        assertEquals(41, shadowOf(page).getNextStartedActivity().getIntExtra("PARAM_TEST_ID", -1));
    }

    @Test
    public void showsTheFirstAndLastAttemptsWithRanksFromTheServerAndOpensTheirSolutions() {
        StudentTestPerformanceActivity activity = open(held("tests", "batchTestId", 801), false);
        View first = activity.findViewById(R.id.cv_first_attempt_done);
        // Marks are shown with two decimals, and the maximum carries a leading " /" so the two
        // views read as one fraction.
        assertEquals("5.50", text(first, R.id.tv_obtained_marks));
        assertEquals(" /8.00", text(first, R.id.tv_max_marks));
        assertEquals("2", text(first, R.id.tv_obtained_rank));
        assertEquals("8.00", text(first, R.id.tv_highest_obtained_marks));
        assertEquals("15 min 0 sec", text(first, R.id.tv_time_taken));
        assertEquals("13 min 20 sec", text(first, R.id.tv_avg_time_taken));
        // With only one attempt taken, the last-attempt card stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.cv_last_attempt_done).getVisibility());
        click(first.findViewById(R.id.btn_view_sol));
        Intent solution = shadowOf(activity).getNextStartedActivity();
        assertEquals(CMSWebviewActivity.class.getName(), solution.getComponent().getClassName());
        // The solution link names the first attempt's id, 7002, as its attemptId query parameter.
        assertEquals(server.url() + "cms/solutions/801?attemptId=7002", solution.getStringExtra("PARAM_CMS_URL"));

        // A second, perfect attempt is submitted and the screen rebuilt, so the last-attempt card
        // now appears with 8.00 and rank 1.
        attemptAgain();
        activity = open(held("tests", "batchTestId", 801), false);
        View last = activity.findViewById(R.id.cv_last_attempt_done);
        assertEquals(View.VISIBLE, last.getVisibility());
        assertEquals("8.00", text(last, R.id.tv_obtained_marks));
        assertEquals("1", text(last, R.id.tv_obtained_rank));
        assertEquals("1", text(last, R.id.tv_obtained_rank_projected));
    }

    @Test
    public void reattemptsWhileAttemptsAreLeftAndIsRefusedWhenNoneIs() {
        JsonObject test = held("tests", "batchTestId", 801);
        // The edits change only the model passed in the intent: the test counts as attempted with
        // one attempt left, which the banner text then reflects.
        test.addProperty("isAttempted", 1);
        test.addProperty("numberOfAttempts", 1);
        StudentTestPerformanceActivity activity = open(test, true);
        assertEquals("You have 1 attempt(s) left before the deadline", text(activity.getWindow().getDecorView(), R.id.tvReattemptsLeft));
        click(activity.findViewById(R.id.btnAttemptTest));
        Intent instructions = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstructionsActivity.class.getName(), instructions.getComponent().getClassName());
        assertEquals(41, instructions.getIntExtra("PARAM_TEST_ID", 0));
        // Starting the instructions screen also closes this one.
        assertTrue(activity.isFinishing());

        // The reopened intent still claims one attempt left, so the refusal shown here follows the
        // server's count after the extra attempt, and the screen stays open.
        attemptAgain();
        activity = open(test, true);
        click(activity.findViewById(R.id.btnAttemptTest));
        assertEquals("No attempts left for this test", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anOfflineTestLeadsToItsLeaderboardAndWithoutMarksSaysSo() {
        // Batch test 811 is an offline test: it has no time row, and its button leads to the
        // batch-only leaderboard for test 51 instead of solutions.
        StudentTestPerformanceActivity activity = open(held("tests", "batchTestId", 811), false);
        View first = activity.findViewById(R.id.cv_first_attempt_done);
        assertEquals("38.00", text(first, R.id.tv_obtained_marks));
        assertEquals(View.GONE, first.findViewById(R.id.rl_student_test_time).getVisibility());
        assertEquals("View leaderboard", text(first, R.id.btn_view_sol));
        click(first.findViewById(R.id.btn_view_sol));
        Intent leaderboard = shadowOf(activity).getNextStartedActivity();
        assertEquals(LeaderBoardActivity.class.getName(), leaderboard.getComponent().getClassName());
        assertEquals("TYPE_BATCH_ONLY", leaderboard.getStringExtra("PARAM_TYPE"));
        assertEquals(51, leaderboard.getIntExtra("PARAM_TEST_ID", 0));

        // Batch test 812 has no marks, so the empty card and its label replace the attempt cards.
        activity = open(held("tests", "batchTestId", 812), false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cv_empty_done).getVisibility());
        assertEquals("Marks have not been uploaded yet", text(activity.getWindow().getDecorView(), R.id.tv_absent_label));
    }

    @Test
    public void aStudentWhoTookTheTestSeesWhatChallengingFriendsWinsAndHowItWorks() {
        StudentTestPerformanceActivity activity = open(held("tests", "batchTestId", 801), false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_button_text).getVisibility());
        // The points in this line and in the sheet's won, lost and not-attempted values (8, 4, 0)
        // come from the test's challenge data on the server.
        assertEquals("Win up to 8 points for each friend you challenge",
                text(activity.getWindow().getDecorView(), R.id.tvButtonPointsText));

        click(activity.findViewById(R.id.tvHow));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("8", ((TextView) sheet.findViewById(R.id.tvWon)).getText().toString());
        assertEquals("4", ((TextView) sheet.findViewById(R.id.tvLost)).getText().toString());
        assertEquals("0", ((TextView) sheet.findViewById(R.id.tvNotAttempted)).getText().toString());
    }

    @Test
    public void aStudentOfTheBatchTheTestWasNotGivenToCannotTakeIt() {
        // The screen is opened first, and only then is test 801's student list in the stub's store
        // rewritten to hold student 22 alone. This way only the check made when the button is
        // pressed sees the change, which ends in a toast and no started activity.
        JsonObject test = held("tests", "batchTestId", 801);
        test.addProperty("isAttempted", 1);
        StudentTestPerformanceActivity activity = open(test, true);
        for (JsonElement element : DrawerBaseActivityTest.store(server.server()).getAsJsonArray("tests")) {
            if (element.getAsJsonObject().get("batchTestId").getAsInt() == 801) {
                JsonArray others = new JsonArray();
                others.add(22);
                element.getAsJsonObject().add("students", others);
            }
        }

        click(activity.findViewById(R.id.btnAttemptTest));
        assertEquals("This test is not for you", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
