/*
 * Signs a parent in against the stub server, opens the parent's home and follows its bottom tabs,
 * its home rows and the side panel's child picker. Two fields are set before each test: server,
 * the rule's stub, and dm, the application's DataManager, which tests use to link a child on the
 * server and to read which student is selected. A home is built only after logIn(). Tests that
 * need a second child link it first and only then open the home, so the home loads with both
 * children. pick() and homeRow() return what they opened so a test can keep acting on it, and
 * pick() is public and static, so other test classes can call it too.
 */
package co.valmera.app.ui.parent.home;

import co.valmera.app.ui.common.drawer.DrawerBaseActivityTest;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import co.valmera.app.R;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.DataManager;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.common.profile.ProfileFragment;
import co.valmera.app.ui.common.userprofile.editparent.AddEditParentActivity;
import co.valmera.app.ui.tutor.studentDetails.addparent.AddParentFromContactsActivity;
import co.valmera.app.ui.common.sidepanel.ChildPickerDialog;
import co.valmera.app.ui.parent.linkstudent.SearchStudentActivity;
import co.valmera.app.ui.student.dashboard.StudentDashboardFragment;
import co.valmera.stubs.server.StubServer;
import co.valmera.app.ui.common.dynamicscreen.DynamicScreenActivity;
import co.valmera.app.ui.tutor.home.timetable.list.TimeTableFragmentTest;

import java.util.ArrayList;
import java.util.List;


import org.junit.Before;
import co.valmera.app.tests.SignedInServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * The parent's home, signed in through the OTP login: the server's tabs for a parent, and the
 * side panel's child picker (another child restarts the app for that child; "add child" opens the
 * student search).
 */
@RunWith(RobolectricTestRunner.class)
public class ParentHomeActivityTest {
    @Rule
    public final SignedInServer stub = SignedInServer.signedOut();
    private StubServer server;
    private DataManager dm;

    @Before
    public void startServer() throws Exception {
        server = stub.server();
        dm = ((ValmeraApplication) RuntimeEnvironment.getApplication()).getApplicationComponent().getDataManager();
    }

    private void logIn() {
        DrawerBaseActivityTest.logIn(server, "9800000021");
    }

    private ParentHomeActivity logInAndOpenHome() {
        logIn();
        ParentHomeActivity activity = Robolectric.buildActivity(ParentHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ParentHomeActivity.class)).setup().get();
        // Runs the work the home posted while starting, so its tabs and rows are in place when the
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void theHomeShowsTheParentsTabsAndReportsShowsTheChildsTests() {
        ParentHomeActivity activity = logInAndOpenHome();

        Menu menu = activity.getViewBinding().bottomView.getMenu();
        assertEquals(5, menu.size());
        assertEquals("Home", menu.getItem(0).getTitle().toString());
        assertEquals("Chats", menu.getItem(3).getTitle().toString());

        // Selecting item index 2 is expected to attach the dashboard fragment. The loop keeps the
        // last attached StudentDashboardFragment, and if there is none, dashboard stays null and
        // the check below throws a NullPointerException instead of an assertion message.
        activity.getViewBinding().bottomView.setSelectedItemId(menu.getItem(2).getItemId());
        shadowOf(Looper.getMainLooper()).idle();
        StudentDashboardFragment dashboard = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StudentDashboardFragment) {
                dashboard = (StudentDashboardFragment) fragment;
            }
        }
        assertEquals("4", dashboard.tv_num_tests.getText().toString());
    }

    /** The side panel's child picker, on which the child of that name is tapped. */
    public static DialogFragment pick(ParentHomeActivity activity, String name) {
        activity.findViewById(R.id.ll_switch_child).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is found by the tag that ChildPickerDialog gives it, and its rows are looked
        // up in the dialog's own view, not the activity's.
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ChildPickerDialog.tag());
        LinearLayout children = picker.getDialog().findViewById(R.id.ll_children);
        // The picker must list exactly two children, so callers first link a second child with
        // dm.linkChild.
        assertEquals(2, children.getChildCount());
        // Every row whose name matches is clicked, and the loop does not stop at the first match;
        // if nothing matches, no row is clicked and the caller's later checks fail.
        for (int i = 0; i < children.getChildCount(); i++) {
            if (((TextView) children.getChildAt(i).findViewById(R.id.tv_option_name)).getText().toString().equals(name)) {
                children.getChildAt(i).performClick();
            }
        }
        // The picker is returned so that a caller can still press its add-child button.
        return picker;
    }

    @Test
    public void pickingAnotherChildRestartsForThatChildAndAddChildOpensTheSearch() {
        // The parent has a second child linked on the server before this session.
        logIn();
        // blockingFirst waits for the link's first emission, so the server holds both children
        // before the home is opened and the parent signs in again.
        dm.linkChild(22).blockingFirst();
        ParentHomeActivity activity = logInAndOpenHome();

        DialogFragment picker = pick(activity, "Priya Sharma");
        assertEquals(22, dm.getSelectedStudent());
        // Picking a child is expected to select it and start LoginLandingActivity straight away,
        // with no idle in between.
        assertEquals(LoginLandingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // getNextStartedActivity removes the intent it returns, so this call sees only what the
        // add-child button started.
        picker.getDialog().findViewById(R.id.btn_add_child).performClick();
        assertEquals(SearchStudentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The home's row of that title, and the screen it opens. */
    private static Activity homeRow(ParentHomeActivity home, String title) {
        // Rows are matched on their exact text. Each home row is expected to open
        // DynamicScreenActivity, which is built here from the intent the click started; if no row
        // matched, getNextStartedActivity returns null.
        LinearLayout rows = home.findViewById(R.id.ll_home_page_items);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i)).getText().toString().equals(title)) {
                rows.getChildAt(i).performClick();
            }
        }
        Activity screen = Robolectric.buildActivity(DynamicScreenActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static List<String> batches(Activity screen) {
        // Names are read in child order, so the expected lists below must follow the screen's
        // order.
        LinearLayout batches = screen.findViewById(R.id.ll_batches);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < batches.getChildCount(); i++) {
            names.add(((TextView) batches.getChildAt(i)).getText().toString());
        }
        return names;
    }

    @Test
    public void theBatchesAndTimetableFollowTheChildPicked() {
        logIn();
        dm.linkChild(22).blockingFirst();
        ParentHomeActivity ravi = logInAndOpenHome();
        assertEquals(List.of("Maths Class 10 (MATH10)"), batches(homeRow(ravi, "Your batches")));
        assertEquals(List.of("Algebra"), TimeTableFragmentTest.rows(homeRow(ravi, "Timetable")));

        // Picking the other child only changes the selection. A fresh home is then built after
        // signing in again, and its rows show that child's two batches and two timetable rows.
        pick(ravi, "Priya Sharma");
        ParentHomeActivity priya = logInAndOpenHome();
        assertEquals(List.of("Maths Class 10 (MATH10)", "Science Class 9 (SCI9)"), batches(homeRow(priya, "Your batches")));
        assertEquals(List.of("Algebra", "Optics"), TimeTableFragmentTest.rows(homeRow(priya, "Timetable")));
    }

    @Test
    public void theProfileTabsOptionAddsAParentOfTheChild() {
        ParentHomeActivity activity = logInAndOpenHome();
        // Index 4 is the profile tab; its ProfileFragment has its own ll_home_page_items rows, so
        // they are looked up through the fragment's view.
        activity.getViewBinding().bottomView.setSelectedItemId(activity.getViewBinding().bottomView.getMenu().getItem(4).getItemId());
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout rows = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProfileFragment) {
                rows = fragment.requireView().findViewById(R.id.ll_home_page_items);
            }
        }
        assertEquals("Add a parent", ((TextView) rows.getChildAt(2)).getText().toString());

        rows.getChildAt(2).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddEditParentActivity.class.getName(), add.getComponent().getClassName());
        // The -1 default makes a missing EXTRA_STUDENT_ID fail the check instead of matching 21.
        assertEquals(21, add.getIntExtra("EXTRA_STUDENT_ID", -1));
        AddEditParentActivity form = Robolectric.buildActivity(AddEditParentActivity.class, add).setup().get();
        form.findViewById(R.id.llAddFromContacts).performClick();
        // Adding from contacts is started for a result, so it is read with
        // getNextStartedActivityForResult, not getNextStartedActivity.
        assertEquals(AddParentFromContactsActivity.class.getName(),
                shadowOf(form).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
