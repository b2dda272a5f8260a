package co.valmera.app.ui.parent.home;

import co.valmera.app.ui.common.drawer.DrawerBaseActivityTest;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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

        activity.getViewBinding().bottomView.setSelectedItemId(menu.getItem(2).getItemId());
        shadowOf(Looper.getMainLooper()).idle();
        StudentDashboardFragment dashboard = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StudentDashboardFragment) {
                dashboard = (StudentDashboardFragment) fragment;
            }
        }
        assertEquals("3", dashboard.tv_num_tests.getText().toString());
    }

    @Test
    public void pickingAnotherChildRestartsForThatChildAndAddChildOpensTheSearch() {
        // The parent has a second child linked on the server before this session.
        logIn();
        dm.linkChild(22).blockingFirst();
        ParentHomeActivity activity = logInAndOpenHome();

        activity.findViewById(R.id.ll_switch_child).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ChildPickerDialog.tag());
        LinearLayout children = picker.getDialog().findViewById(R.id.ll_children);
        assertEquals(2, children.getChildCount());
        for (int i = 0; i < children.getChildCount(); i++) {
            if (((TextView) children.getChildAt(i).findViewById(R.id.tv_option_name)).getText().toString().equals("Priya Sharma")) {
                children.getChildAt(i).performClick();
            }
        }
        assertEquals(22, dm.getSelectedStudent());
        assertEquals(LoginLandingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        picker.getDialog().findViewById(R.id.btn_add_child).performClick();
        assertEquals(SearchStudentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theProfileTabsOptionAddsAParentOfTheChild() {
        ParentHomeActivity activity = logInAndOpenHome();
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
        assertEquals(21, add.getIntExtra("EXTRA_STUDENT_ID", -1));
        AddEditParentActivity form = Robolectric.buildActivity(AddEditParentActivity.class, add).setup().get();
        form.findViewById(R.id.llAddFromContacts).performClick();
        assertEquals(AddParentFromContactsActivity.class.getName(),
                shadowOf(form).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
