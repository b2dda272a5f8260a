/*
 * Opens the fee-financing schemes screen the way the home side panel's "Fee financing" entry does
 * for a signed-in user, then checks the listed schemes and the dismissible hint.
 */
package co.valmera.app.ui.tutor.feemanagement.ezcredit.schemes;

import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.ui.common.drawer.DrawerBaseActivityTest;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.ui.FeeServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class EzCreditSchemesActivityTest extends FeeServerTest {

    @Test
    public void showsTheEmiSchemesAndClosesTheHint() {
        EzCreditSchemesActivity activity = Robolectric.buildActivity(EzCreditSchemesActivity.class,
                DrawerBaseActivityTest.sidePanelOption(server, "9800000001", HomeActivity.class, "Fee financing")).setup().get();
        // Lets the schemes load so the adapter holds all three before any row is read.
        idle();

        RecyclerView schemes = activity.findViewById(R.id.rvSchemes);
        assertEquals(3, schemes.getAdapter().getItemCount());
        // Position 1 is the second scheme; its tenure and yearly interest are shown as formatted
        // text.
        View row = schemes.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("6 months", text(row.findViewById(R.id.tv_scheme_tenure)));
        assertEquals("12.0% interest a year", text(row.findViewById(R.id.tv_scheme_interest)));

        // Closing the hint hides ll_hint with GONE, so it takes no space, rather than INVISIBLE.
        click(activity.findViewById(R.id.iv_close_hint));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_hint).getVisibility());
    }
}
