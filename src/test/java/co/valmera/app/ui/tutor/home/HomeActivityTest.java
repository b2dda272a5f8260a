/*
 * Checks the tutor's home screen under the TutorLoggedIn rule, which starts its server and logs
 * the tutor in before each test. open() builds the home from an intent and drains the main looper.
 * currentPage() asks the pager adapter for the item at the pager's current index, so tests can
 * match the page shown against the selected bottom tab. Tabs are switched by setting the bottom
 * view's selected item id to a TabScreen value and idling before checking the page, the round
 * button or a badge.
 */
package co.valmera.app.ui.tutor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;

import co.valmera.app.ui.common.dynamic.DynamicFragmentFactory;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.tutor.home.chatslist.ChatsListFragment;
import co.valmera.app.ui.tutor.home.timetable.list.TimeTableFragment;
import co.valmera.app.utils.AppConstants;
import main.app.core.ui.tutor.home.batches.BatchesTutorFragmentMarker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tutor's home: the tabs the server gives, each with its page; the tab a link asks for; the
 * badge of a highlighted tab.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Rule
    public final TutorLoggedIn tutor = new TutorLoggedIn();

    private static HomeActivity open(Intent intent) {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        TutorLoggedIn.idle();
        return activity;
    }

    private static Object currentPage(HomeActivity activity) {
        // The adapter is asked for the item at the current index rather than a view being read, so
        // the check is of which page class the pager holds there.
        return activity.getPagerAdapter().getItem(activity.binding.viewPagerHome.getCurrentItem());
    }

    @Test
    public void theTabsTheServerGivesEachOpenTheirPage() {
        HomeActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));

        Menu menu = activity.binding.bottomView.getMenu();
        // Five tabs are expected from the server's tab list, the first titled Home, and the home
        // opens on that first tab.
        assertEquals(5, menu.size());
        assertEquals("Home", menu.getItem(0).getTitle().toString());
        assertTrue(currentPage(activity) instanceof DynamicFragmentFactory);

        // Each TabScreen value serves as a menu item id, which is why it can be passed straight to
        // setSelectedItemId.
        activity.binding.bottomView.setSelectedItemId(AppConstants.TabScreen.BATCHES.getValue());
        TutorLoggedIn.idle();
        assertTrue(currentPage(activity) instanceof BatchesTutorFragmentMarker);

        activity.binding.bottomView.setSelectedItemId(AppConstants.TabScreen.TIMETABLE.getValue());
        TutorLoggedIn.idle();
        assertTrue(currentPage(activity) instanceof TimeTableFragment);
        // The round button follows the page: it is shown on the timetable tab and hidden again on
        // chats.
        assertTrue(activity.binding.fab.isShown());

        activity.binding.bottomView.setSelectedItemId(AppConstants.TabScreen.CHATS.getValue());
        TutorLoggedIn.idle();
        assertTrue(currentPage(activity) instanceof ChatsListFragment);
        assertFalse(activity.binding.fab.isShown());
    }

    @Test
    public void theHomePageTheHomeOpensOnHidesTheRoundButtonOfANonPremiumTutor() {
        HomeActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));

        assertTrue(currentPage(activity) instanceof DynamicFragmentFactory);
        assertFalse(activity.binding.fab.isShown());
    }

    @Test
    public void anAppLinkToTheChatsOpensTheChatsTab() {
        // The link goes through the login landing screen, built from a VIEW intent with the link
        // as data.
        LoginLandingActivity landing = Robolectric.buildActivity(LoginLandingActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://valmera.test/app/chats"))).setup().get();
        TutorLoggedIn.idle();
        Intent home = shadowOf(landing).getNextStartedActivity();
        // Started intents without a component are skipped until the explicit intent for the home
        // turns up.
        while (home.getComponent() == null) {
            home = shadowOf(landing).getNextStartedActivity();
        }

        HomeActivity activity = open(home);

        assertTrue(currentPage(activity) instanceof ChatsListFragment);
        assertEquals(AppConstants.TabScreen.CHATS.getValue(), activity.binding.bottomView.getSelectedItemId());
    }

    @Test
    public void aHighlightedTabCarriesABadgeUntilItIsOpened() {
        HomeActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        int chats = AppConstants.TabScreen.CHATS.getValue();
        assertTrue(activity.binding.bottomView.getBadge(chats).isVisible());

        // The chats tab starts with a visible badge, and selecting the tab followed by an idle is
        // what clears it before the second check.
        activity.binding.bottomView.setSelectedItemId(chats);
        TutorLoggedIn.idle();

        assertFalse(activity.binding.bottomView.getBadge(chats).isVisible());
    }
}
