/*
 * Tests the survey screen for a signed-in student. The survey shows in a bottom sheet found by its
 * tag. Submitting a ticked option stores an answer on the stub server and then shows a thank-you
 * dialog, which closes the screen when dismissed. If the survey cannot load, the screen closes on
 * its own.
 */
package co.valmera.app.ui.common.chatV2;

import static co.valmera.app.tests.SignedInServer.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import co.valmera.app.R;
import co.valmera.app.tests.SignedInServer;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    @Rule
    public final SignedInServer server = SignedInServer.student();

    @Test
    public void answersTheSurveyAndIsThanked() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        idle();
        // The sheet is a DialogFragment, so its views are reached through the fragment manager
        // under its tag.
        View sheet = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CustomerFeedbackBottomSheet")).getView();
        assertEquals("Which exam are you preparing for?", ((TextView) sheet.findViewById(R.id.tv_sheet_title)).getText().toString());
        LinearLayout options = sheet.findViewById(R.id.ll_sheet_options);
        ((CheckBox) options.getChildAt(1)).setChecked(true);
        sheet.findViewById(R.id.btn_sheet_submit).performClick();
        idle();

        // The stored answer carries the student's id (201) and the ticked option ids.
        JsonObject answer = server.server().data().getAsJsonArray("feedbackAnswers").get(0).getAsJsonObject();
        assertEquals(201, answer.get("userId").getAsInt());
        assertEquals(12, answer.getAsJsonArray("optionIds").get(0).getAsInt());

        AlertDialog thanks = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Thanks for your answer", ((TextView) thanks.findViewById(android.R.id.message)).getText().toString());
        thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closesWhenTheSurveyCannotLoad() {
        // Signing in as an unknown user makes the survey request fail, which is the case that
        // should close the screen.
        server.signIn("nobody", co.valmera.app.utils.AppConstants.UserType2.STUDENT);
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        idle();
        assertTrue(activity.isFinishing());
    }
}
