/*
 * Opens the student's homework screen in two ways: straight from an id with open(), or through the
 * batch screen. Answers go in through answerAndSubmit(), and each test checks both the screen and
 * the stub server's stored answers, which answersHeld() reads for student 21. One test also works
 * from the tutor's screens to mark the student's submission rejected, so the same server data is
 * seen from both sides in one run. click() pairs each tap with an idle so the server's reply
 * reaches the screen before the next step. The tall screen set in @Config decides how many list
 * rows are laid out for rows() to read.
 */
package co.valmera.app.ui.student.batchdetails.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.tests.SignedInServer;
import co.valmera.app.ui.common.drawer.DrawerBaseActivityTest;
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivityTest;
import co.valmera.app.ui.tutor.batchdetails.homework.HomeworkDetailActivityTest;
import co.valmera.app.ui.tutor.batchdetails.homework.HomeworkFragment;
import co.valmera.app.ui.tutor.batchdetails.homework.detail.HomeworkDetailActivity;
import co.valmera.app.ui.tutor.home.batches.BatchesFragmentMarkerTest;
import co.valmera.app.ui.tutor.batchdetails.homework.studenthw.StudentHwActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class StudentHomeworkDetailActivityTest {
    @Rule
    public final SignedInServer server = SignedInServer.student();

    private static void click(View view) {
        view.performClick();
        // SignedInServer.idle() runs the work the tap queued, so its result is on screen when the
        // next line looks.
        SignedInServer.idle();
    }

    private static StudentHomeworkDetailActivity open(int homeworkId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentHomeworkDetailActivity.class)
                .putExtra("PARAM_HOMEWORK_ID", homeworkId);
        StudentHomeworkDetailActivity activity = Robolectric.buildActivity(StudentHomeworkDetailActivity.class, intent)
                .setup().get();
        SignedInServer.idle();
        return activity;
    }

    /**
     * Only laid-out children are read, and each row's tv_item text is followed by a semicolon, so
     * rows "a" and "b" give "a;b;" and an empty list gives "".
     */
    private static String rows(RecyclerView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_item)).getText()).append(';');
        }
        return rows.toString();
    }

    private JsonArray answersHeld(int homeworkId) {
        for (JsonElement element : server.server().data().getAsJsonArray("homeworkAnswers")) {
            JsonObject submission = element.getAsJsonObject();
            // A submission must match both the homework and student 21. With no submission yet the
            // method returns null, which the last test checks for.
            if (submission.get("homeworkId").getAsInt() == homeworkId && submission.get("studentId").getAsInt() == 21) {
                return submission.getAsJsonArray("answers");
            }
        }
        return null;
    }

    @Test
    public void showsTheHomeworkAndTakesAnAnswer() {
        StudentHomeworkDetailActivity activity = open(601);
        assertEquals("Quadratic equations worksheet", activity.tv_homework_name.getText().toString());
        assertEquals("by Asha Rao", activity.tv_assignee_name.getText().toString());
        assertEquals("Pending", activity.tv_hw_status.getText().toString());
        assertEquals("1 of 3 submitted", activity.tv_submissions.getText().toString());
        assertEquals(View.VISIBLE, activity.tv_read_more.getVisibility());
        click(activity.tv_read_more);
        // Tapping read more lifts the notes' line limit to Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, activity.tv_notes.getMaxLines());
        // Two attachments are laid out at first; tapping view more makes the adapter hold all
        // three.
        assertEquals("Worksheet page 1.pdf;Worksheet page 2.pdf;", rows(activity.rv_questions));
        click(activity.tv_attachment_view_more);
        assertEquals(3, activity.rv_questions.getAdapter().getItemCount());

        answerAndSubmit(activity, "x = 2 or x = 3");

        // The answer is read back from the server's data, so the check shows the submit reached
        // the server and not just the screen.
        assertEquals("x = 2 or x = 3", answersHeld(601).get(0).getAsJsonObject().get("text").getAsString());
        assertEquals("Submitted", activity.tv_hw_status.getText().toString());
        // Submitting moves this homework's count from one of three students to two of three.
        assertEquals("2 of 3 submitted", activity.tv_submissions.getText().toString());
        assertEquals(View.GONE, activity.ll_answers_add.getVisibility());

        click(activity.ll_answers_edit);
        // In edit mode each answer row has a remove icon. Removing the only answer empties the
        // adapter, and cancel brings the saved answer back.
        click(activity.rv_answers.getChildAt(0).findViewById(R.id.iv_remove));
        assertEquals(0, activity.rv_answers.getAdapter().getItemCount());
        click(activity.ll_answers_cancel);
        assertEquals("x = 2 or x = 3;", rows(activity.rv_answers));
    }

    @Test
    public void aClosedHomeworkShowsTheRemarksAndTakesNoMoreAnswers() {
        StudentHomeworkDetailActivity activity = open(602);
        assertEquals("Checked", activity.tv_hw_status.getText().toString());
        assertEquals("Good work.\nCheck the sign in step 3.", activity.tv_remarks.getText().toString());
        assertEquals("Corrected step.jpg;", rows(activity.rv_remarks));
        assertEquals("x = 4;", rows(activity.rv_answers));
        assertEquals("Working.jpg;", rows(activity.rv_answers_photos));
        assertEquals(View.VISIBLE, activity.tv_answers_closed.getVisibility());
        assertEquals(View.GONE, activity.ll_btn_submit.getVisibility());
        assertEquals(View.GONE, activity.ll_answers_edit.getVisibility());

        JsonArray answers = new JsonArray();
        JsonObject late = new JsonObject();
        late.addProperty("text", "x = 5");
        answers.add(late);
        // The DataManager submits directly, bypassing the screen's closed state, so what is tested
        // is the server's own refusal. The AssertionError is not a RetrofitException, so it
        // escapes the catch if the server accepts the answer.
        try {
            server.dataManager()
                    .submitHomeworkAnswers(602, answers).blockingFirst();
            throw new AssertionError("a closed homework took an answer");
        } catch (RetrofitException e) {
            assertEquals("Submissions for this homework are closed", e.getErrorMessage());
        }
        // The two answers already stored for this homework stay as they were.
        assertEquals(2, answersHeld(602).size());
    }

    private static void answerAndSubmit(StudentHomeworkDetailActivity activity, String text) {
        click(activity.ll_answers_add);
        // The add button opens an AlertDialog whose custom frame holds the answer's EditText as
        // its first child. The positive button adds the answer to the screen, and b_submit then
        // sends it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((android.view.ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(text);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        click(activity.b_submit);
    }

    /** The batch screen's homework tab, and the screen its first homework opens. */
    private static <T extends Activity> T firstHomework(Activity batch, Class<T> screen) {
        // The homework tab is shown through BatchDetailsActivityTest.show, and the first row's
        // view is built from the adapter because the ListView's rows are not laid out here.
        ListView list = BatchDetailsActivityTest.show(batch, HomeworkFragment.class).requireView().findViewById(R.id.lv_batch_tab_items);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return BatchesFragmentMarkerTest.opened(batch, screen);
    }

    private StudentHomeworkDetailActivity studentsHomework() {
        // Signs the student in each time it is called, so it can follow steps taken on the tutor's
        // screens.
        DrawerBaseActivityTest.logIn(server.server(), "9800000011");
        return firstHomework(BatchesFragmentMarkerTest.studentsFirstBatch(), StudentHomeworkDetailActivity.class);
    }

    @Test
    public void aHomeworkTheTutorRejectedShowsSoAndTakesNoMoreAnswers() {
        answerAndSubmit(studentsHomework(), "x = 2");
        // The tutor's batch is opened on its ASSIGNMENTS tab, and the same first homework opens in
        // the tutor's detail screen.
        HomeworkDetailActivity homework = firstHomework(BatchDetailsActivityTest.openFromHome(server.server(), "ASSIGNMENTS"), HomeworkDetailActivity.class);
        homework.onSearchClicked();
        // The query "ravi" is set on the tutor's search, and the status list is laid out by hand
        // so position 0 has a view holder to click.
        homework.search_view.setQuery("ravi", false);
        RecyclerView rows = homework.findViewById(R.id.rv_hw_status);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        click(rows.findViewHolderForAdapterPosition(0).itemView);
        StudentHwActivity check = BatchesFragmentMarkerTest.opened(homework, StudentHwActivity.class);
        click(check.findViewById(R.id.tv_rejected));
        click(check.findViewById(R.id.btn_save_status));
        // Saving the rejected status asks for confirmation, which is accepted with the dialog's
        // positive button.
        HomeworkDetailActivityTest.clickDialog(DialogInterface.BUTTON_POSITIVE);

        StudentHomeworkDetailActivity activity = studentsHomework();
        assertEquals("Rejected", activity.tv_hw_status.getText().toString());
        click(activity.ll_answers_edit);
        answerAndSubmit(activity, "x = 3");
        // The second submit is refused with this toast, and only the first submission's single
        // answer stays on the server.
        assertEquals("A rejected homework can not be submitted again", ShadowToast.getTextOfLatestToast());
        assertEquals(1, answersHeld(601).size());
    }

    @Test
    public void submittingWithoutAnAnswerIsRefused() {
        StudentHomeworkDetailActivity activity = open(601);
        // With no answer added, submit is refused with a toast, nothing is stored for this
        // homework and the screen stays open.
        click(activity.b_submit);

        assertEquals("Add an answer to submit", ShadowToast.getTextOfLatestToast());
        assertEquals(null, answersHeld(601));
        assertFalse(activity.isFinishing());
    }
}
