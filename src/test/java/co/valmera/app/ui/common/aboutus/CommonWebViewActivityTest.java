/*
 * Runs CommonWebViewActivity under Robolectric with a tutor signed in, and checks both the page it
 * loads and how it answers the page. The URL goes in through createIntent, and the page calls back
 * through MobileJsInterface. The activity answers by loading javascript: URLs, so lastUrl reads
 * both plain pages and scripts. Results from other screens, such as payment and the contact
 * picker, arrive through onActivityResult and end up as an onMobileUpdate script.
 */
package co.valmera.app.ui.common.aboutus;

import static co.valmera.app.tests.SignedInServer.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import co.valmera.app.R;
import co.valmera.app.data.model.contact.ContactModel;
import co.valmera.app.ui.common.pickcontact.PickContactActivity;
import co.valmera.app.tests.SignedInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CommonWebViewActivityTest {
    @Rule
    public final SignedInServer server = SignedInServer.tutor();

    private CommonWebViewActivity open(String url) {
        CommonWebViewActivity activity = Robolectric.buildActivity(CommonWebViewActivity.class,
                CommonWebViewActivity.createIntent(RuntimeEnvironment.getApplication(), url)).setup().get();
        // idle runs queued main-thread work, so the first load is done before the URL is read.
        idle();
        return activity;
    }

    private static String lastUrl(CommonWebViewActivity activity) {
        // The shadow records the last URL given to the WebView, which covers both plain pages and
        // javascript: calls.
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void showsThePageWithTheUsersHash() {
        server.dataManager().setHash("h4sh");
        CommonWebViewActivity activity = open(server.url() + "pages/report?user={hash}");
        assertEquals(server.url() + "pages/report?user=h4sh", lastUrl(activity));
    }

    @Test
    public void closesWithoutAnAddress() {
        CommonWebViewActivity activity = Robolectric.buildActivity(CommonWebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommonWebViewActivity.class)).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals("Error displaying details", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void handsThePagesCallbackToTheCaller() {
        CommonWebViewActivity activity = open("https://example.invalid/page");
        // The V2 callback takes a JSON string; its paramOne comes back to the caller as
        // PARAM_WEB_VIEW_CALLBACK_DATA with RESULT_OK, and the activity finishes.
        activity.new MobileJsInterface().onDeeplinkExecutedV2("{\"screen\":\"INTERNATIONAL_RELOAD_SCREEN\",\"paramOne\":\"IN\"}");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("IN", shadowOf(activity).getResultIntent().getStringExtra("PARAM_WEB_VIEW_CALLBACK_DATA"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tellsThePageAPaymentFailed() {
        CommonWebViewActivity activity = open("https://example.invalid/pay");
        Intent failure = new Intent().putExtra("PARAM_ERROR_CODE", "PAYMENT_CANCELLED")
                .putExtra("PARAM_ERROR_JSON", "{\"description\":\"Payment cancelled\"}");
        // A cancelled result with an error code and error JSON reaches the page's onMobileUpdate
        // with status 0 and the description as its message.
        activity.onActivityResult(6009, Activity.RESULT_CANCELED, failure);

        String script = lastUrl(activity);
        assertTrue(script, script.startsWith("javascript:onMobileUpdate('"));
        assertTrue(script, script.contains("\"status\":0") && script.contains("\"message\":\"Payment cancelled\""));
    }

    @Test
    public void fillsThePageWithAPickedContactsNumber() {
        CommonWebViewActivity activity = open("https://example.invalid/form");
        // UTIL_CONTACTS makes the activity start PickContactActivity for a result; idle lets that
        // start happen.
        activity.new MobileJsInterface().onDeeplinkExecuted("UTIL_CONTACTS");
        idle();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PickContactActivity.class.getName(), picker.getComponent().getClassName());

        ContactModel contact = new ContactModel();
        contact.setName("Ravi Kumar");
        // A formatted number with country code, spaces and brackets; the script carries it as the
        // ten digits 9800000011, so the +91 prefix and the punctuation are dropped.
        contact.setMobile("+91 (98000) 00011");
        ArrayList<ContactModel> picked = new ArrayList<>();
        picked.add(contact);
        // receiveResult delivers the picked list, under the picker's extra key, into the
        // activity's onActivityResult.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("param_selected_contacts", picked));

        String script = lastUrl(activity);
        assertTrue(script, script.contains("\"name\":\"Ravi Kumar\"") && script.contains("\"mobileNumber\":\"9800000011\""));
    }
}
