/*
 * Exercises the settings screen and the screens it leads to: registered users, language, help,
 * privacy policy, store and the notification channel. setUp writes tokens, user type and login
 * mode into PreferenceHelper before any activity is built. Each screen therefore sees a signed-in
 * tutor, unless a test first calls signIn again with another token and type. open builds the
 * screen directly, while fromSidePanel enters it through a drawer option for a given mobile. Both,
 * like click, run the main looper to its end, so server replies and UI updates are in place before
 * assertions, which read back through settingsOf and server.data().
 */
package co.valmera.app.ui.common.settings;

import co.valmera.app.ui.common.aboutus.CommonRefreshWebViewActivity;
import co.valmera.app.ui.common.drawer.DrawerBaseActivityTest;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.prefs.PreferenceHelper;
import co.valmera.app.ui.common.settings.lanuage.ChangeLanguageActivity;
import co.valmera.app.ui.tutor.deleteuser.DeleteUserActivity;
import co.valmera.app.utils.AppConstants;
import core.app.shared.utils.LocalePrefs;
import co.valmera.stubs.server.StubServer;

import com.google.gson.JsonObject;

import org.junit.Before;
import co.valmera.app.tests.SignedInServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class SettingsActivityTest {
    /**
     * The rule starts signed out. setUp then signs in through preferences, which the screens read,
     * rather than through the login flow.
     */
    @Rule
    public final SignedInServer stub = SignedInServer.signedOut();
    private StubServer server;
    private PreferenceHelper prefs;

    @Before
    public void setUp() throws Exception {
        server = stub.server();
        // The preferences wrap the application context, so values written here are seen by
        // activities built afterwards.
        prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
        signIn("tutor-token", AppConstants.UserType.TUTOR);
    }

    private void signIn(String token, AppConstants.UserType type) {
        // The refresh token is the access token with -refresh appended, so each type gets its own
        // pair, e.g. tutor-token and tutor-token-refresh.
        prefs.saveTokens(token, token + "-refresh");
        prefs.setUserType(type.getValue());
        prefs.setLoginMode(AppConstants.LoginMode.MODE_LOGGED_IN);
    }

    private static void idle() {
        // Runs every task queued on the main looper, delayed ones included, advancing the clock as
        // needed.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    private SettingsActivity open() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * sidePanelOption returns the intent used to open settings for the account with this mobile.
     * Different mobiles show different contact-row behaviour.
     */
    private SettingsActivity fromSidePanel(String mobile, Class<? extends android.app.Activity> home) {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                DrawerBaseActivityTest.sidePanelOption(server, mobile, home, "Settings")).setup().get();
        idle();
        return activity;
    }

    private JsonObject settingsOf(String userId) {
        // userSettings is keyed by the user id as a string. The result is null when that id has no
        // entry.
        return server.data().getAsJsonObject("userSettings").getAsJsonObject(userId);
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    @Test
    public void showsTheSettingsTheServerHolds() {
        SettingsActivity activity = open();

        // These states come from the server's seed data for the signed-in tutor: SMS on, email
        // off, and the store switch shown but off.
        assertTrue(activity.sw_notification_sms.isChecked());
        assertFalse(activity.sw_notification_email.isChecked());
        assertEquals(View.VISIBLE, activity.sw_store.getVisibility());
        assertFalse(activity.sw_store.isChecked());
        assertEquals(View.VISIBLE, activity.tv_custom_grading.getVisibility());
        // For this account the contact row is labelled as the registered-users entry rather than
        // contact.
        assertEquals("Regd. Users", activity.tv_contact_us.getText().toString());
        assertEquals(View.VISIBLE, activity.tv_sign_out.getVisibility());
        // A signed-in user gets sign-out and no sign-up button; the guest test checks the reverse.
        assertEquals(View.GONE, activity.btSignUp.getVisibility());
        assertEquals("Version 1.4.63.5", activity.tv_app_version.getText().toString());
    }

    @Test
    public void regdUsersListsTheOrganisationsUsersAndRemovesOneOnceConfirmed() {
        // This mobile's account opens the users list from the contact row. The unregistered-tutor
        // test shows another account getting a help page from the same row instead.
        SettingsActivity settings = fromSidePanel("9800000001", HomeActivity.class);
        click(settings.ll_contact_us);
        DeleteUserActivity users = Robolectric.buildActivity(DeleteUserActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        idle();
        // The list is taken as the first child of the users screen's content view.
        ListView list = (ListView) ((ViewGroup) users.findViewById(android.R.id.content)).getChildAt(0);
        // The count before removal is kept, so the test can expect exactly one fewer row
        // afterwards.
        int count = list.getAdapter().getCount();
        assertEquals("Vikram Das", list.getAdapter().getItem(1).toString());

        // Clicking item 1 only asks for confirmation, naming that user. Nothing is removed until
        // the positive button is pressed.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("Remove Vikram Das from the organisation?", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        assertEquals(count - 1, list.getAdapter().getCount());
        // The removed name must appear nowhere in the server's users array, checked on its text
        // form.
        assertFalse(server.data().getAsJsonArray("users").toString().contains("Vikram Das"));
    }

    @Test
    public void changesSmsEmailAndStoreOnTheServer() {
        SettingsActivity activity = open();

        // Each click flips a switch and sends the change. SMS goes from on to 0, email from off to
        // 1, and the organisation's store switch from off to 1.
        click(activity.sw_notification_sms);
        click(activity.sw_notification_email);
        click(activity.sw_store);

        assertEquals(0, settingsOf("101").get("sms").getAsInt());
        assertEquals(1, settingsOf("101").get("emails").getAsInt());
        assertEquals(1, server.data().getAsJsonObject("orgSwitches").get("storeEnabled").getAsInt());
        // A freshly opened screen must show the stored store value, so the switch follows the
        // server rather than the earlier activity's state.
        assertTrue(open().sw_store.isChecked());
    }

    @Test
    public void aRefusedChangeSetsTheSwitchBack() {
        // Signing in again as a student before open hides the contact row. The group-study change
        // is refused, so the switch returns to off and the server value stays 0.
        signIn("student-token", AppConstants.UserType.STUDENT);
        SettingsActivity activity = open();
        assertEquals(View.GONE, activity.ll_contact_us.getVisibility());

        click(activity.sw_group_study);

        assertFalse(activity.sw_group_study.isChecked());
        assertEquals(0, server.data().getAsJsonObject("orgSwitches").get("groupStudyEnabled").getAsInt());
    }

    @Test
    public void signsOutAfterConfirming() {
        SettingsActivity activity = open();

        // Sign-out asks first. Only after the positive button is the user's token cleared on the
        // server, the preferences set to logged out with no access token, and a restart started
        // while this screen finishes.
        click(activity.tv_sign_out);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(server.data().getAsJsonArray("users").get(0).getAsJsonObject().has("token"));
        assertEquals(AppConstants.LoginMode.MODE_LOGGED_OUT.getType(), prefs.getLoginMode());
        assertEquals(null, prefs.getAccessToken());
        // The restart intent is started through the application, so it is read from the
        // application's shadow rather than the activity's.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(restart);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aGuestIsOfferedSignUpInsteadOfSignOut() {
        // With a guest token and type, sign-up replaces sign-out. Its intent opens the login sheet
        // with a deep link whose first parameter is level_0.
        signIn("guest-token", AppConstants.UserType.GUEST);
        SettingsActivity activity = open();

        assertEquals(View.VISIBLE, activity.btSignUp.getVisibility());
        assertEquals(View.GONE, activity.tv_sign_out.getVisibility());

        activity.btSignUp.performClick();
        Intent signUp = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginBottomSheetActivity.class.getName(), signUp.getComponent().getClassName());
        assertEquals("level_0", ((DeeplinkModel) signUp.getParcelableExtra("DEEPLINK_MODEL")).getParamOne());
    }

    @Test
    public void opensThePrivacyPolicyOfTheOrganisationOrTheDefaultOne() {
        SettingsActivity activity = open();
        // With no organisation policy URL in preferences, the default policy address is opened.
        click(activity.tv_privacy_policy);
        assertEquals("https://privacy-policy.example",
                shadowOf(activity).getNextStartedActivity().getData().toString());

        // Saving organisation details with a privacyPolicyUrl changes the next click's target
        // without reopening the screen, so the URL is read on each click.
        prefs.setOrgDetailsJson("{\"privacyPolicyUrl\": \"https://valmera.test/privacy\"}");
        click(activity.tv_privacy_policy);
        assertEquals("https://valmera.test/privacy", shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void theNotificationRowLeadsToTheSystemsChannelSettings() {
        SettingsActivity activity = open();
        assertEquals(View.VISIBLE, activity.rl_notification_settings.getVisibility());
        // The channel row is shown and the sound switch hidden. Clicking the row shows a dialog,
        // whose positive button starts the system's settings for the app's default channel.
        assertEquals(View.GONE, activity.sw_notification_sound.getVisibility());

        click(activity.rl_notification_settings);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.CHANNEL_NOTIFICATION_SETTINGS", intent.getAction());
        assertEquals("co.valmera.kconcept.notifications_default", intent.getStringExtra("android.provider.extra.CHANNEL_ID"));
    }

    @Test
    public void sharesTheAppAndOpensItsStorePage() {
        // The package manager is given a handler for both the view intent and the plain-text send
        // intent, so each resolves when the screen starts it.
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "store.app";
        handler.activityInfo.name = "StoreActivity";
        String storeLink = "https://play.google.com/store/apps/details?id=co.valmera.app";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, handler);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, handler);
        SettingsActivity activity = open();

        click(activity.ll_share);
        // The share text is a label, a colon, a space and the store link. Rate-us opens the store
        // link itself as the intent data.
        assertEquals("Valmera: " + storeLink, shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        click(activity.ll_rate_us);
        assertEquals(storeLink, shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void changesTheAppLanguage() {
        ChangeLanguageActivity activity = Robolectric.buildActivity(ChangeLanguageActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_langauge);
        // Measuring and laying out by hand gives the list a size, so
        // findViewHolderForAdapterPosition has bound rows to click.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);

        // Row 1 picks language hi with country IN. The choice is saved in LocalePrefs, becomes the
        // default Locale, and the screen finishes.
        click(list.findViewHolderForAdapterPosition(1).itemView);

        assertEquals("hi", new LocalePrefs(activity).getLanguage());
        assertEquals("IN", new LocalePrefs(activity).getCountry());
        assertEquals("hi", java.util.Locale.getDefault().getLanguage());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnregisteredTutorsHelpOpensTheOrganisationsHelpPage() {
        // This mobile's account gets help in place of the users list: the contact row opens a web
        // view on the organisation's help address, passed as PARAM_URL.
        SettingsActivity activity = fromSidePanel("9800000002", HomeActivity.class);
        assertTrue(activity.ll_contact_us.isShown());

        activity.ll_contact_us.performClick();

        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonRefreshWebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("https://help.valmera.test/", help.getStringExtra("PARAM_URL"));
    }
}
