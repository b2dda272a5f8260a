/*
 * Follows the tutor's side-panel entry for refer and earn. The test signs in as a tutor, finds the
 * drawer row by its label and builds the screen that row starts. It then checks that the screen's
 * button fills the support chat composer with the refer message and that the menu's first option
 * opens the terms in the PDF viewer.
 */
package co.valmera.app.ui.tutor.referearn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.tests.SignedInServer;
import co.valmera.app.ui.common.drawer.DrawerBaseActivityTest;
import co.valmera.app.ui.common.pdfview.PdfViewerActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import io.intercom.android.sdk.Intercom;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class ReferEarnActivityTest {
    @Rule
    public final SignedInServer stub = SignedInServer.signedOut();

    @Test
    public void theSidePanelsReferAndEarnRefersThroughSupportChatAndShowsTheTerms() {
        DrawerBaseActivityTest.logIn(stub.server(), "9800000001");
        HomeActivity home = DrawerBaseActivityTest.tutorHome();
        RecyclerView options = home.findViewById(R.id.rv_drawer_options);
        // Measuring with 0, an unspecified spec, and laying out at 600 by 1600 makes the drawer's
        // view holders exist. findViewHolderForAdapterPosition returns null for a row that was not
        // laid out.
        options.measure(0, 0);
        options.layout(0, 0, 600, 1600);
        for (int i = 0; i < options.getAdapter().getItemCount(); i++) {
            android.view.View row = options.findViewHolderForAdapterPosition(i).itemView;
            if ("Refer and earn".equals(((TextView) row.findViewById(R.id.tv_option_name)).getText().toString())) {
                // There is no break, so every row with that label is clicked.
                row.performClick();
            }
        }
        // Intents without a component, such as ones addressed only by action, are skipped until
        // the first one that names a screen.
        Intent opened = shadowOf(home).getNextStartedActivity();
        while (opened.getComponent() == null) opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ReferEarnActivity.class.getName(), opened.getComponent().getClassName());

        ReferEarnActivity activity = Robolectric.buildActivity(ReferEarnActivity.class, opened).setup().get();
        activity.findViewById(R.id.btn_refer_earn).performClick();
        assertEquals(activity.getString(R.string.intercom_refer_msg), Intercom.client().getComposerMessage());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.option_1));
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), terms.getComponent().getClassName());
        // The viewer receives the terms address from a string resource.
        assertEquals(activity.getString(R.string.refer_earn_tc_url), terms.getStringExtra("PARAM_DOC_URL"));
    }
}
