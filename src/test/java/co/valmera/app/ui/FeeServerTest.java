/*
 * A base for Robolectric screen tests. Its rule starts the server with nobody signed in;
 * startServer, which runs after that rule, keeps the server and signs in the tutor with user id
 * 101 and tutor id 11. Subclasses drive screens with click and idle and read views with text. They
 * check results both through the app's data manager (transactionsOf, unpaidOf) and against the
 * server's raw data (instalment).
 */
package co.valmera.app.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.data.prefs.PreferenceHelper;
import co.valmera.app.utils.AppConstants;
import co.valmera.stubs.server.StubServer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import co.valmera.app.tests.SignedInServer;
import org.junit.Rule;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;


/**
 * The fee and coin screens' tests: each starts the stand-in server and signs in as the tutor
 * unless it signs in as someone else.
 */
public abstract class FeeServerTest {
    /**
     * signedOut makes the rule sign no one in, so startServer can choose the user and ids itself.
     */
    @Rule
    public final SignedInServer stub = SignedInServer.signedOut();
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // JUnit runs the rule's before ahead of each @Before, so the server is already started
        // here.
        server = stub.server();
        // Uses the same token that SignedInServer gives the tutor seed user.
        signIn("tutor-token", AppConstants.UserType2.TUTOR, 101);
        new PreferenceHelper(RuntimeEnvironment.getApplication()).setTutorId(11);
    }

    /**
     * Unlike SignedInServer.signIn, this takes the user id as given instead of looking it up, and
     * the refresh token is the token plus "-refresh". Calling it again inside a test switches the
     * user.
     */
    protected static void signIn(String token, AppConstants.UserType2 type, int userId) {
        PreferenceHelper prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
        prefs.saveTokens(token, token + "-refresh");
        prefs.setUserType(type.getValue());
        prefs.setUserId(userId);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    protected static void click(View view) {
        view.performClick();
        // Work the click posted to the main looper runs before the test looks at the screen.
        idle();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    protected static String text(View view) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) view).getText().toString();
    }

    /**
     * A student's instalments as the server lists them to the signed-in user.
     */
    protected static ArrayList<FeeTransaction> transactionsOf(int studentId) {
        // Goes through the app's own data manager to the server as the signed-in user and blocks
        // for the first result.
        return ((ValmeraApplication) RuntimeEnvironment.getApplication()).getApplicationComponent()
                .getDataManager().getStudentTransactions(studentId, null).blockingFirst().getTransactions();
    }

    /**
     * The same, paid ones left out.
     */
    protected static ArrayList<FeeTransaction> unpaidOf(int studentId) {
        ArrayList<FeeTransaction> unpaid = new ArrayList<>();
        for (FeeTransaction transaction : transactionsOf(studentId)) {
            // An instalment counts as paid whenever getIsPaid is not 0.
            if (transaction.getIsPaid() == 0) {
                unpaid.add(transaction);
            }
        }
        return unpaid;
    }

    /**
     * The instalment the server holds under that id.
     */
    protected JsonObject instalment(int id) {
        // Reads the server's current data, so changes a screen made are seen. Returns null when no
        // instalment has that id.
        for (JsonElement element : server.data().getAsJsonArray("instalments")) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}
