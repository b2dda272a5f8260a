/*
 * Checks which activity the app's intent filters pick for browsable app links, and what the home
 * does with them and with the app-sharing card. handler() resolves a VIEW intent in the browsable
 * category through the package manager and returns the chosen activity's class name. The link test
 * runs the landing screen on a tab link, follows its explicit started intent into the home, and
 * checks the selected tab and page. The sharing test accepts the card dialog shown when the home
 * starts and reads the text inside the intent the share wraps.
 */
package co.valmera.app.ui.tutor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import android.net.Uri;

import co.valmera.app.ui.common.deeplink.DeepLinkActivity;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.utils.AppConstants;
import main.app.core.ui.tutor.home.batches.BatchesTutorFragmentMarker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * App links as the device hands them to the app (the activity whose filter takes the link), and
 * the organisation's app-sharing card on the home.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeLinksAndSharingTest {
    @Rule
    public final TutorLoggedIn tutor = new TutorLoggedIn();

    private static String handler(String link) {
        // Adding CATEGORY_BROWSABLE makes the intent look like a link opened from a browser, so
        // only filters that declare that category match.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    @Test
    public void aLinkToAHomeTabOpensTheHomeOnThatTabWhileABatchCodeLinkStaysTheBatchs() {
        String link = "https://app.valmera.test/valmera/batches";
        assertEquals(LoginLandingActivity.class.getName(), handler(link));
        assertEquals(LoginLandingActivity.class.getName(), handler("https://app.valmera.test/valmera/store"));
        // A path under /x/ carrying a batch code, here MATH10, resolves to the deep-link screen
        // rather than the landing screen.
        assertEquals(DeepLinkActivity.class.getName(), handler("https://app.valmera.test/valmera/x/MATH10"));

        LoginLandingActivity landing = Robolectric.buildActivity(LoginLandingActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(RuntimeEnvironment.getApplication(), LoginLandingActivity.class))
                .setup().get();
        TutorLoggedIn.idle();
        Intent home = shadowOf(landing).getNextStartedActivity();
        while (home.getComponent() == null) {
            home = shadowOf(landing).getNextStartedActivity();
        }
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        TutorLoggedIn.idle();

        assertEquals(AppConstants.TabScreen.BATCHES.getValue(), activity.binding.bottomView.getSelectedItemId());
        assertTrue(activity.getPagerAdapter().getItem(activity.binding.viewPagerHome.getCurrentItem()) instanceof BatchesTutorFragmentMarker);
    }

    @Test
    public void theHomeShowsTheOrganisationsAppSharingCardWhoseShareHandsItsText() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        TutorLoggedIn.idle();

        AlertDialog card = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        card.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TutorLoggedIn.idle();
        // The started intent wraps the share intent in EXTRA_INTENT, as a chooser does, so the
        // text is read from the inner intent.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Valmera Academy Batches, tests and courses in one app. "
                + "Join my classes on the app: https://app.valmera.test/valmera/home", shared.getStringExtra(Intent.EXTRA_TEXT));
    }
}
