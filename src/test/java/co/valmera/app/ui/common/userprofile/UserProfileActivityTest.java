/*
 * Robolectric tests of the user profile screen against a stub server. Each test signs a user in
 * through PreferenceHelper, then opens UserProfileActivity for a given user id and an optional
 * starting tab. The tests cover the shown tab and its rows, refusal and signed-out cases, changing
 * and removing the picture, full-screen viewing, call, SMS and chat actions, adding to a batch,
 * and opening fee instalments. Server-side effects are checked by reading the stub's JSON data,
 * which the app's requests change. Assertions that follow a request must therefore drain the
 * looper or poll through waitFor.
 */
package co.valmera.app.ui.common.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.valmera.app.R;
import co.valmera.app.data.model.chat.DbParticipant;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.data.prefs.PreferenceHelper;
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity;
import co.valmera.app.ui.common.userprofile.paymentsfragment.paymentslisting.PaymentsListingActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.stubs.server.StubServer;

import com.google.gson.JsonElement;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import droidninja.filepicker.FilePickerActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h800dp-xxhdpi")
public class UserProfileActivityTest {
    /**
     * The stub starts signed out; tests that need a user call signIn, and goesBackWhenNotSignedIn
     * depends on it staying signed out.
     */
    @Rule
    public final SignedInServer stub = SignedInServer.signedOut();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = stub.server();
    }

    /**
     * Stores the access token, a refresh token made by appending -refresh, the stored value of the
     * user type, the user id and the logged-in mode; it must run before open, because the activity
     * checks them when it starts.
     */
    private static void signIn(String token, AppConstants.UserType type, int userId) {
        PreferenceHelper prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
        prefs.saveTokens(token, token + "-refresh");
        prefs.setUserType(type.getValue());
        prefs.setUserId(userId);
        prefs.setLoginMode(AppConstants.LoginMode.MODE_LOGGED_IN);
    }

    private static void idle() {
        // runToEndOfTasks runs every queued main-looper task and advances the clock up to the last
        // scheduled one, so delayed posts run too.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    /**
     * Polls up to 250 times, idling and then sleeping 20 ms between checks, which gives
     * asynchronous work about 5 seconds; it returns silently if the condition never holds, so the
     * asserts after it report the failure.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
    }

    private UserProfileActivity open(String userId, String tab) {
        Intent intent = UserProfileActivity.IntentBuilder.createIntent(RuntimeEnvironment.getApplication(), userId);
        if (tab != null) {
            intent.putExtra("EXTRA_TAB_NAME", tab);
        }
        // The tab extra is set only when tab is non-null.
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        idle();
        // idle() is called twice so that tasks posted while the first batch ran are also drained
        // before views are read.
        idle();
        return activity;
    }

    /** The rows the shown tab lists. */
    private static ArrayList<String> shownRows(UserProfileActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewPagerProfileTabs);
        // Asks the pager adapter for the fragment at the current index; only rows already laid out
        // as RecyclerView children are read, each by its title text.
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        RecyclerView list = page.getView().findViewById(R.id.rv_profile_tab);
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_profile_tab_title)).getText().toString());
        }
        return rows;
    }

    private JsonObject user(int id) {
        // Scans the stub's users array for the id and returns that object, or null if no user has
        // it; it reads live data, so later calls see changes made by the app's requests.
        for (JsonElement user : server.data().getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("id").getAsInt() == id) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /** Taps a row of the options sheet shown under tag. */
    private static void pickOption(UserProfileActivity activity, String tag, int row) {
        // Idling first lets the sheet fragment be added before it is looked up by tag; row indexes
        // the direct children of the sheet's root view, so 0 is the first option.
        idle();
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((ViewGroup) sheet.getView()).getChildAt(row).performClick();
        idle();
    }

    @Test
    public void showsAStudentsProfileOnTheAskedTab() {
        signIn("tutor-token", AppConstants.UserType.TUTOR, 101);
        // A tutor viewing student 201 with the tab extra assignment gets six pages, opened on the
        // page titled assignments.
        UserProfileActivity activity = open("201", "assignment");

        assertEquals("Ravi Kumar", ((TextView) activity.findViewById(R.id.userName)).getText().toString());
        ViewPager pager = activity.findViewById(R.id.viewPagerProfileTabs);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals("assignments", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        assertTrue(shownRows(activity).contains("Quadratic equations worksheet"));

        // Switching to page 0 and draining twice shows a tab whose rows include the student's
        // mobile, 919800000011.
        pager.setCurrentItem(0);
        idle();
        idle();
        assertTrue(shownRows(activity).contains("919800000011"));
    }

    @Test
    public void refusesAProfileTheUserMayNotSee() {
        signIn("student-token", AppConstants.UserType.STUDENT, 201);
        // Student 201 asking for tutor 101's profile gets a toast, and the pager is left with no
        // adapter, so no tabs are built.
        UserProfileActivity activity = open("101", null);

        assertEquals("You can't see this profile", ShadowToast.getTextOfLatestToast());
        assertNull(((ViewPager) activity.findViewById(R.id.viewPagerProfileTabs)).getAdapter());
    }

    @Test
    public void goesBackWhenNotSignedIn() {
        // Without signIn the preferences hold no token, and the activity finishes itself.
        UserProfileActivity activity = open("201", null);

        assertTrue(activity.isFinishing());
    }

    @Test
    public void changesAndRemovesThePicture() throws Exception {
        signIn("tutor-token", AppConstants.UserType.TUTOR, 101);
        // Both permissions are granted first so that the change-photo flow is not stopped at a
        // permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        // A 2048-byte file of zeros, which is inside the 1 KB to 10 MB range the app accepts; the
        // 10-byte file in refusesAPictureOfTheWrongSize falls below it.
        Files.write(picture.toPath(), new byte[2048]);
        UserProfileActivity activity = open("201", null);

        activity.findViewById(R.id.ediProfilePicture).performClick();
        // Option 0 of the change-photo sheet opens the file picker; the picker's result is fed
        // back as a list of URIs under SELECTED_PHOTOS.
        pickOption(activity, "CHANGE_PHOTO_TAG", 0);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilePickerActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<Uri> photos = new ArrayList<>();
        photos.add(Uri.fromFile(picture));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_PHOTOS", photos));
        // The upload finishes asynchronously, so the test polls until the stub user has an
        // imageUrl.
        waitFor(() -> user(201).has("imageUrl"));

        assertTrue(user(201).get("imageUrl").getAsString().endsWith("/face.png"));
        assertEquals("Profile picture updated", ShadowToast.getTextOfLatestToast());
        // Opening the stored URL confirms that the server holds all 2048 bytes, not just the file
        // name.
        assertEquals(2048, new java.net.URL(user(201).get("imageUrl").getAsString()).openConnection().getContentLength());

        activity.findViewById(R.id.ediProfilePicture).performClick();
        // Option 1 removes the picture; the stub's imageUrl becomes an empty string and is not
        // dropped.
        pickOption(activity, "CHANGE_PHOTO_TAG", 1);
        assertEquals("", user(201).get("imageUrl").getAsString());
        assertEquals("Profile picture removed", ShadowToast.getTextOfLatestToast());

        // Leaving the screen returns RESULT_OK with the current picture URL under img_url, which
        // is empty after removal.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("", shadowOf(activity).getResultIntent().getStringExtra("img_url"));
    }

    @Test
    public void refusesAPictureOfTheWrongSize() throws Exception {
        signIn("tutor-token", AppConstants.UserType.TUTOR, 101);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tiny.png");
        Files.write(picture.toPath(), new byte[10]);
        UserProfileActivity activity = open("201", null);

        ArrayList<Uri> photos = new ArrayList<>();
        photos.add(Uri.fromFile(picture));
        // Calls onActivityResult directly with request code 233 and skips the sheet and the
        // picker.
        activity.onActivityResult(233, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_PHOTOS", photos));
        idle();

        assertEquals("The profile picture should be between 1 KB and 10 MB", ShadowToast.getTextOfLatestToast());
        // The toast states the allowed range, and no imageUrl is written to the stub user.
        assertFalse(user(201).has("imageUrl"));
    }

    @Test
    public void opensThePictureFullScreen() throws Exception {
        signIn("tutor-token", AppConstants.UserType.TUTOR, 101);
        // Sets the stub user's picture over plain HTTP before the activity opens, so the profile
        // loads with an image URL; the Authorization header carries the bare token.
        java.net.HttpURLConnection put = (java.net.HttpURLConnection) new java.net.URL(server.url() + "api/profile/201/picture").openConnection();
        put.setRequestMethod("PUT");
        put.setRequestProperty("Authorization", "tutor-token");
        put.setDoOutput(true);
        put.getOutputStream().write("{\"imageUrl\": \"http://localhost/face.png\"}".getBytes());
        assertEquals(200, put.getResponseCode());
        UserProfileActivity activity = open("201", null);

        // Tapping the picture starts ProfilePictureViewingActivity with the image URL and the user
        // name as extras.
        activity.findViewById(R.id.profilePicture).performClick();

        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfilePictureViewingActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("http://localhost/face.png", viewer.getStringExtra("USER_PROFILE_IMAGE"));
        assertEquals("Ravi Kumar", viewer.getStringExtra("USER_NAME"));
        // Building the viewer from that same intent checks that it loads a drawable into
        // civUserImage.
        ProfilePictureViewingActivity shown = Robolectric.buildActivity(ProfilePictureViewingActivity.class, viewer).setup().get();
        assertNotNull(((android.widget.ImageView) shown.findViewById(R.id.civUserImage)).getDrawable());
    }

    @Test
    public void callsTextsAndChatsWithTheUser() {
        signIn("tutor-token", AppConstants.UserType.TUTOR, 101);
        UserProfileActivity activity = open("201", null);

        // The call item starts ACTION_DIAL with a tel: URI built from the stored mobile, which
        // opens the dialer without placing the call.
        shadowOf(activity).clickMenuItem(R.id.item_call);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:919800000011", call.getData().toString());

        // The SMS action is row 0 of the more-options sheet and sends ACTION_SENDTO with an smsto:
        // URI to the same number.
        shadowOf(activity).clickMenuItem(R.id.item_more);
        pickOption(activity, "PROFILE_MORE_OPTIONS", 0);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:919800000011", sms.getData().toString());

        // Chat passes the user as a parcelable participant whose user id is 201.
        activity.findViewById(R.id.iv_chat).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatWindowActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(201, ((DbParticipant) chat.getParcelableExtra("Participant_Parcel")).getUserId());
    }

    @Test
    public void addsTheStudentToABatchFromTheBatchesTab() {
        signIn("tutor-token", AppConstants.UserType.TUTOR, 101);
        UserProfileActivity activity = open("201", "batch");
        View fab = activity.findViewById(R.id.fabUserProfile);
        // On the batches tab the floating button is visible; tapping it opens a list dialog of
        // batches.
        assertEquals(View.VISIBLE, fab.getVisibility());

        fab.performClick();
        ListView batches = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick needs a row view, so adapter.getView builds one for position 0.
        batches.performItemClick(batches.getAdapter().getView(0, null, batches), 0, 0);
        idle();
        idle();

        // Picking the first listed batch is expected to add id 21 to the students of the stub's
        // second batches entry, at index 1.
        JsonObject science = server.data().getAsJsonArray("batches").get(1).getAsJsonObject();
        assertTrue(science.getAsJsonArray("students").contains(new com.google.gson.JsonPrimitive(21)));
        // After the two drains, the batches tab lists the batch just joined.
        assertTrue(shownRows(activity).contains("Science Class 9"));
    }

    @Test
    public void opensAFeesInstalmentsFromThePaymentsTab() {
        signIn("tutor-token", AppConstants.UserType.TUTOR, 101);
        UserProfileActivity activity = open("201", "payment");
        ViewPager pager = activity.findViewById(R.id.viewPagerProfileTabs);
        RecyclerView fees = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView().findViewById(R.id.rv_profile_tab);
        // The first row of the payments tab sums up one paid instalment out of three.
        assertEquals("1 of 3 instalments paid", ((TextView) fees.getChildAt(0).findViewById(R.id.tv_profile_tab_subtitle)).getText().toString());

        fees.getChildAt(0).performClick();
        idle();

        // Tapping the row opens PaymentsListingActivity with the fee title and all three
        // instalments as parcelables; the third has user fee id 71.
        Intent listing = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentsListingActivity.class.getName(), listing.getComponent().getClassName());
        assertEquals("Maths Class 10 fees", listing.getStringExtra("EXTRA_TITLE"));
        ArrayList<FeeTransaction> instalments = listing.getParcelableArrayListExtra("EXTRA_INSTALMENTS");
        assertEquals(3, instalments.size());
        assertEquals(71, instalments.get(2).getUserFeeId());
    }
}
