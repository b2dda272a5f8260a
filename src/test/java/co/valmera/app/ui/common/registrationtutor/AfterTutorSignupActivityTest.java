/*
 * Runs a guest's tutor sign-up under Robolectric, from the login landing screen through the OTP
 * sheet and onboarding to the set-up-call screen. It then checks what that screen stores on the
 * stub server. Each screen is built from the intent the previous one started, read through
 * getNextStartedActivity or SignUpTest.screenAfter. After each click, idle() drains the main
 * looper so queued server replies land before the next step. Both tests share fromOnboarding for
 * the path and exitDialog to find the confirm dialog the screen shows at the end.
 */
package co.valmera.app.ui.common.registrationtutor;

import static co.valmera.app.ui.common.drawer.DrawerBaseActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import co.valmera.app.R;
import co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.common.signup.SignUpTest;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.ui.common.signup.onboarding.RevampOnBoardingActivity;
import co.valmera.app.ui.common.utils.dialogs.ConfirmDialogFragment;
import co.valmera.app.utils.AppConstants;
import co.valmera.stubs.server.StubServer;

import com.google.gson.JsonObject;

import org.junit.Before;
import co.valmera.app.tests.SignedInServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * A new tutor (a guest signing up), after the onboarding pages, books a set-up call or leaves it for later.
 */
@RunWith(RobolectricTestRunner.class)
public class AfterTutorSignupActivityTest {
    /**
     * The rule starts with no session. startServer keeps its server so tests can read the
     * appointments it stored.
     */
    @Rule
    public final SignedInServer stub = SignedInServer.signedOut();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = stub.server();
    }

    /** A guest, from the login screen's "Explore as guest", signs up from the home's panel with a new number. */
    private AfterTutorSignupActivity fromOnboarding() {
        LoginLandingActivity landing = Robolectric.buildActivity(LoginLandingActivity.class).setup().get();
        landing.findViewById(R.id.explore_as_guest_button).performClick();
        idle();
        // screenAfter passes over intents without a component, so the home is built from the next
        // screen's intent rather than a picker's.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, SignUpTest.screenAfter(landing)).setup().get();
        idle();
        home.findViewById(R.id.btn_signup).performClick();
        LoginBottomSheetActivity sheet = Robolectric.buildActivity(LoginBottomSheetActivity.class, SignUpTest.screenAfter(home)).setup().get();
        idle();
        sheet.findViewById(R.id.continue_button).performClick();
        idle();
        // afterOtp types the number and the OTP the server just put in its outbox. A number
        // without an account leads to onboarding, whose intent must carry the tutor type on this
        // path.
        Intent onboardingIntent = SignUpTest.afterOtp(server, sheet, "9876511111");
        assertEquals(AppConstants.UserType.TUTOR.getValue(), onboardingIntent.getIntExtra("param_type", 0));
        RevampOnBoardingActivity onboarding = Robolectric.buildActivity(RevampOnBoardingActivity.class, onboardingIntent).setup().get();
        // Skip moves past the onboarding pages so the sign-up button can be pressed straight away.
        onboarding.findViewById(R.id.skip).performClick();
        idle();
        onboarding.findViewById(R.id.btn_sign_up).performClick();
        Intent next = shadowOf(onboarding).getNextStartedActivity();
        // The intent that onboarding started opens the set-up-call screen for the new tutor.
        AfterTutorSignupActivity activity = Robolectric.buildActivity(AfterTutorSignupActivity.class, next).setup().get();
        idle();
        return activity;
    }

    private static ConfirmDialogFragment exitDialog(AfterTutorSignupActivity activity) {
        // Returns null when no fragment with that tag has been added yet.
        return (ConfirmDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ConfirmDialogFragment.TAG);
    }

    @Test
    public void booksAnAppointmentForTheDatePicked() {
        AfterTutorSignupActivity activity = fromOnboarding();
        // With neither a name nor a date, pressing book only shows toasts. The name is checked
        // first; once a name is typed, the next toast asks for the date.
        activity.findViewById(R.id.b_appointment).performClick();
        idle();
        activity.findViewById(R.id.b_appointment).performClick();
        idle();
        assertEquals(activity.getString(R.string.enter_name), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_name)).setText("Farah Khan");
        activity.findViewById(R.id.b_appointment).performClick();
        idle();
        assertEquals(activity.getString(R.string.select_appointment_date), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.tv_select_date).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, so 0 is January. The server stores the date as the
        // day, the short month name and the year.
        picker.updateDate(2027, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        activity.findViewById(R.id.b_appointment).performClick();
        idle();

        // The first stored appointment holds the contact the OTP went to, the typed name and the
        // picked date. Booking then shows the exit dialog.
        JsonObject appointment = server.data().getAsJsonArray("appointments").get(0).getAsJsonObject();
        assertEquals("9876511111", appointment.get("contact").getAsString());
        assertEquals("Farah Khan", appointment.get("name").getAsString());
        assertEquals("15 Jan 2027", appointment.get("date").getAsString());
        assertEquals(true, exitDialog(activity).isAdded());
    }

    @Test
    public void leavesItForLaterAndGoesToTheLandingScreen() {
        AfterTutorSignupActivity activity = fromOnboarding();
        // Do-later shows the same confirm dialog. Confirming it starts the landing screen and
        // stores no appointment.
        activity.findViewById(R.id.tv_do_later).performClick();
        idle();

        ((AlertDialog) exitDialog(activity).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(LoginLandingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, server.data().getAsJsonArray("appointments").size());
    }
}
