/*
 * Robolectric tests for the screen that lists the join requests of batch MATH10, against a test
 * server signed in as a tutor through the SignedInServer rule. open() builds the intent with the
 * batch's extras and a premium flag. list() lays the RecyclerView out at a fixed size so rows
 * exist, and row() finds a row by student name. After each action the tests read the batch's
 * students and the batch's join requests back from the server's data. The tests treat Neha Singh
 * as student 24 and Kabir Khan as 25.
 */
package co.valmera.app.ui.tutor.batchdetails.students;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.tests.SignedInServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class RequestedStudentsActivityTest {
    /**
     * A JUnit rule, so each test gets a server signed in as a tutor.
     */
    @Rule
    public final SignedInServer server = SignedInServer.tutor();

    private static void idle() {
        SignedInServer.idle();
    }

    /**
     * The join requests of MATH10, as the batch's students tab opens them; premium: whether the
     * batch's plan lets the tutor add students.
     */
    private RequestedStudentsActivity open(boolean premium) {
        // Batch id 1, with owner id -1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequestedStudentsActivity.class)
                .putExtra("PARAM_BATCH_CODE", "MATH10")
                .putExtra("PARAM_BATCH_NAME", "Maths Class 10")
                .putExtra("PARAM_BATCH_ID", 1)
                .putExtra("PARAM_BATCH_OWNER_ID", -1)
                .putExtra("PARAM_IS_BATCH_PREMIUM", premium);
        RequestedStudentsActivity activity = Robolectric.buildActivity(RequestedStudentsActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static RecyclerView list(RequestedStudentsActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_students);
        // Exact 1080 by 2000 specs give the list definite bounds, so layout creates view holders
        // for the visible rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return list;
    }

    /**
     * Searches only the row views laid out just now, comparing the exact name text. It throws an
     * AssertionError naming the student if none matches, so a call can serve as an assertion on
     * its own.
     */
    private static View row(RequestedStudentsActivity activity, String name) {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_student_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /**
     * Finds MATH10 by code among the server's batches and returns its student ids. It throws an
     * AssertionError if the batch is missing.
     */
    private JsonArray members() {
        for (JsonElement element : server.server().data().getAsJsonArray("batches")) {
            JsonObject batch = element.getAsJsonObject();
            if (batch.get("batchCode").getAsString().equals("MATH10")) {
                return batch.getAsJsonArray("students");
            }
        }
        throw new AssertionError("MATH10 is gone");
    }

    /**
     * Join requests are kept per batch code under joinRequests.
     */
    private JsonArray requests() {
        return server.server().data().getAsJsonObject("joinRequests").getAsJsonArray("MATH10");
    }

    @Test
    public void acceptingARequestAddsTheStudentToTheBatch() {
        RequestedStudentsActivity activity = open(true);
        // MATH10 starts with two requests, and the header shows that count: "Join requests (2)".
        assertEquals(2, list(activity).getAdapter().getItemCount());
        assertEquals("Join requests (2)", ((TextView) activity.findViewById(R.id.tv_join_request)).getText().toString());

        row(activity, "Neha Singh").findViewById(R.id.tv_accept_request).performClick();
        idle();

        // Accepting one request adds 24 to the members, removes that request on the server, and
        // shrinks the list from 2 to 1.
        assertTrue(members().contains(new JsonPrimitive(24)));
        assertEquals(1, requests().size());
        assertEquals(1, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void decliningARequestLeavesTheBatchAsItWas() {
        RequestedStudentsActivity activity = open(true);

        row(activity, "Kabir Khan").findViewById(R.id.tv_decline_request).performClick();
        idle();

        // Declining also removes the request, leaving 1, but 25 does not join the batch.
        assertFalse(members().contains(new JsonPrimitive(25)));
        assertEquals(1, requests().size());
    }

    @Test
    public void acceptAllAfterConfirmingAddsEveryone() {
        RequestedStudentsActivity activity = open(true);
        TextView acceptAll = activity.findViewById(R.id.tv_accept_all);
        // With requests pending, "accept all" is shown.
        assertEquals(View.VISIBLE, acceptAll.getVisibility());

        acceptAll.performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(members().contains(new JsonPrimitive(24)));
        assertTrue(members().contains(new JsonPrimitive(25)));
        // Both students joined, no requests remain, and "accept all" is hidden.
        assertEquals(0, requests().size());
        assertEquals(View.GONE, acceptAll.getVisibility());
    }

    @Test
    public void withoutThePlanRequestsCannotBeAnswered() {
        // Without the premium flag, the accept click changes nothing on the server: both requests
        // stay and 24 is not added.
        RequestedStudentsActivity activity = open(false);

        row(activity, "Neha Singh").findViewById(R.id.tv_accept_request).performClick();
        idle();

        assertEquals(2, requests().size());
        assertFalse(members().contains(new JsonPrimitive(24)));
    }

    @Test
    public void searchingNarrowsTheRequests() throws InterruptedException {
        RequestedStudentsActivity activity = open(true);

        SearchView search = activity.findViewById(R.id.search_view);
        search.setIconified(false);
        // The query is set without submitting; the lowercase "kab" still matches "Kabir Khan". The
        // list updates later, so the loop polls up to 100 times, 20 ms apart, until one row is
        // left.
        search.setQuery("kab", false);
        for (int i = 0; i < 100 && list(activity).getAdapter().getItemCount() != 1; i++) {
            Thread.sleep(20);
            idle();
        }

        assertEquals(1, list(activity).getAdapter().getItemCount());
        // row() throws if Kabir Khan is not the row shown, so this line is itself the check.
        row(activity, "Kabir Khan");
    }
}
