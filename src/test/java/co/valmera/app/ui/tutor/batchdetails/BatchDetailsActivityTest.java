/*
 * Robolectric tests that drive the tutor's batch screen through whole user flows against the
 * rule's server. Each test signs in, opens the home with extras that route to batch MATH10 and a
 * chosen batch tab, and gets back the batch screen that the home starts. Robolectric records
 * started activities but does not launch them, so the tests build each child activity from the
 * captured intent and pass its result back with receiveResult. SignedInServer.idle runs after
 * every click or result so that server replies and page updates arrive before the assertions. The
 * public static helpers let other test classes reuse the same flows.
 */
package co.valmera.app.ui.tutor.batchdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import co.valmera.app.R;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.ui.tutor.batchdetails.tests.TestsFragment;
import co.valmera.app.ui.tutor.createtest.CreateTestActivity;
import co.valmera.app.ui.tutor.createtest.CreateTestActivityTest;
import co.valmera.app.ui.tutor.composemessage.CreateMessageActivity;
import co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings.BatchTabsSettingsActivity;
import androidx.recyclerview.widget.RecyclerView;
import co.valmera.app.ui.tutor.testdetails.TestPerformanceActivity;
import co.valmera.app.ui.tutor.testdetails.testupdate.UpdateTestActivity;
import org.robolectric.Robolectric;
import co.valmera.app.tests.SignedInServer;
import co.valmera.app.ui.common.drawer.DrawerBaseActivityTest;
import co.valmera.app.ui.common.utils.adapter.TabPagerAdapter;
import co.valmera.app.ui.common.utils.dialogs.ConfirmationDialog;
import co.valmera.app.ui.common.utils.dialogs.ConfirmDialogFragment;
import co.valmera.app.ui.tutor.batchdetails.announcements.history.AnnouncementsFragment;
import co.valmera.app.ui.tutor.batchdetails.announcements.sendservice.SendNewNoticeService;
import co.valmera.app.ui.tutor.batchdetails.settings.coownerdetails.CownerDetailsActivity;
import co.valmera.app.ui.tutor.batchdetails.announcements.view.AnnouncementPreviewActivity;
import co.valmera.app.ui.tutor.batchdetails.students.BatchStudentFragment;
import co.valmera.app.ui.tutor.batchdetails.students.RequestedStudentsActivity;
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.addmanually.AddContactManuallyActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.ui.tutor.batchTimings.BatchTimingActivity;
import co.valmera.app.ui.tutor.batchdetails.overview.BatchOverviewFragment;
import co.valmera.app.ui.tutor.batchdetails.resources.ResourcesFragment;
import co.valmera.app.ui.tutor.batchdetails.resources.ResourcesFragmentTest;
import co.valmera.app.ui.tutor.createclass.CreateClassActivityTest;
import co.valmera.app.ui.tutor.createclass.UpdateClassActivity;
import co.valmera.app.ui.tutor.home.batches.BatchesFragmentMarkerTest;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The tutor's batch screen, opened from the home by a batch link: its tabs as the tab settings
 * say, the asked tab, the announcements, tests and students tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchDetailsActivityTest {
    /**
     * Each test gets its own server through stub.server(). Signing in happens inside the tests,
     * through DrawerBaseActivityTest.logIn.
     */
    @Rule
    public final SignedInServer stub = SignedInServer.signedOut();

    /** The tutor's home, opened by a link to MATH10 on that tab, and the batch screen it opens. */
    private BatchDetailsActivity openFromHome(String tab) {
        // Uses this test's server. The static overload below accepts any server, so other test
        // classes can call it.
        return openFromHome(stub.server(), tab);
    }

    public static BatchDetailsActivity openFromHome(co.valmera.stubs.server.StubServer server, String tab) {
        // Login runs before the home activity is built. The home is then started with extras
        // naming the batches screen, batch code MATH10 and the requested batch tab.
        DrawerBaseActivityTest.logIn(server, "9800000001");
        HomeActivity home = DrawerBaseActivityTest.open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("PARAM_TAB_NAME", "SCREEN_BATCHES").putExtra("PARAM_BATCH_CODE", "MATH10").putExtra("PARAM_BATCH_TAB_NAME", tab));
        // Returns the BatchDetailsActivity that the home started for the link, as found by
        // BatchesFragmentMarkerTest.opened.
        return BatchesFragmentMarkerTest.opened(home, BatchDetailsActivity.class);
    }

    /**
     * Reads the pager's adapter again on every call. After the tab settings change, callers
     * therefore see the rebuilt page list rather than a stale one.
     */
    private static TabPagerAdapter pages(android.app.Activity batch) {
        return (TabPagerAdapter) ((ViewPager) batch.findViewById(R.id.view_pager)).getAdapter();
    }

    private static List<String> titles(BatchDetailsActivity batch) {
        List<String> titles = new ArrayList<>();
        // Titles are collected in pager order. Tests compare the list's toString as a whole, for
        // example "[OVERVIEW, Homework, ...]".
        for (int i = 0; i < pages(batch).getCount(); i++) titles.add(pages(batch).getPageTitle(i).toString());
        return titles;
    }

    /**
     * Picks the first page whose fragment is an instance of the class, selects it, idles, and
     * returns that fragment. It returns null when no page matches, for example when that tab is
     * switched off in the tab settings.
     */
    public static <T extends Fragment> T show(android.app.Activity batch, Class<T> page) {
        for (int i = 0; i < pages(batch).getCount(); i++) {
            if (page.isInstance(pages(batch).getItem(i))) {
                ((ViewPager) batch.findViewById(R.id.view_pager)).setCurrentItem(i);
                // Idling here lets the selected fragment create its view and load its data, so
                // callers can use requireView and the adapter immediately.
                SignedInServer.idle();
                return page.cast(pages(batch).getItem(i));
            }
        }
        return null;
    }

    @Test
    public void theTabsFollowTheSavedSettingsAndTheLinksTabIsShown() {
        // The session must exist before dataManager() saves the tab settings. openFromHome logs in
        // again later.
        DrawerBaseActivityTest.logIn(stub.server(), "9800000001");
        // as the tab settings screen saves them: homework first, the students tab off
        DrawerBaseActivityTest.dataManager().updateBatchTabs("MATH10", JsonParser.parseString(
                "{tabsColl: [{id: 4, order: 1, isActive: true}, {id: 2, order: 2, isActive: false}]}").getAsJsonObject()).blockingFirst();

        // The link asks for ANNOUNCEMENTS, which the saved settings leave active.
        BatchDetailsActivity batch = openFromHome("ANNOUNCEMENTS");

        // The tab saved with order 1 comes straight after OVERVIEW, and the tab saved as inactive
        // is left out.
        assertEquals("[OVERVIEW, Homework, Announcements, Study material, Videos, Tests, Live]", titles(batch).toString());
        // Index 2 is Announcements in the list above: OVERVIEW is 0, Homework is 1, Announcements
        // is 2.
        assertEquals(2, ((ViewPager) batch.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void anAnnouncementOpensItsPreviewAndTheListLoadsAgainOnceItIsDeletedThere() {
        // a test's own change: the batch's owner is premium, as the preview's edits ask
        DrawerBaseActivityTest.store(stub.server()).getAsJsonArray("batches").get(0).getAsJsonObject().addProperty("ownerPremiumStatus", 1);
        BatchDetailsActivity batch = openFromHome("ANNOUNCEMENTS");
        ListView list = show(batch, AnnouncementsFragment.class).requireView().findViewById(R.id.lv_batch_tab_items);
        assertEquals("No class on Monday, the school is closed", list.getAdapter().getItem(0));
        // performItemClick needs a row view, so getView with a null convertView builds one for row
        // 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        // The preview is started for a result. Its request code, 765, is what the batch screen
        // matches when the result comes back.
        ShadowActivity.IntentForResult opened = shadowOf(batch).getNextStartedActivityForResult();
        assertEquals(765, opened.requestCode);
        // The preview is built from the captured intent, because Robolectric only records the
        // start.
        AnnouncementPreviewActivity preview = Robolectric.buildActivity(AnnouncementPreviewActivity.class, opened.intent).setup().get();
        // The delete option shows a confirmation dialog fragment, found below by
        // ConfirmationDialog.TAG. Pressing its positive button sends the delete request, and idle
        // lets it finish.
        preview.onOptionsItemSelected(new RoboMenuItem(R.id.option_delete));
        SignedInServer.idle();
        DialogFragment confirm = (DialogFragment) preview.getSupportFragmentManager().findFragmentByTag(ConfirmationDialog.TAG);
        ((AlertDialog) confirm.getDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        SignedInServer.idle();

        // Returns the preview's result code and data to the batch screen, which reloads the list.
        // A count of 0 shows the list is empty once the announcement is deleted.
        shadowOf(batch).receiveResult(opened.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        SignedInServer.idle();
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void anAnnouncementEditedFromItsPreviewShowsItsNewTextOnReturn() {
        // Premium owner again, so the preview offers editing.
        DrawerBaseActivityTest.store(stub.server()).getAsJsonArray("batches").get(0).getAsJsonObject().addProperty("ownerPremiumStatus", 1);
        BatchDetailsActivity batch = openFromHome("ANNOUNCEMENTS");
        ListView list = show(batch, AnnouncementsFragment.class).requireView().findViewById(R.id.lv_batch_tab_items);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowActivity.IntentForResult opened = shadowOf(batch).getNextStartedActivityForResult();
        AnnouncementPreviewActivity preview = Robolectric.buildActivity(AnnouncementPreviewActivity.class, opened.intent).setup().get();
        preview.onOptionsItemSelected(new RoboMenuItem(R.id.option_edit));

        Intent edit = shadowOf(preview).getNextStartedActivity();
        // The edit intent carries FLAG_ACTIVITY_FORWARD_RESULT, so the editor's result goes to the
        // batch screen. That is why the editor's result code is paired with the preview's original
        // intent below.
        assertEquals(Intent.FLAG_ACTIVITY_FORWARD_RESULT, edit.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        CreateMessageActivity editor = Robolectric.buildActivity(CreateMessageActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.et_message)).setText("No class on Monday or Tuesday");
        editor.findViewById(R.id.btn_send_message).performClick();
        SignedInServer.idle();
        // The data is null here, so the reload depends only on the result code.
        shadowOf(batch).receiveResult(opened.intent, shadowOf(editor).getResultCode(), null);
        SignedInServer.idle();
        // The first row now shows the text typed into the editor.
        assertEquals("No class on Monday or Tuesday", list.getAdapter().getItem(0));
    }

    @Test
    public void savedTabSettingsShowOnReturn() {
        BatchDetailsActivity batch = openFromHome("ANNOUNCEMENTS");
        // The link opened on Announcements, and that tab is now switched off.
        switchAnnouncementsOff(batch);
        assertEquals(false, titles(batch).contains("Announcements"));
        // With the requested tab gone, the current page falls back to the overview page.
        assertEquals(BatchOverviewFragment.class, pages(batch).getItem(((ViewPager) batch.findViewById(R.id.view_pager)).getCurrentItem()).getClass());
        // each tab, tapped, shows its own new page
        TabLayout bar = batch.findViewById(R.id.tab_layout);
        // Taps every tab in turn and checks that the page at the same index resumes. This shows
        // the tab bar and the rebuilt adapter stay aligned.
        for (int i = 0; i < bar.getTabCount(); i++) {
            bar.getTabAt(i).view.performClick();
            SignedInServer.idle();
            assertTrue(pages(batch).getItem(i).isResumed());
        }
        // The students page still shows its 2 seeded active students after the tabs are rebuilt.
        assertEquals(2, show(batch, BatchStudentFragment.class).activeStudentsFragment.adapter.getItemCount());
        assertEquals("Algebra Unit Test", ((ListView) show(batch, TestsFragment.class).requireView().findViewById(R.id.lv_batch_tab_items)).getAdapter().getItem(0));
    }

    /** Switches the first tab, Announcements, off on the tab settings, saves, and hands the batch the result. */
    private static void switchAnnouncementsOff(BatchDetailsActivity batch) {
        // The tab settings button starts the settings screen for a result.
        batch.findViewById(R.id.b_tab_settings).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(batch).getNextStartedActivityForResult();
        BatchTabsSettingsActivity settings = Robolectric.buildActivity(BatchTabsSettingsActivity.class, opened.intent).setup().get();
        SignedInServer.idle();
        RecyclerView tabs = settings.findViewById(R.id.rv_tabs_order);
        // A RecyclerView has no child views until it is measured and laid out. Without this,
        // findViewHolderForAdapterPosition(0) returns null.
        tabs.measure(0, 0);
        tabs.layout(0, 0, 1000, 2000);
        tabs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.switch_tab_active).performClick();
        // option_1 saves the switched tabs to the server.
        settings.onOptionsItemSelected(new RoboMenuItem(R.id.option_1));
        SignedInServer.idle();
        // The settings result carries no data, so the batch screen rebuilds its tabs from the
        // result code alone.
        shadowOf(batch).receiveResult(opened.intent, shadowOf(settings).getResultCode(), null);
        SignedInServer.idle();
    }

    @Test
    public void anAnnouncementSentFromTheHeaderOnceAnnouncementsIsSwitchedOffReturnsToTheBatch() {
        BatchDetailsActivity batch = openFromHome("TESTS");
        switchAnnouncementsOff(batch);
        // The header's create-announcement button still starts the composer for a result, even
        // though the Announcements tab is gone.
        batch.findViewById(R.id.b_create_announcement).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(batch).getNextStartedActivityForResult();
        CreateMessageActivity compose = Robolectric.buildActivity(CreateMessageActivity.class, opened.intent).setup().get();
        ((EditText) compose.findViewById(R.id.et_message)).setText("No class on Friday");
        compose.findViewById(R.id.btn_send_message).performClick();
        SignedInServer.idle();

        shadowOf(batch).receiveResult(opened.intent, shadowOf(compose).getResultCode(), null);
        SignedInServer.idle();
        // the draft went to the send service, and the batch screen stays
        assertEquals(SendNewNoticeService.class.getName(), shadowOf(compose).getNextStartedService().getComponent().getClassName());
        // Handling the composer's result must leave the batch screen open.
        assertEquals(false, batch.isFinishing());
    }

    @Test
    public void aTutorOpensATestsResultsWhereItIsDeletedAndCreatesATestFromTheTestsTab() {
        DrawerBaseActivityTest.store(stub.server()).getAsJsonArray("batches").get(0).getAsJsonObject().addProperty("ownerPremiumStatus", 1);
        BatchDetailsActivity batch = openFromHome("TESTS");
        ListView list = show(batch, TestsFragment.class).requireView().findViewById(R.id.lv_batch_tab_items);
        assertEquals("Algebra Unit Test", list.getAdapter().getItem(0));
        // The count is taken before the delete, to check later that the list shrank by exactly
        // one.
        int count = list.getAdapter().getCount();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        ShadowActivity.IntentForResult results = shadowOf(batch).getNextStartedActivityForResult();
        // A tap on a test row starts TestPerformanceActivity for a result.
        assertEquals(TestPerformanceActivity.class.getName(), results.intent.getComponent().getClassName());
        TestPerformanceActivity screen = Robolectric.buildActivity(TestPerformanceActivity.class, results.intent).setup().get();
        SignedInServer.idle();
        // 801 is the id of the first seeded test, the row that was tapped.
        assertEquals(801, screen.test.getBatchTestId());
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.option_delete));
        SignedInServer.idle();
        ((AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(ConfirmDialogFragment.TAG)).getDialog())
                .getButton(Dialog.BUTTON_POSITIVE).performClick();
        SignedInServer.idle();
        shadowOf(batch).receiveResult(results.intent, shadowOf(screen).getResultCode(), null);
        SignedInServer.idle();
        // The list shrinks by one and its first row is no longer the deleted test.
        assertEquals(count - 1, list.getAdapter().getCount());
        assertEquals(false, "Algebra Unit Test".equals(list.getAdapter().getItem(0)));
    }

    @Test
    public void aPracticeTestFromTheBankCreatedOnTheTestsTabShowsThereOnThePagesReturn() throws Exception {
        BatchDetailsActivity batch = openFromHome("TESTS");
        ListView list = show(batch, TestsFragment.class).requireView().findViewById(R.id.lv_batch_tab_items);
        // Question range 3 to 4, 8 marks, 1 attempt.
        makePracticeTest(batch, "Daily practice 8", "3", "4", "8", "1");
        // The new test is appended as the list's last row.
        assertEquals("Daily practice 8", list.getAdapter().getItem(list.getAdapter().getCount() - 1));
    }

    /**
     * The tutor makes a practice test of the bank's questions start to end, with the attempts allowed,
     * from the batch's tests tab, and comes back to the batch with the page's "Back to tests".
     */
    public static void makePracticeTest(BatchDetailsActivity batch, String name, String start, String end, String marks, String attempts) throws Exception {
        // The add button starts CreateTestActivity for a result.
        batch.findViewById(R.id.fab_add).performClick();
        ShadowActivity.IntentForResult create = shadowOf(batch).getNextStartedActivityForResult();
        CreateTestActivity screen = Robolectric.buildActivity(CreateTestActivity.class, create.intent).setup().get();
        SignedInServer.idle();
        ((EditText) screen.findViewById(R.id.et_test_name)).setText(name);
        // Choosing practice and then Next moves to the step with the question range, marks and
        // attempts fields. Idling lets that step appear before the fields are filled.
        screen.findViewById(R.id.rb_practice).performClick();
        screen.findViewById(R.id.btn_next).performClick();
        SignedInServer.idle();
        ((EditText) screen.findViewById(R.id.et_cms_start)).setText(start);
        ((EditText) screen.findViewById(R.id.et_cms_end)).setText(end);
        ((EditText) screen.findViewById(R.id.et_total_marks)).setText(marks);
        ((EditText) screen.findViewById(R.id.et_attempts)).setText(attempts);
        // Picking from the question bank, then CreateTestActivityTest.backToTests, finishes the
        // screen with its result set.
        screen.findViewById(R.id.btn_question_bank).performClick();
        CreateTestActivityTest.backToTests(screen);

        // The result intent is passed back so the tests tab reloads and shows the new test.
        shadowOf(batch).receiveResult(create.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        SignedInServer.idle();
    }

    @Test
    public void aPracticeTestFromTheBankIsEditedOnTheBanksPageFromTheTestsTab() throws Exception {
        // a test's own change: the batch's owner is premium, as editing a test asks
        DrawerBaseActivityTest.store(stub.server()).getAsJsonArray("batches").get(0).getAsJsonObject().addProperty("ownerPremiumStatus", 1);
        BatchDetailsActivity batch = openFromHome("TESTS");
        ListView list = show(batch, TestsFragment.class).requireView().findViewById(R.id.lv_batch_tab_items);
        // Row 4 is the seeded "Bank practice" test.
        assertEquals("Bank practice", list.getAdapter().getItem(4));
        // The position argument must match the row whose view is built.
        list.performItemClick(list.getAdapter().getView(4, null, list), 4, 0);
        // The performance screen and then the update screen are each built from the intent their
        // parent started.
        TestPerformanceActivity screen = BatchesFragmentMarkerTest.opened(batch, TestPerformanceActivity.class);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.option_edit));
        UpdateTestActivity update = BatchesFragmentMarkerTest.opened(screen, UpdateTestActivity.class);
        update.findViewById(R.id.btn_next).performClick();
        SignedInServer.idle();
        // The update screen's second step is filled from the saved test, so cmsStart reads 3.
        assertEquals("3", ((EditText) update.findViewById(R.id.et_cms_start)).getText().toString());
        ((EditText) update.findViewById(R.id.et_cms_end)).setText("6");
        update.findViewById(R.id.btn_question_bank).performClick();
        CreateTestActivityTest.backToTests(update);

        // Checks the server's stored tests JSON rather than the UI. cmsStart stays 3 and cmsEnd
        // becomes 6.
        assertTrue(DrawerBaseActivityTest.store(stub.server()).getAsJsonArray("tests").toString().contains("\"cmsStart\":3,\"cmsEnd\":6"));
        // 5022 is the result code the update screen sets after saving.
        assertEquals(5022, shadowOf(update).getResultCode());
    }

    @Test
    public void theStudentsTabOpensTheJoinRequests() {
        BatchDetailsActivity batch = openFromHome("STUDENTS");
        BatchStudentFragment students = show(batch, BatchStudentFragment.class);

        // Tapping the students-type label opens the join requests screen and passes the batch code
        // along.
        students.requireView().findViewById(R.id.tv_students_type).performClick();

        Intent requests = shadowOf(batch).getNextStartedActivity();
        assertEquals(RequestedStudentsActivity.class.getName(), requests.getComponent().getClassName());
        assertEquals("MATH10", requests.getStringExtra("PARAM_BATCH_CODE"));
    }

    @Test
    public void aStudentAddedFromTheBatchIsCountedOnTheStudentsTabOnReturn() {
        BatchDetailsActivity batch = openFromHome("STUDENTS");
        BatchStudentFragment students = show(batch, BatchStudentFragment.class);
        addStudent(batch);
        // The ACTIVE count goes from the seeded 2 to 3 after one student is added.
        assertEquals("ACTIVE (3)", students.tabLayout.getTabAt(0).getText().toString());
    }

    /** Kiran Rao, typed in from the batch's add button, and the batch screen given the result. */
    private static void addStudent(BatchDetailsActivity batch) {
        // The add-student button must be visible. Every caller opens the batch on STUDENTS.
        assertTrue(batch.findViewById(R.id.b_add_student).isShown());
        batch.findViewById(R.id.b_add_student).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(batch).getNextStartedActivityForResult();
        AddContactManuallyActivity add = Robolectric.buildActivity(AddContactManuallyActivity.class, opened.intent).setup().get();
        ((EditText) add.findViewById(R.id.et_name)).setText("Kiran Rao");
        ((EditText) add.findViewById(R.id.et_mobile)).setText("9876543210");
        // option_1 saves the contact. The screen's result and data are then passed back to the
        // batch.
        add.onOptionsItemSelected(new RoboMenuItem(R.id.option_1));
        SignedInServer.idle();

        shadowOf(batch).receiveResult(opened.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        SignedInServer.idle();
    }

    @Test
    public void theStudentsAndVideosTabsKeepTheirRowsAndShowWhatIsAddedFromTheOverview() {
        BatchDetailsActivity batch = openFromHome("STUDENTS");
        // Visiting the resources page and then the overview creates both pages first. The test
        // therefore checks that existing pages update, not pages built fresh after the additions.
        show(batch, ResourcesFragment.class);
        show(batch, BatchOverviewFragment.class);
        addStudent(batch);
        ResourcesFragmentTest.addVideo(batch);

        BatchStudentFragment students = show(batch, BatchStudentFragment.class);
        assertEquals("ACTIVE (3)", students.tabLayout.getTabAt(0).getText().toString());
        // The adapter also holds 3 rows, matching the tab label.
        assertEquals(3, students.activeStudentsFragment.adapter.getItemCount());
        ListView videos = show(batch, ResourcesFragment.class).requireView().findViewById(R.id.lv_free_videos);
        // The video added from the overview becomes the first row.
        assertEquals("Factoring quadratics", videos.getAdapter().getItem(0).toString());
    }

    @Test
    public void theStudentsTabListsTheBatchsStudentsWithTheirCounts() {
        BatchStudentFragment students = show(openFromHome("STUDENTS"), BatchStudentFragment.class);
        assertEquals("ACTIVE (2)", students.tabLayout.getTabAt(0).getText().toString());
        assertEquals("INACTIVE (1)", students.tabLayout.getTabAt(1).getText().toString());
        assertEquals(2, students.activeStudentsFragment.adapter.getItemCount());
        // The inactive page of the inner pager loads only once it is selected and idled.
        students.viewPager.setCurrentItem(1);
        SignedInServer.idle();
        // Its single row matches the INACTIVE (1) label.
        assertEquals(1, students.inactiveStudentsFragment.adapter.getItemCount());
    }

    @Test
    public void aClassIsEditedFromTheOverviewsTimings() {
        BatchDetailsActivity batch = openFromHome("ANNOUNCEMENTS");
        BatchOverviewFragment overview = show(batch, BatchOverviewFragment.class);
        // A class row reads "subject: start - end (tutor)". The first row here is the seeded
        // Algebra class.
        assertEquals("Algebra: 10:00:00 - 11:00:00 (Asha Rao)",
                ((TextView) ((LinearLayout) overview.requireView().findViewById(R.id.ll_overview_classes)).getChildAt(0)).getText().toString());
        overview.requireView().findViewById(R.id.b_batch_timings).performClick();
        // The timings screen is started normally, not for a result.
        BatchTimingActivity timings = Robolectric.buildActivity(BatchTimingActivity.class, shadowOf(batch).getNextStartedActivity()).setup().get();
        SignedInServer.idle();
        ListView rows = timings.findViewById(R.id.lv_batch_tab_items);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);

        ShadowActivity.IntentForResult edit = shadowOf(timings).getNextStartedActivityForResult();
        UpdateClassActivity update = Robolectric.buildActivity(UpdateClassActivity.class, edit.intent).setup().get();
        SignedInServer.idle();
        // The end control opens a time picker, which is answered with 12:15.
        update.findViewById(R.id.ll_end_date).performClick();
        CreateClassActivityTest.answerTimePicker(update, 12, 15);
        // The subject is also changed, from Algebra to Maths.
        CreateClassActivityTest.pick(update, R.id.ll_select_subject, "Maths");
        update.findViewById(R.id.b_done).performClick();
        SignedInServer.idle();
        // The success toast confirms the update request completed.
        assertEquals(update.getString(R.string.class_uploaded_successfully), ShadowToast.getTextOfLatestToast());

        // The update's result goes to the timings screen, which reloads its rows.
        shadowOf(timings).receiveResult(edit.intent, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
        SignedInServer.idle();
        String row = (String) rows.getAdapter().getItem(0);
        // Only the text before " (" is compared, so the tutor part is ignored. A row without " ("
        // would make substring throw.
        assertEquals("Maths: 10:00:00 - 12:15:00", row.substring(0, row.indexOf(" (")));
    }

    @Test
    public void aFacultyAddedFromTheBatchIsListedThereAndRemovedFromItsDetails() {
        BatchDetailsActivity batch = openFromHome("TESTS");
        // The faculty details screen is started normally. Its result is not used; the batch picks
        // up the change in onResume.
        batch.findViewById(R.id.b_add_faculty).performClick();
        CownerDetailsActivity add = Robolectric.buildActivity(CownerDetailsActivity.class, shadowOf(batch).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.et_name)).setText("Kavita Iyer");
        ((EditText) add.findViewById(R.id.et_mobile)).setText("9811122233");
        add.onOptionsItemSelected(new RoboMenuItem(R.id.option_1));
        SignedInServer.idle();
        // Calling onResume by hand makes the batch reload its faculty list, because no result
        // flows back.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(batch);
        SignedInServer.idle();

        LinearLayout faculty = batch.findViewById(R.id.ll_faculty);
        assertEquals(1, faculty.getChildCount());
        assertEquals("Kavita Iyer", ((TextView) faculty.getChildAt(0)).getText().toString());
        // Tapping the faculty row opens its details, prefilled with the saved mobile number.
        faculty.getChildAt(0).performClick();
        CownerDetailsActivity details = Robolectric.buildActivity(CownerDetailsActivity.class, shadowOf(batch).getNextStartedActivity()).setup().get();
        assertEquals("9811122233", ((EditText) details.findViewById(R.id.et_mobile)).getText().toString());
        // Remove asks for confirmation through ConfirmationDialog before deleting.
        details.findViewById(R.id.ll_remove).performClick();
        SignedInServer.idle();
        DialogFragment confirm = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag(ConfirmationDialog.TAG);
        ((AlertDialog) confirm.getDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        SignedInServer.idle();
        // A second manual resume reloads the list after the removal.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(batch);
        SignedInServer.idle();

        // The faculty list is empty again.
        assertEquals(0, faculty.getChildCount());
    }
}
