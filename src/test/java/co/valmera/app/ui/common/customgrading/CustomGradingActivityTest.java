/*
 * Tests the grade bands screen, opened from the settings row. Each band is an input tagged with
 * its grade letter, holding that grade's lowest percentage. The save button is the last child of
 * the form. A valid save stores the bands on the stub server, closes the screen, and changes how
 * test averages are graded. A set of bands that does not fall from grade to grade is refused with
 * a toast and is not stored.
 */
package co.valmera.app.ui.common.customgrading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import co.valmera.app.tests.SignedInServer;
import co.valmera.app.ui.common.settings.SettingsActivity;

import com.google.gson.JsonArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The organisation's grade bands, opened from the settings' custom grading row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class CustomGradingActivityTest {
    @Rule
    public final SignedInServer server = SignedInServer.tutor();

    /**
     * Opens settings first and follows the intent its custom grading row starts, then waits for
     * the bands to load.
     */
    private CustomGradingActivity open() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SignedInServer.idle();
        settings.tv_custom_grading.performClick();
        CustomGradingActivity grading = Robolectric.buildActivity(CustomGradingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        SignedInServer.idle();
        return grading;
    }

    /**
     * Finds the input for a grade by its tag anywhere in the window.
     */
    private static EditText least(CustomGradingActivity grading, String grade) {
        return grading.getWindow().getDecorView().findViewWithTag(grade);
    }

    private static void save(CustomGradingActivity grading) {
        // The A input sits two levels below the form, so its grandparent is the form, whose last
        // child is the save button.
        LinearLayout form = (LinearLayout) least(grading, "A").getParent().getParent();
        ((Button) form.getChildAt(form.getChildCount() - 1)).performClick();
        SignedInServer.idle();
    }

    private JsonArray bands() {
        return server.server().data().getAsJsonArray("gradeBands");
    }

    @Test
    public void theTutorChangesAGradesPercentageAndResultsAreGradedWithIt() {
        CustomGradingActivity grading = open();
        assertEquals("90", least(grading, "A").getText().toString());
        assertEquals("75", least(grading, "B").getText().toString());
        // With A at 90, B at 75 and C at 60, the batch average is graded B, so it lies between 75
        // and 90.
        assertEquals("B", server.dataManager().getBatchTestStats(811, 1, 20, null, null).blockingFirst().getData().getAvgGrade());

        least(grading, "B").setText("85");
        save(grading);

        assertEquals("Grades saved", ShadowToast.getTextOfLatestToast());
        assertTrue(grading.isFinishing());
        assertEquals(85, bands().get(1).getAsJsonObject().get("minPercent").getAsInt());
        // Raising B to 85 turns the same average into a C, which puts it between 75 and 85.
        assertEquals("C", server.dataManager().getBatchTestStats(811, 1, 20, null, null).blockingFirst().getData().getAvgGrade());
    }

    @Test
    public void aGradeNotBelowTheOneAboveItIsRefused() {
        CustomGradingActivity grading = open();
        // 80 is not below B's 75, so the save is refused, C's stored value stays 60 and the screen
        // stays open.
        least(grading, "C").setText("80");
        save(grading);

        assertEquals("Each grade needs a lower percentage than the one above it, down to 0", ShadowToast.getTextOfLatestToast());
        assertFalse(grading.isFinishing());
        assertEquals(60, bands().get(2).getAsJsonObject().get("minPercent").getAsInt());

        // A lone decimal point, which the field accepts, reads as 0, below the grades under it.
        least(grading, "C").setText(".");
        save(grading);
        assertEquals("Each grade needs a lower percentage than the one above it, down to 0", ShadowToast.getTextOfLatestToast());
        assertFalse(grading.isFinishing());
    }
}
