/*
 * Robolectric tests of the game web-view screen. It is expected to load the URL from its
 * EXT_GAME_URL extra with JavaScript and DOM storage turned on, and its web-view client either
 * loads a link in place or hands it outside the app. start builds the screen from a URL alone,
 * while the first test reaches it through a side-panel option. A handed-off link ends in the
 * no-application toast in these tests, and a non-web URL makes the screen toast and finish during
 * setup.
 */
package co.valmera.app.ui.common.game;

import org.junit.Rule;
import co.valmera.app.tests.SignedInServer;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import co.valmera.app.ui.common.drawer.DrawerBaseActivityTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import co.valmera.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameZopWebViewActivityTest {
    @Rule
    public final SignedInServer stub = SignedInServer.signedOut();

    /**
     * Only EXT_GAME_URL is set, so each test controls the starting page directly.
     */
    private GameZopWebViewActivity start(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameZopWebViewActivity.class)
                .putExtra("EXT_GAME_URL", url);
        return Robolectric.buildActivity(GameZopWebViewActivity.class, intent).setup().get();
    }

    @Test
    public void loadsTheGameAndKeepsItsLinksInPlace() {
        GameZopWebViewActivity activity = Robolectric.buildActivity(GameZopWebViewActivity.class,
                DrawerBaseActivityTest.sidePanelOption(stub.server(), "9800000011", StudentHomeActivity.class, "Games")).setup().get();
        WebView webView = activity.findViewById(R.id.webViewGameZop);
        // The expected URL is the one the side-panel option carries, which shows the option's
        // target reached the web view.
        assertEquals("https://www.gamezop.com/g/abc", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());

        // A link on a game page loads in the web view, not outside the app.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.gamezop.com/g/next"));
        // A true return together with the new last-loaded URL shows the client loaded the link
        // itself.
        assertEquals("https://www.gamezop.com/g/next", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A game page's link to another host goes outside the app.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://ads.example.org/offer");
        // The last-loaded URL is unchanged, so the other-host link was not loaded in the web view.
        assertEquals("https://www.gamezop.com/g/next", shadowOf(webView).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.no_application_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linkFromAnotherHostGoesOutsideTheApp() {
        // The start page and the link share a host here, yet the link still leaves the app.
        // Staying in place therefore depends on the host the first test uses, not on matching the
        // starting page.
        GameZopWebViewActivity activity = start("https://example.org/game");
        WebView webView = activity.findViewById(R.id.webViewGameZop);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.org/other");
        // Nothing on this machine handles the link: the app says so and stays on the game.
        assertEquals(activity.getString(R.string.no_application_found), ShadowToast.getTextOfLatestToast());
        assertEquals("https://example.org/game", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void refusesALinkThatIsNotWeb() {
        GameZopWebViewActivity activity = start("file:///sdcard/game.html");
        // The invalid-link toast is raised during setup, before any interaction, so it is checked
        // straight after start.
        assertEquals(activity.getString(R.string.invalid_link), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
