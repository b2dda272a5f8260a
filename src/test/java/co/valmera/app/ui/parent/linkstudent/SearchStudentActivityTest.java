/*
 * Signs a parent in, opens the student search and drives it through search(), which types a query,
 * taps search and idles. Each result is checked in two places: on screen (rows and toasts), and in
 * the stub server's own data, which childrenOfTheParent() reads to get the parent's linked
 * children. A successful link also selects the child in the DataManager and starts
 * LoginLandingActivity.
 */
package co.valmera.app.ui.parent.linkstudent;

import co.valmera.app.ui.common.drawer.DrawerBaseActivityTest;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import org.robolectric.shadows.ShadowToast;
import static org.junit.Assert.assertTrue;

import co.valmera.app.R;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.DataManager;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.stubs.server.StubServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import co.valmera.app.tests.SignedInServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * A parent, signed in through the OTP login, finds a student by name and links them as a child;
 * the app then starts again for that child. A query under three characters is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchStudentActivityTest {
    @Rule
    public final SignedInServer stub = SignedInServer.signedOut();
    private StubServer server;
    private DataManager dm;

    @Before
    public void startServer() throws Exception {
        server = stub.server();
        dm = ((ValmeraApplication) RuntimeEnvironment.getApplication()).getApplicationComponent().getDataManager();
    }

    private SearchStudentActivity logInAndOpenSearch() {
        DrawerBaseActivityTest.logIn(server, "9800000021");
        SearchStudentActivity activity = Robolectric.buildActivity(SearchStudentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchStudentActivity.class)
                        .putExtra("param_can_go_back", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void search(SearchStudentActivity activity, String query) {
        ((EditText) activity.findViewById(R.id.et_search_student)).setText(query);
        activity.findViewById(R.id.btn_search_student).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JsonArray childrenOfTheParent() {
        // Scans the stub's users for id 301, whose children list the tests expect to grow after a
        // link. Returns null when no such user exists, which makes callers fail with a
        // NullPointerException.
        for (JsonElement user : server.data().getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("id").getAsInt() == 301) {
                return user.getAsJsonObject().getAsJsonArray("children");
            }
        }
        return null;
    }

    @Test
    public void aParentFindsAStudentByNameAndLinksThem() {
        SearchStudentActivity activity = logInAndOpenSearch();

        search(activity, "priya");
        LinearLayout students = activity.findViewById(R.id.ll_students);
        // "priya" is expected to match exactly one student, shown by full name.
        assertEquals(1, students.getChildCount());
        assertEquals("Priya Sharma", ((TextView) students.getChildAt(0)).getText().toString());
        students.getChildAt(0).performClick();
        // Idling after the tap lets the link's posted results reach the activity before the server
        // data and the selection are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(childrenOfTheParent().contains(new JsonPrimitive(22)));
        assertEquals(22, dm.getSelectedStudent());
        assertEquals(LoginLandingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The search screen is expected to be finishing as well, not only to start the landing
        // screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aQueryUnderThreeCharactersIsRefused() {
        SearchStudentActivity activity = logInAndOpenSearch();

        // "pr" has two characters, one under the limit, so the search is refused with the toast
        // checked below.
        search(activity, "pr");

        assertEquals(activity.getString(R.string.link_student_query_short), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.ll_students)).getChildCount());
        // The parent keeps only the one child linked before the test, so the refused query added
        // nothing on the server.
        assertEquals(1, childrenOfTheParent().size());
    }
}
