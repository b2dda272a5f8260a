/*
 * Robolectric tests of the leaderboard screen against a signed-in student stub server. open passes
 * the type, test id and batch test id extras and idles the main looper so the ranks have loaded.
 * rows then flattens the visible tab into one string, so a whole list is compared at once. The
 * tests cover the student's own rank and share text, the reordering after a fresh submission
 * through the DataManager, a tutor who has no rank, and a course test capped at one row that
 * toasts an error when its content id is -1.
 */
package co.valmera.app.ui.common.leaderboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.valmera.app.R;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.student.TestLinkModel;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.tests.SignedInServer;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The tall screen qualifier lets the list lay out every row, since rows reads only the attached
 * children of the RecyclerView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class LeaderBoardActivityTest {
    @Rule
    public final SignedInServer server = SignedInServer.student();

    /**
     * Test id 41 and batch test id 801 match the ids opened and submitted in
     * ranksFollowTheAttemptsTheServerHolds; only the type differs between tests.
     */
    private static LeaderBoardActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeaderBoardActivity.class)
                .putExtra("PARAM_TYPE", type)
                .putExtra("PARAM_TEST_ID", 41)
                .putExtra("PARAM_BATCH_TEST_ID", 801);
        LeaderBoardActivity activity = Robolectric.buildActivity(LeaderBoardActivity.class, intent).setup().get();
        SignedInServer.idle();
        return activity;
    }

    /**
     * Each row of the shown tab as "rank name marks".
     */
    private static String rows(LeaderBoardActivity activity) {
        ViewPager pager = activity.findViewById(R.id.view_pager_leaderboard);
        // The page is picked at the pager's current index, so after setCurrentItem(1) the second
        // tab is read.
        View page = pager.getChildAt(pager.getCurrentItem());
        RecyclerView list = page.findViewById(R.id.rv_leaderboard);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            for (int id : new int[]{R.id.tv_rank, R.id.tv_name, R.id.tv_marks}) {
                // A marks cell ends its row with a newline, while rank and name are followed by a
                // space. This gives lines such as 1, a name, then 8/8.
                rows.append(((TextView) row.findViewById(id)).getText()).append(id == R.id.tv_marks ? "\n" : " ");
            }
        }
        return rows.toString();
    }

    @Test
    public void showsTheBatchRanksWithTheStudentsOwnAndSharesIt() {
        LeaderBoardActivity activity = open("TYPE_BOTH");

        // Rank 2 of 3 with 5.5/8 feeds both the rank label and the share text checked below.
        assertEquals("1 Priya Sharma 8/8\n2 Ravi Kumar (You) 5.5/8\n3 Arjun Mehta 3.5/8\n", rows(activity));
        assertEquals("Your rank: 2 of 3", ((TextView) activity.findViewById(R.id.tv_my_rank)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clShareWhatsappButton).getVisibility());
        assertEquals("Share on WhatsApp", ((TextView) activity.findViewById(R.id.tv_share_whatsapp)).getText().toString());

        activity.findViewById(R.id.llShareWhatsAppButton).performClick();
        // The share click starts a chooser, and the ACTION_SEND intent it wraps is read from its
        // EXTRA_INTENT extra.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("I ranked #2 of 3 in Algebra Unit Test with 5.5/8 marks!", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void ranksFollowTheAttemptsTheServerHolds() {
        DataManager dataManager = server.dataManager();
        // Opening batch test 801 yields the access token that submitTest needs for test 41.
        TestLinkModel.TestLink link = dataManager.openTest(801).blockingFirst().getTestLink();
        JsonObject answers = new JsonObject();
        answers.addProperty("1", 1);
        answers.addProperty("2", 2);
        answers.addProperty("3", 1);
        answers.addProperty("4", 1);
        // Answers are keyed by question number as strings. After this submission the student is
        // expected at 8/8 and ranked first, ahead of another 8/8 scorer.
        dataManager.submitTest(41, link.getCmsAccessToken(), answers, 60).blockingFirst();

        LeaderBoardActivity activity = open("TYPE_BOTH");
        assertEquals("1 Ravi Kumar (You) 8/8\n2 Priya Sharma 8/8\n3 Arjun Mehta 3.5/8\n", rows(activity));

        ViewPager pager = activity.findViewById(R.id.view_pager_leaderboard);
        pager.setCurrentItem(1);
        // Switching to the second tab loads its list, and idling lets it arrive before rows reads
        // it.
        SignedInServer.idle();
        assertEquals("INSTITUTE", pager.getAdapter().getPageTitle(1));
        assertTrue(rows(activity).startsWith("1 Ravi Kumar (You) 8/8\n"));
    }

    @Test
    public void withoutARankOfTheirOwnTheShareButtonStaysHidden() {
        // As a tutor there is no own rank, so the label shows a count of ranked students and
        // sharing stays hidden.
        server.signIn("tutor", AppConstants.UserType2.TUTOR);
        LeaderBoardActivity activity = open("TYPE_BATCH_ONLY");

        // TYPE_BATCH_ONLY shows a single list, so the tab strip is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.tab_layout_leaderboard).getVisibility());
        assertEquals("3 students ranked", ((TextView) activity.findViewById(R.id.tv_my_rank)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.clShareWhatsappButton).getVisibility());
    }

    @Test
    public void aCourseTestShowsItsRanksUpToTheLimitAndWithoutAContentSaysSo() {
        // A course test is named by course and content ids instead of test ids. PARAM_LIMIT 1 caps
        // the list at one row, while the rank label still counts both entries (rank 2 of 2).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeaderBoardActivity.class)
                .putExtra("PARAM_TYPE", "TYPE_SUBJECTIVE")
                .putExtra("PARAM_COURSE_ID", 71)
                .putExtra("PARAM_CONTENT_ID", 901)
                .putExtra("PARAM_LIMIT", 1);
        LeaderBoardActivity activity = Robolectric.buildActivity(LeaderBoardActivity.class, intent).setup().get();
        SignedInServer.idle();

        assertEquals("1 Arjun Mehta 17/20\n", rows(activity));
        assertEquals("Your rank: 2 of 2", ((TextView) activity.findViewById(R.id.tv_my_rank)).getText().toString());

        // The same intent is reused with content id -1, which the screen answers with the generic
        // error toast.
        intent.putExtra("PARAM_CONTENT_ID", -1);
        // No idle follows, because the toast is already shown during setup.
        Robolectric.buildActivity(LeaderBoardActivity.class, intent).setup();
        assertEquals("Some error occurred. Please try again.", ShadowToast.getTextOfLatestToast());
    }
}
