/*
 * Tests of the login sheet against a signed-out stub server whose outbox keeps each OTP it sends.
 * open builds the sheet, enterNumber submits a number, lastOtpTo reads the newest code for a
 * contact, and typeOtp enters and verifies it. Each of these idles the main looper, so replies are
 * handled before the checks. The tests cover a student's login, a wrong code, empty and short
 * numbers, resends up to the organisation's limit, and the help text.
 */
package co.valmera.app.ui.common.loginV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.valmera.app.R;
import co.valmera.app.data.prefs.PreferenceHelper;
import co.valmera.app.utils.AppConstants;
import co.valmera.stubs.server.StubServer;

import com.google.gson.JsonArray;

import org.junit.Before;
import co.valmera.app.tests.SignedInServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/**
 * Logging in from the sheet: a mobile number, the OTP the server sent to it (read from the
 * server's outbox, as a user reads the SMS), and the session kept for the user's type.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginBottomSheetActivityTest {
    @Rule
    public final SignedInServer stub = SignedInServer.signedOut();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = stub.server();
    }

    private static void idle() {
        // Runs the tasks queued so far on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static LoginBottomSheetActivity open() {
        LoginBottomSheetActivity activity = Robolectric.buildActivity(LoginBottomSheetActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Types the number on the credentials page and continues; the server then sends an OTP. */
    private static void enterNumber(LoginBottomSheetActivity activity, String number) {
        ((EditText) activity.findViewById(R.id.et_credentials)).setText(number);
        activity.findViewById(R.id.continue_button).performClick();
        idle();
    }

    private String lastOtpTo(String contact) {
        JsonArray outbox = server.data().getAsJsonArray("outbox");
        // The scan runs from the end, so the newest code wins after a resend. It returns null when
        // the contact got none.
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i).getAsJsonObject().get("to").getAsString().equals(contact)) {
                return outbox.get(i).getAsJsonObject().get("otp").getAsString();
            }
        }
        return null;
    }

    private static void typeOtp(LoginBottomSheetActivity activity, String otp) {
        ((EditText) activity.findViewById(R.id.et_otp)).setText(otp);
        activity.findViewById(R.id.ll_verify_otp).performClick();
        idle();
    }

    @Test
    public void aStudentLogsInWithTheOtpSentToTheNumber() {
        LoginBottomSheetActivity activity = open();

        enterNumber(activity, "9800000011");
        typeOtp(activity, lastOtpTo("9800000011"));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginLandingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        PreferenceHelper prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
        // The saved user type shows the session was kept as a student's.
        assertEquals(AppConstants.UserType2.STUDENT.getValue(), prefs.getUserType());
    }

    @Test
    public void aWrongOtpIsRefusedAndNoSessionStarts() {
        LoginBottomSheetActivity activity = open();
        enterNumber(activity, "9800000011");
        String otp = lastOtpTo("9800000011");

        // Whichever of 0000 and 1111 differs from the real code is typed, so the code is wrong in
        // every run.
        typeOtp(activity, otp.equals("0000") ? "1111" : "0000");

        assertEquals("Wrong OTP", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anEmptyOrMalformedNumberGetsNoOtp() {
        LoginBottomSheetActivity activity = open();
        TextView error = activity.findViewById(R.id.tv_error);

        // An empty number gets the can't-be-empty error, and the short 12345 gets the
        // invalid-number error. No OTP is sent for either, as the outbox count shows.
        enterNumber(activity, "");
        assertEquals(activity.getString(R.string.field_cant_be_empty), error.getText().toString());

        enterNumber(activity, "12345");
        assertEquals(activity.getString(R.string.enter_valid_mobile), error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(0, server.data().getAsJsonArray("outbox").size());
    }

    @Test
    public void resendSendsANewOtpAndTheOrganisationsLimitIsShownWhenReached() {
        LoginBottomSheetActivity activity = open();
        enterNumber(activity, "9800000011");

        for (int expired = 1; expired <= 3; expired++) {
            // Advancing 47 seconds each round lets the resend countdown run out, so the resend
            // link is visible.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(47));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_resend_otp).getVisibility());
            // The limit notice shows only on the third expiry, after two resends, and the loop
            // does not click resend then.
            assertEquals(expired < 3 ? View.GONE : View.VISIBLE, activity.findViewById(R.id.ll_retry_limit).getVisibility());
            if (expired < 3) {
                activity.findViewById(R.id.tv_resend_otp).performClick();
                idle();
            }
        }

        // Three codes in all: one for entering the number and one for each of the two resends.
        assertEquals(3, server.data().getAsJsonArray("outbox").size());
    }

    @Test
    public void helpShowsTheOrganisationsWordOnTheSms() {
        LoginBottomSheetActivity activity = open();
        enterNumber(activity, "9800000011");

        activity.findViewById(R.id.tv_help).performClick();
        idle();

        // The help dialog is the most recent one shown, and its message view holds the text.
        android.app.Dialog help = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("The OTP comes by SMS from Valmera within a minute.",
                ((TextView) help.findViewById(android.R.id.message)).getText().toString());
    }
}
