/*
 * Drives the signed-in home screens under Robolectric against a stub server. Each test signs in
 * through logIn with a phone number, opens a tutor or parent home, acts on it, and then checks
 * both the screen and the server's JSON. The SignedInServer rule starts signed out, so every test
 * must log in before opening a home. Tests change the server's JSON through store(server) before a
 * screen loads, and read server.data() afterwards to see what the app sent. Helpers shared with
 * DrawerBaseActivityTest run the looper (idle) and read the app's stored session (dataManager).
 */
package co.valmera.app.ui.base;

import static co.valmera.app.ui.common.drawer.DrawerBaseActivityTest.dataManager;
import static co.valmera.app.ui.common.drawer.DrawerBaseActivityTest.idle;
import static co.valmera.app.ui.common.drawer.DrawerBaseActivityTest.logIn;
import static co.valmera.app.ui.common.drawer.DrawerBaseActivityTest.open;
import static co.valmera.app.ui.common.drawer.DrawerBaseActivityTest.store;
import static co.valmera.app.ui.common.drawer.DrawerBaseActivityTest.tutorHome;
import static co.valmera.app.ui.common.drawer.DrawerBaseActivityTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import co.valmera.app.R;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.common.notifications.recieve.NotificationPanelActivity;
import co.valmera.app.ui.parent.home.ParentHomeActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.stubs.server.StubServer;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import co.valmera.app.tests.SignedInServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * The home screens' common part, signed in through the app's own OTP login, and the session jobs
 * of BasePresenter the homes reach: token refresh and retry, push token, logout.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseHomeActivityTest {
    /**
     * Starts with no session, so logIn inside each test decides which account, tutor or parent,
     * the home belongs to.
     */
    @Rule
    public final SignedInServer stub = SignedInServer.signedOut();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // JUnit runs @Before after the rule has started the stub, so this is the running server
        // for the current test.
        server = stub.server();
    }

    /** The parent's notification, unread again (a test's own change on the server). */
    private void unreadForParent() {
        // Edits the JSON in place, so the change holds for every later request in the test;
        // entries with any other userId are left untouched.
        for (JsonElement element : store(server).getAsJsonArray("notifications")) {
            // 301 is the parent's user id in this data, the same id that user(server, 301) reads
            // in the token test.
            if (element.getAsJsonObject().get("userId").getAsInt() == 301) {
                element.getAsJsonObject().addProperty("read", false);
            }
        }
    }

    private ParentHomeActivity parentHome() {
        // Logs in first, because the rule starts with no session and the home needs one when it
        // opens.
        logIn(server, "9800000021");
        return open(ParentHomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), ParentHomeActivity.class));
    }

    @Test
    public void theHomeIsSetUpWithToolbarDrawerTabsAndSearch() {
        logIn(server, "9800000001");
        HomeActivity home = tutorHome();

        // Checks only that the shell pieces exist: an action bar, the drawer, a bottom bar with
        // more than one tab, and the search view.
        assertNotNull(home.getSupportActionBar());
        assertTrue(home.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        assertTrue(((BottomNavigationView) home.findViewById(R.id.bottom_nav)).getMenu().size() > 1);
        assertTrue(home.findViewById(R.id.search_view) instanceof SearchView);
    }

    @Test
    public void onResumeTheDeviceIsRegisteredAndTheSessionRefreshed() {
        unreadForParent();
        // Counts the parent's unread notifications from the data itself, so the expected badge
        // count follows the fixture instead of a fixed number.
        int unread = 0;
        for (JsonElement element : server.data().getAsJsonArray("notifications")) {
            JsonObject notification = element.getAsJsonObject();
            if (notification.get("userId").getAsInt() == 301 && !notification.get("read").getAsBoolean()) {
                unread++;
            }
        }
        // A static flag on the application, set before the home opens; this test does not reset it
        // afterwards.
        ValmeraApplication.isFirstLaunch = true;

        parentHome();

        // The device counts as registered if any entry belongs to the parent; the |= keeps the
        // flag true once a match is found.
        boolean registered = false;
        for (JsonElement device : server.data().getAsJsonArray("registeredDevices")) {
            registered |= device.getAsJsonObject().get("userId").getAsInt() == 301;
        }
        assertTrue(registered);
        // Guards the equality below: with zero unread, it would pass even if the count were never
        // fetched.
        assertTrue(unread > 0);
        assertEquals(unread, dataManager().getNotificationCount());
    }

    @Test
    public void aDeclarationIsAcceptedOnlyOnceTicked() {
        // A forced declaration is placed in the store before login, so the tutor home shows it as
        // a dialog as soon as it opens.
        JsonObject declaration = new JsonObject();
        declaration.addProperty("title", "Code of conduct");
        declaration.addProperty("message", "<p>I will keep the class rules.</p>");
        declaration.addProperty("buttonText", "I agree");
        declaration.addProperty("isForced", true);
        store(server).add("declaration", declaration);
        logIn(server, "9800000001");
        tutorHome();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Tapping done with the box unticked only shows a toast and leaves the dialog open.
        dialog.findViewById(R.id.tv_done).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.please_accept_the_declaration), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        CheckBox accept = dialog.findViewById(R.id.cb_accept);
        // The checkbox takes its label from the declaration's buttonText.
        assertEquals("I agree", accept.getText().toString());
        accept.setChecked(true);
        dialog.findViewById(R.id.tv_done).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(dataManager().isPermissionAccepted());
    }

    @Test
    public void theBellMarksTheNotificationsReadAndOpensThePanel() {
        unreadForParent();
        ParentHomeActivity home = parentHome();

        // idle lets the mark-read request reach the stub before the JSON is checked.
        home.findViewById(R.id.iv_notification).performClick();
        idle();

        // Every notification of the parent must now be read; other users' entries are not checked.
        for (JsonElement element : server.data().getAsJsonArray("notifications")) {
            if (element.getAsJsonObject().get("userId").getAsInt() == 301) {
                assertTrue(element.getAsJsonObject().get("read").getAsBoolean());
            }
        }
        // Skips started intents without a component until the first explicit activity start; if
        // none is found, opened is null and the assertion throws.
        Intent opened = shadowOf(home).getNextStartedActivity();
        while (opened != null && opened.getComponent() == null) {
            opened = shadowOf(home).getNextStartedActivity();
        }
        assertEquals(NotificationPanelActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aHomeThatFailsToLoadShowsTheRetryLayoutAndRetryLoadsItAgain() {
        logIn(server, "9800000001");
        // Removing homeTabs makes the tab load fail; the removed element is kept so it can be put
        // back before the retry.
        JsonElement tabs = store(server).remove("homeTabs");
        HomeActivity home = tutorHome();

        View retry = home.findViewById(R.id.ll_retry_layout);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // Only the retry layout shows: the offline button stays hidden and no tabs are added.
        assertEquals(View.GONE, home.findViewById(R.id.offline_button).getVisibility());
        assertEquals(0, ((BottomNavigationView) home.findViewById(R.id.bottom_nav)).getMenu().size());

        // Restores the tabs before tapping retry, so the second load succeeds; idle lets it
        // finish.
        store(server).add("homeTabs", tabs);
        home.findViewById(R.id.retry_button).performClick();
        idle();
        assertEquals(View.GONE, home.findViewById(R.id.retry_layout).getVisibility());
        assertTrue(((BottomNavigationView) home.findViewById(R.id.bottom_nav)).getMenu().size() > 1);
    }

    @Test
    public void backGoesToTheFirstTabThenClosesTheDrawerThenLeaves() {
        logIn(server, "9800000001");
        HomeActivity home = tutorHome();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        BottomNavigationView tabs = home.findViewById(R.id.bottom_nav);
        // Remembers the tab shown on opening, which back must return to.
        int first = tabs.getSelectedItemId();

        // Moves to the second tab, so the bar must hold at least two items.
        tabs.setSelectedItemId(tabs.getMenu().getItem(1).getItemId());
        home.onBackPressed();
        idle();
        assertEquals(first, tabs.getSelectedItemId());

        // With the drawer open on the first tab, back closes the drawer and stays.
        drawer.openDrawer(GravityCompat.START, false);
        home.onBackPressed();
        assertFalse(home.isFinishing());

        // With the drawer closed on the first tab, back has nothing left to undo and finishes the
        // activity.
        drawer.closeDrawer(GravityCompat.START, false);
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheCallRetried() {
        ParentHomeActivity home = parentHome();
        // The expiry is set one second in the past, so the next presenter call meets an expired
        // token.
        JsonObject parent = user(server, 301);
        String old = parent.get("token").getAsString();
        parent.addProperty("tokenExpiryTime", System.currentTimeMillis() - 1000);

        // idle runs both the token refresh and the call that is retried afterwards.
        home.getPresenter().fetchOrgDetails();
        idle();

        String renewed = user(server, 301).get("token").getAsString();
        // The server issued a new token and the app stored that same token; the home stays open,
        // so the expired token did not end the session.
        assertNotEquals(old, renewed);
        assertEquals(renewed, dataManager().getAccessToken());
        assertFalse(home.isFinishing());
    }

    @Test
    public void thePushTokenIsRegisteredWithTheServer() {
        ParentHomeActivity home = parentHome();

        home.getPresenter().registerPushToken("valmera", "push-token-1");
        idle();

        // Looks for any entry that pairs the parent's id with this exact token text.
        boolean held = false;
        for (JsonElement element : server.data().getAsJsonArray("deviceTokens")) {
            JsonObject token = element.getAsJsonObject();
            held |= token.get("userId").getAsInt() == 301 && token.get("deviceToken").getAsString().equals("push-token-1");
        }
        assertTrue(held);
        // The app also records locally that the token reached the server.
        assertTrue(dataManager().isFcmTokenRegistered());
    }

    @Test
    public void logoutGoesBackToLoginWithTheSessionCleared() {
        ParentHomeActivity home = parentHome();

        // The checks below run without idle, so the login start and the finish both happen during
        // this call.
        home.getPresenter().logout2(false);

        Intent opened = shadowOf(home).getNextStartedActivity();
        while (opened != null && opened.getComponent() == null) {
            opened = shadowOf(home).getNextStartedActivity();
        }
        assertEquals(LoginLandingActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(home.isFinishing());
        // No valid token is left in the session store after logout.
        assertFalse(dataManager().hasValidToken());
    }
}
