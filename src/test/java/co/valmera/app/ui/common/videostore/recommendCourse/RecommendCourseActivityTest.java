/*
 * Tests a tutor recommending a course to students. open() reaches the recommend screen through the
 * drawer helper, and chooser() taps add recipient and builds the recipient screen from the intent
 * that starts. It also keeps that intent in `request`, so the chooser's result can be handed back
 * with receiveResult. The checks compare the screens and the record sent with the stub server's
 * data: "students", "batches" and "courseRecommendations".
 */
package co.valmera.app.ui.common.videostore.recommendCourse;

import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.ui.common.drawer.DrawerBaseActivityTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.tests.SignedInServer;
import co.valmera.app.ui.common.videostore.recommendCourse.selectReceipt.RecommendReceiptActivity;
import co.valmera.app.ui.common.filters.generic.FilterBottomSheet;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class RecommendCourseActivityTest {
    @Rule
    public final SignedInServer server = SignedInServer.tutor();

    private static void idle() {
        // runToEndOfTasks drains the main looper's queue, including delayed tasks, so posted loads
        // and network callbacks have run before the checks.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    /**
     * Measures at exactly 1000 by 1600 and lays out once, without idling, so the rows visible at
     * that size are bound for findViewHolderForAdapterPosition.
     */
    private static RecyclerView list(Activity activity, int id) {
        RecyclerView rv = activity.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 1600);
        return rv;
    }

    private RecommendCourseActivity open() {
        Intent intent = DrawerBaseActivityTest.sidePanelOption(server.server(), "9800000001", HomeActivity.class,
                "Recommend Class 10 Maths");
        RecommendCourseActivity activity = Robolectric.buildActivity(RecommendCourseActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Set by chooser(); receiveResult matches the result to the request by this exact intent, so
     * it must be the one the recommend screen started.
     */
    private Intent request;

    private RecommendReceiptActivity chooser(RecommendCourseActivity course) {
        course.findViewById(R.id.iv_add_recipient).performClick();
        // getNextStartedActivity consumes the intent, so each chooser() call sees the launch its
        // own click caused.
        Intent started = shadowOf(course).getNextStartedActivity();
        request = started;
        RecommendReceiptActivity activity = Robolectric.buildActivity(RecommendReceiptActivity.class, started).setup().get();
        idle();
        return activity;
    }

    private JsonArray recommendations() {
        return server.server().data().getAsJsonArray("courseRecommendations");
    }

    /**
     * Rows 0 and 2 become recipients, which the sent record lists as userIds 21 and 23. The title
     * "Try this course" is never typed, so it is the screen's preset value, and course 701 comes
     * from the drawer option.
     */
    @Test
    public void recommendsACourseToTheStudentsChosen() {
        RecommendCourseActivity course = open();
        RecommendReceiptActivity chooser = chooser(course);
        assertEquals("Students (" + server.server().data().getAsJsonArray("students").size() + ")",
                ((TextView) chooser.findViewById(R.id.tv_count)).getText().toString());
        RecyclerView rv = list(chooser, R.id.rv_data);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        chooser.findViewById(R.id.btn_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        shadowOf(course).receiveResult(request, Activity.RESULT_OK,
                shadowOf(chooser).getResultIntent());
        // The chooser's OK result fills the recipients list with exactly the two students chosen.
        assertEquals(2, list(course, R.id.rv_recipients).getAdapter().getItemCount());

        ((EditText) course.findViewById(R.id.et_recommend_text)).setText("A short course for the JEE");
        // The SMS box starts unticked, since one click makes the sent record's sendSms true.
        course.findViewById(R.id.cb_send_sms).performClick();
        course.findViewById(R.id.b_done).performClick();
        // Idling lets the send reach the stub server before its stored recommendations are read.
        idle();

        assertEquals(1, recommendations().size());
        JsonObject sent = recommendations().get(0).getAsJsonObject();
        assertEquals(701, sent.get("courseId").getAsInt());
        assertEquals("Try this course", sent.get("title").getAsString());
        assertEquals("A short course for the JEE", sent.get("message").getAsString());
        assertTrue(sent.get("sendSms").getAsBoolean());
        assertEquals("[21,23]", sent.get("userIds").toString());
        assertTrue(course.isFinishing());
    }

    /**
     * The filter sheet is found by its fragment tag. Choosing the batch and Apply cut the count to
     * that batch's student total in the server data, and the dot view marks an active filter. Done
     * with nobody chosen gives a toast and leaves the chooser open.
     */
    @Test
    public void theBatchFilterNarrowsTheStudentsAndNoChoiceIsRefused() {
        RecommendReceiptActivity chooser = chooser(open());
        chooser.findViewById(R.id.ivFilter).performClick();
        idle();
        FilterBottomSheet sheet = (FilterBottomSheet) chooser.getSupportFragmentManager().findFragmentByTag("GENERIC_FILTER_BOTTOM_SHEET");
        View options = sheet.getView();
        clickText(options, "Science Class 9");
        clickText(options, chooser.getString(R.string.apply));
        idle();
        assertEquals("Students (" + scienceStudents() + ")", ((TextView) chooser.findViewById(R.id.tv_count)).getText().toString());
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.dotView).getVisibility());

        chooser.findViewById(R.id.btn_done).performClick();
        assertEquals(chooser.getString(R.string.please_select_atleast_one_recipient), ShadowToast.getTextOfLatestToast());
        assertEquals(false, chooser.isFinishing());
    }

    @Test
    public void aRecommendationWithoutRecipientsOrTitleIsNotSent() {
        RecommendCourseActivity course = open();
        ((EditText) course.findViewById(R.id.et_recommend_text)).setText("Worth a look");
        course.findViewById(R.id.b_done).performClick();
        assertEquals(course.getString(R.string.please_select_atleast_one_recipient), ShadowToast.getTextOfLatestToast());

        RecommendReceiptActivity chooser = chooser(course);
        list(chooser, R.id.rv_data).findViewHolderForAdapterPosition(1).itemView.performClick();
        chooser.findViewById(R.id.btn_done).performClick();
        shadowOf(course).receiveResult(request, Activity.RESULT_OK,
                shadowOf(chooser).getResultIntent());
        ((EditText) course.findViewById(R.id.et_recommend_title)).setText("");
        course.findViewById(R.id.b_done).performClick();
        idle();
        assertEquals(course.getString(R.string.please_input_title), ShadowToast.getTextOfLatestToast());
        assertEquals(0, recommendations().size());
    }

    /**
     * Returns -1 when no batch has that name, so the count check then fails instead of matching by
     * chance.
     */
    private int scienceStudents() {
        for (com.google.gson.JsonElement batch : server.server().data().getAsJsonArray("batches")) {
            if (batch.getAsJsonObject().get("name").getAsString().equals("Science Class 9")) {
                return batch.getAsJsonObject().getAsJsonArray("students").size();
            }
        }
        return -1;
    }

    /**
     * findViewsWithText with FIND_VIEWS_WITH_TEXT matches any text view whose text contains the
     * string, ignoring case, and the first match in tree order is clicked. get(0) throws when
     * nothing matches.
     */
    private static void clickText(View root, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
