package co.valmera.app.ui.tutor.referearn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import co.valmera.app.R;
import co.valmera.app.ui.common.pdfview.PdfViewerActivity;
import co.valmera.app.ui.tutor.batchdetails.BatchTestSupport;

import org.junit.After;
import org.junit.Before;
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
    private BatchTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new BatchTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void refersThroughSupportChatAndShowsTheTerms() {
        ReferEarnActivity activity = Robolectric.buildActivity(ReferEarnActivity.class).setup().get();
        activity.findViewById(R.id.btn_refer_earn).performClick();
        assertEquals(activity.getString(R.string.intercom_refer_msg), Intercom.client().getComposerMessage());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.option_1));
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(activity.getString(R.string.refer_earn_tc_url), terms.getStringExtra("PARAM_DOC_URL"));
    }
}
