/*
 * Tests run the tutor's homework screens against the stub server held by BatchTestSupport.
 * Homework 601 is opened from the batch's homework tab, its per-student rows are filtered by
 * status and by a search, and single submissions are approved, rejected or reminded. The
 * submission tests open StudentHwActivity directly through openSubmission. Each action is followed
 * by an idle so its request finishes, and then the homeworkAnswers or sms arrays on the server are
 * inspected. openSubmission and clickDialog are public and static so other tests can reuse them.
 */
package co.valmera.app.ui.tutor.batchdetails.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.valmera.app.R;
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity;
import co.valmera.app.ui.tutor.batchdetails.BatchTestSupport;
import co.valmera.app.ui.tutor.batchdetails.homework.detail.HomeworkDetailActivity;
import co.valmera.app.ui.tutor.batchdetails.homework.studenthw.StudentHwActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Every test in the class runs on a 411 by 1600 dp screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class HomeworkDetailActivityTest {
    private BatchTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new BatchTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /**
     * Returns the homeworkAnswers entry for homework 601 and this student, or null when there is
     * none. The returned object is the server's own, so later calls see later changes.
     */
    private JsonObject answers(int studentId) {
        for (JsonElement e : support.server.data().getAsJsonArray("homeworkAnswers")) {
            JsonObject answer = e.getAsJsonObject();
            if (answer.get("homeworkId").getAsInt() == 601 && answer.get("studentId").getAsInt() == studentId) return answer;
        }
        return null;
    }

    /**
     * Opens the submission of one student for homework 601 in batch 1 and idles so its details
     * have loaded.
     */
    public static StudentHwActivity openSubmission(int studentId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentHwActivity.class)
                .putExtra("PARAM_STUDENT_HW_ID", studentId).putExtra("PARAM_HW_ID", 601).putExtra("PARAM_BATCH_ID", 1);
        StudentHwActivity activity = Robolectric.buildActivity(StudentHwActivity.class, intent).setup().get();
        BatchTestSupport.idle();
        return activity;
    }

    /**
     * Presses a button of whichever AlertDialog was shown last, then idles so any request the
     * press sends completes.
     */
    public static void clickDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        BatchTestSupport.idle();
    }

    /** The batch screen's homework tab, and the homework its first row opens. */
    private static Intent openedFromTheBatchsHomeworkTab() {
        // The batch screen is opened without a tab extra, so the homework tab is found and
        // selected by hand.
        BatchDetailsActivity batch = Robolectric.buildActivity(BatchDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BatchDetailsActivity.class).putExtra("PARAM_BATCH_CODE", "MATH10")).setup().get();
        BatchTestSupport.idle();
        ViewPager pager = batch.findViewById(R.id.view_pager);
        // Pages are scanned from 0 until the one holding the HomeworkFragment, so the test doesn't
        // depend on the tab order.
        int page = 0;
        while (!(((co.valmera.app.ui.common.utils.adapter.TabPagerAdapter) pager.getAdapter()).getItem(page) instanceof HomeworkFragment)) page++;
        pager.setCurrentItem(page);
        BatchTestSupport.idle();
        HomeworkFragment tab = (HomeworkFragment) ((co.valmera.app.ui.common.utils.adapter.TabPagerAdapter) pager.getAdapter()).getItem(page);
        ListView list = tab.requireView().findViewById(R.id.lv_batch_tab_items);
        assertEquals("Quadratic equations worksheet (due 2099-12-31)", list.getAdapter().getItem(0));
        // The row view is built from the adapter itself so the click reaches the fragment's item
        // listener, which starts HomeworkDetailActivity.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = shadowOf(batch).getNextStartedActivity();
        assertEquals(HomeworkDetailActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void theBatchsHomeworkTabOpensAHomeworkWithEachStudentsSubmissionFilteredAndOpensOne() {
        Intent intent = openedFromTheBatchsHomeworkTab();
        HomeworkDetailActivity activity = Robolectric.buildActivity(HomeworkDetailActivity.class, intent).setup().get();
        BatchTestSupport.idle();
        RecyclerView rows = activity.findViewById(R.id.rv_hw_status);
        assertEquals("Quadratic equations worksheet", ((TextView) activity.findViewById(R.id.tvHomeworkTopic)).getText().toString());
        // Of the 3 students, 1 has submitted, and the list starts unfiltered with all 3 rows.
        assertEquals("1 of 3 submitted", ((TextView) activity.findViewById(R.id.tvHomeworkStatus)).getText().toString());
        assertEquals(3, rows.getAdapter().getItemCount());

        // Picking the second option of the status dialog narrows the list to 2 rows.
        activity.onStatusClicked();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        BatchTestSupport.idle();
        assertEquals(2, rows.getAdapter().getItemCount());

        // Picking option 0 and then searching for "priya" leaves a single row.
        activity.onStatusClicked();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        activity.onSearchClicked();
        activity.search_view.setQuery("priya", false);
        BatchTestSupport.idle();
        assertEquals(1, rows.getAdapter().getItemCount());
        // Measuring and laying the RecyclerView out makes it create view holders, without which
        // findViewHolderForAdapterPosition returns null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StudentHwActivity.class.getName(), next.getComponent().getClassName());
        // Tapping that row opens student 22's submission.
        assertEquals(22, next.getIntExtra("PARAM_STUDENT_HW_ID", 0));
    }

    @Test
    public void approvesASubmissionWithRemarks() {
        StudentHwActivity activity = openSubmission(22);
        assertEquals("Priya Sharma", ((TextView) activity.findViewById(R.id.tv_student_name)).getText().toString());

        // Approve, add a remark and save. The status and the remark are already on the server
        // before the dialog that follows is pressed, and pressing it sets RESULT_OK.
        activity.findViewById(R.id.tv_approved).performClick();
        ((TextView) activity.findViewById(R.id.et_remarks)).setText("Well done");
        activity.findViewById(R.id.btn_save_status).performClick();
        BatchTestSupport.idle();

        assertEquals("approved", answers(22).get("status").getAsString());
        assertEquals("Well done", answers(22).get("remarks").getAsString());
        clickDialog(Dialog.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aRejectionIsConfirmedFirstAndNothingChangedSavesNothing() {
        StudentHwActivity activity = openSubmission(22);
        // Saving with no status chosen sends nothing, so the answer still has no status key.
        activity.findViewById(R.id.btn_save_status).performClick();
        BatchTestSupport.idle();
        assertTrue(!answers(22).has("status"));

        // A rejection first asks for confirmation. The status is written only after the positive
        // button is pressed.
        activity.findViewById(R.id.tv_rejected).performClick();
        activity.findViewById(R.id.btn_save_status).performClick();
        assertTrue(!answers(22).has("status"));
        clickDialog(Dialog.BUTTON_POSITIVE);
        assertEquals("rejected", answers(22).get("status").getAsString());
    }

    @Test
    public void remindsAStudentWhoHasNotSubmitted() {
        // Student 21's submission offers a reminder, which sends one SMS to that student's number
        // and closes the screen.
        StudentHwActivity activity = openSubmission(21);
        activity.findViewById(R.id.ll_remind_submit).performClick();
        BatchTestSupport.idle();

        JsonObject sms = support.server.data().getAsJsonArray("sms").get(0).getAsJsonObject();
        assertEquals("919800000021", sms.get("to").getAsString());
        assertTrue(activity.isFinishing());
    }
}
