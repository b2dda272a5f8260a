/*
 * Shows a tutor's batch, fetched by its code, with a tab pager and buttons to the batch's other
 * screens. onCreate wires the buttons and calls load. load converts the response into a BatchList
 * kept in batch, then calls loadTabs and loadFaculty, which both need it, so the tutor actions
 * stay hidden until then. setupTabs builds the pager from the tab settings with the overview
 * first, and pageFor keeps references to some pages so onActivityResult can refresh the right one
 * after a child screen returns. The fragments' listener methods let the pages call back here to
 * open previews, timings, attendance and the add-student sheet.
 */
package co.valmera.app.ui.tutor.batchdetails;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import co.valmera.app.R;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.batch.overview.Timing;
import co.valmera.app.data.model.batch.settings.BatchOwner;
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings;
import co.valmera.app.data.model.notices.history.NoticeHistoryItem;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.base.ActivityView;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.common.utils.adapter.TabPagerAdapter;
import co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialFragment;
import co.valmera.app.ui.common.liveclasses.LiveClassFragment;
import co.valmera.app.ui.tutor.batchdetails.announcements.history.AnnouncementsFragment;
import co.valmera.app.ui.tutor.batchdetails.announcements.view.AnnouncementPreviewActivity;
import co.valmera.app.ui.tutor.batchdetails.students.BatchStudentFragment;
import co.valmera.app.ui.tutor.batchdetails.students.StudentsFragment;
import co.valmera.app.ui.tutor.batchdetails.homework.HomeworkFragment;
import co.valmera.app.ui.tutor.batchdetails.overview.BatchOverviewFragment;
import co.valmera.app.ui.tutor.attendance.AttendanceActivity;
import co.valmera.app.ui.tutor.batchTimings.BatchTimingActivity;
import co.valmera.app.ui.tutor.batchdetails.resources.ResourcesFragment;
import co.valmera.app.ui.tutor.batchdetails.resources.addresource.AddResourceActivity;
import co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings.BatchTabsSettingsActivity;
import co.valmera.app.ui.tutor.batchdetails.settings.coownerdetails.CownerDetailsActivity;
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.addfromcontacts.AddStudentFromContactsActivity;
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.addmanually.AddContactManuallyActivity;
import co.valmera.app.ui.tutor.createbatch.CreateBatchActivity;
import co.valmera.app.ui.tutor.composemessage.CreateMessageActivity;
import co.valmera.app.ui.tutor.createclass.CreateClassActivity;
import co.valmera.app.ui.tutor.createtest.CreateTestActivity;
import co.valmera.app.ui.tutor.batchdetails.tests.TestsFragment;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.DateUtils2;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * A tutor's batch, opened by its code (PARAM_BATCH_CODE): its name, code and students, and the way
 * to the batch's own screens: adding students, faculty, classes and videos, its tabs, and copying it;
 * its co-owners, each opening its details (where it is removed); its tabs in the order and on/off
 * state of its tab settings, opening on the tab a link asks for (param_open_tab). An announcement
 * opens in its preview, and the list loads again after one is edited, deleted or sent; a test is
 * created on the tests tab, which loads again then, as the tabs do once their settings are saved;
 * the students tab adds students from the phone's contacts or one typed in. Its overview, the first
 * page, shows the batch's classes, each opening its attendance for the day, and opens its timings,
 * where a class is edited.
 */
public class BatchDetailsActivity extends BaseActivity implements AnnouncementsFragment.AnnouncementsListener,
        StudentsFragment.StudentsFragmentListener, StudyMaterialFragment.OnFragmentInteractionListener,
        BatchOverviewFragment.OverviewListener {

    /**
     * Request codes for child screens; onActivityResult routes each result either to a page or to
     * a reload.
     */
    private static final int REQUEST_PREVIEW = 765;
    private static final int REQUEST_NEW_ANNOUNCEMENT = 766;
    private static final int REQUEST_TAB_SETTINGS = 769;
    private static final int REQUEST_CREATE_TEST = 770;
    private static final int REQUEST_ADD_STUDENT = 1554;
    private static final int REQUEST_ADD_RESOURCE = 771;

    /**
     * Injected only after the batch code check, so it stays null if onCreate finishes early.
     */
    @Inject
    public BasePresenter<ActivityView> presenter;
    /**
     * Null until the first load succeeds; every button handler and every page reads it.
     */
    private BatchBaseModel batch;
    /**
     * Set by pageFor whenever the pager is built, and kept after a rebuild drops the page, so
     * onActivityResult checks getView() before using any of them.
     */
    private AnnouncementsFragment announcementsFragment;
    private TestsFragment testsFragment;
    private BatchStudentFragment studentsFragment;
    private ResourcesFragment resourcesFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_details);
        // The batch code is the only input; everything else on the screen comes from the server.
        String batchCode = getIntent().getStringExtra("PARAM_BATCH_CODE");
        // Without a code there is nothing to load, so the screen closes before injection and
        // attachView.
        if (batchCode == null) {
            showToastMessage(R.string.error_in_displaying_batch);
            finish();
            return;
        }
        // Injection must come before attachView and before any use of the presenter's data manager
        // and schedulers.
        getActivityComponent().inject(this);
        presenter.attachView(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Hidden until the batch arrives, since every action handler here dereferences batch.
        findViewById(R.id.ll_tutor_actions).setVisibility(android.view.View.GONE);
        findViewById(R.id.ll_student_header).setVisibility(android.view.View.GONE);
        // The typed-in option of the students sheet clicks this button too, so both routes come
        // back under REQUEST_ADD_STUDENT.
        findViewById(R.id.b_add_student).setOnClickListener(v -> startActivityForResult(new Intent(this, AddContactManuallyActivity.class)
                .putExtra("PARAM_BATCH_CODE", batch.getBatchCode()).putExtra("param_add_type", 4), REQUEST_ADD_STUDENT));
        findViewById(R.id.b_add_class).setOnClickListener(v -> startActivity(new Intent(this, CreateClassActivity.class)
                .putExtra("PARAM_BATCH_CODE", batch.getBatchCode()).putExtra("PARAM_BATCH_ID", batch.getBatchId())
                .putExtra("PARAM_COURSE_ID", batch.getCourseId()).putExtra("PARAM_BATCH_NAME", batch.getName())
                .putExtra("PARAM_BATCH_OWNER_ID", batch.getOwnerId()).putExtra("PARAM_BATCH_OWNER_NAME", "")));
        findViewById(R.id.b_tab_settings).setOnClickListener(v -> startActivityForResult(new Intent(this, BatchTabsSettingsActivity.class)
                .putExtra(BatchTabsSettingsActivity.PARAM_BATCH_CODE, batch.getBatchCode()), REQUEST_TAB_SETTINGS));
        // The co-owner screen is opened with type 78 here, and with 79 from a faculty row, which
        // also carries that owner.
        findViewById(R.id.b_add_faculty).setOnClickListener(v -> startActivity(new Intent(this, CownerDetailsActivity.class)
                .putExtra("param_cowner_type", 78).putExtra("param_batch_details", batch)));
        findViewById(R.id.b_duplicate_batch).setOnClickListener(v -> startActivity(new Intent(this, CreateBatchActivity.class)
                .putExtra("param_batch_details", batch)));
        findViewById(R.id.b_add_resource).setOnClickListener(v -> startActivityForResult(new Intent(this, AddResourceActivity.class)
                .putExtra("PARAM_FREE_RESOURCE", false).putExtra("param_batch_details", batch), REQUEST_ADD_RESOURCE));
        findViewById(R.id.b_create_announcement).setOnClickListener(v -> startActivityForResult(new Intent(this, CreateMessageActivity.class)
                .putExtra("param_message_type", CreateMessageActivity.TYPE_ANNOUNCEMENT_NEW).putExtra("PARAM_BATCH_ID", batch.getBatchId()),
                REQUEST_NEW_ANNOUNCEMENT));
        // The code from the intent is passed in, since batch is not set yet.
        load(batchCode);
    }

    private void load(String batchCode) {
        DataManager dataManager = presenter.getDataManager();
        // Loading shows here and hides on either outcome.
        showLoading();
        presenter.getCompositeDisposable().add(dataManager.getBatch(batchCode)
                .subscribeOn(presenter.getSchedulerProvider().ioThread())
                .observeOn(presenter.getSchedulerProvider().mainThread())
                .subscribe(response -> {
                    hideLoading();
                    // as its tabs take it (the study material tab reads a BatchList)
                    batch = new com.google.gson.Gson().fromJson(new com.google.gson.Gson().toJsonTree(response.getData()), BatchList.class);
                    setTitle(batch.getName());
                    ((TextView) findViewById(R.id.tv_batch_name)).setText(batch.getName());
                    ((TextView) findViewById(R.id.tv_batch_code)).setText(batch.getBatchCode());
                    // The actions show only now that batch is set.
                    findViewById(R.id.ll_tutor_actions).setVisibility(android.view.View.VISIBLE);
                    loadTabs();
                    // Both follow-up loads run at once, each with its own subscription.
                    loadFaculty();
                }, throwable -> {
                    hideLoading();
                    // A non-Retrofit error passes null to handleError.
                    presenter.handleError(throwable instanceof RetrofitException ? (RetrofitException) throwable : null, null, "API_BATCH");
                }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the co-owners on return from a details screen, where one may have been
        // removed. It is skipped until the first load has set batch, since load calls it then.
        if (batch != null) {
            loadFaculty();
        }
    }

    /**
     * The batch's co-owners; each opens its details, where it is removed.
     */
    private void loadFaculty() {
        // The owners come by batch code and land in ll_faculty.
        presenter.getCompositeDisposable().add(presenter.getDataManager().getBatchOwners(batch.getBatchCode())
                .subscribeOn(presenter.getSchedulerProvider().ioThread())
                .observeOn(presenter.getSchedulerProvider().mainThread())
                .subscribe(owners -> {
                    LinearLayout list = findViewById(R.id.ll_faculty);
                    // Each run rebuilds the rows from scratch, so repeated resumes do not
                    // duplicate them.
                    list.removeAllViews();
                    for (BatchOwner owner : owners) {
                        // The batch's owner is left out; only co-owners get a row.
                        if (owner.getTutorId() == batch.getOwnerId()) {
                            continue;
                        }
                        // Inflated with the list as parent but not attached, so the row takes its
                        // layout params and addView attaches it once.
                        TextView row = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, list, false);
                        row.setText(owner.getName());
                        // Each row captures its own owner, so a click opens that co-owner's
                        // details.
                        row.setOnClickListener(v -> startActivity(new Intent(this, CownerDetailsActivity.class)
                                .putExtra("param_cowner_type", 79).putExtra("param_batch_details", batch)
                                .putExtra("param_cowner_details", owner)));
                        list.addView(row);
                    }
                }, throwable -> showError(throwable.getMessage())));
    }

    private void loadTabs() {
        presenter.getCompositeDisposable().add(presenter.getDataManager().getBatchTabs(batch.getBatchCode())
                .subscribeOn(presenter.getSchedulerProvider().ioThread())
                .observeOn(presenter.getSchedulerProvider().mainThread())
                .subscribe(settings -> setupTabs(settings.getData().getTabs()), throwable -> showError(throwable.getMessage())));
    }

    /**
     * A page for each tab switched on, by its order; tabs this screen has no page for are left out.
     */
    private void setupTabs(List<BatchTabsOrderSettings.BatchTabsBaseModel.BatchTabsModel> tabs) {
        // Sorted on a copy, so the settings' own list keeps its order.
        List<BatchTabsOrderSettings.BatchTabsBaseModel.BatchTabsModel> sorted = new ArrayList<>(tabs);
        // A null order counts as Integer.MAX_VALUE, so with non-negative orders an unordered tab
        // sorts after every ordered one.
        sorted.sort((a, b) -> (a.getOrder() == null ? Integer.MAX_VALUE : a.getOrder()) - (b.getOrder() == null ? Integer.MAX_VALUE : b.getOrder()));
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        String openTab = getIntent().getStringExtra("param_open_tab");
        // The overview is position 0, and it is the fallback when param_open_tab is absent or
        // matches no page.
        int openPosition = 0;
        // The overview page sits outside the tab settings, so it cannot be switched off or moved.
        pagerAdapter.addFragment(BatchOverviewFragment.Companion.newInstance((BatchList) batch, ((BatchList) batch).getTimings()),
                getString(R.string.view_pager_batch_details_overview));
        for (BatchTabsOrderSettings.BatchTabsBaseModel.BatchTabsModel tab : sorted) {
            // A tab that is switched off, or whose id pageFor does not know, gets no page and no
            // position.
            BaseFragment page = tab.isActive() ? pageFor(tab.getTabId()) : null;
            if (page == null) {
                continue;
            }
            // The count before adding is the new page's index. With the overview and announcements
            // already added, a tests tab matching param_open_tab gets position 2. Both id and name
            // match ignoring case, and a null openTab matches nothing.
            if (tab.getTabId().equalsIgnoreCase(openTab) || tab.getName().equalsIgnoreCase(openTab)) {
                openPosition = pagerAdapter.getCount();
            }
            // The page title is the tab's name from the settings.
            pagerAdapter.addFragment(page, tab.getName());
        }
        ViewPager viewPager = findViewById(R.id.view_pager);
        // the pages of the tabs as they were go (listed before the cleared adapter detaches them):
        // the tabs load again once their settings are saved
        List<androidx.fragment.app.Fragment> olds = new ArrayList<>(getSupportFragmentManager().getFragments());
        // The old adapter and its listeners are dropped before the new adapter is set, so a reload
        // does not call into old pages.
        viewPager.setAdapter(null);
        viewPager.clearOnPageChangeListeners();
        androidx.fragment.app.FragmentTransaction drop = getSupportFragmentManager().beginTransaction();
        // All the old pages are removed in one transaction committed now, so they are gone before
        // the new adapter adds its pages. State loss is allowed because this runs from a network
        // callback, at any point in the lifecycle.
        for (androidx.fragment.app.Fragment old : olds) drop.remove(old);
        drop.commitNowAllowingStateLoss();
        viewPager.setAdapter(pagerAdapter);
        // Keeps every page alive, so switching tabs does not recreate one and pageFor's references
        // stay the fragments on screen.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((BaseFragment) pagerAdapter.getItem(position)).onReportsScreenShown();
                showCreateTest(pagerAdapter.getItem(position) instanceof TestsFragment);
            }
        });
        // The add button only ever creates a test; its visibility is what limits it to the tests
        // page.
        findViewById(R.id.fab_add).setOnClickListener(v -> startActivityForResult(new Intent(this, CreateTestActivity.class)
                .putExtra("param_batch_details", batch), REQUEST_CREATE_TEST));
        // Copied into a final local, since the lambda below captures it.
        int shown = openPosition;
        // Sets the add button for the page about to be shown, before the listener's first call.
        showCreateTest(pagerAdapter.getCount() > 0 && pagerAdapter.getItem(shown) instanceof TestsFragment);
        if (pagerAdapter.getCount() > 0) {
            // once the pager has laid out its pages, the asked one is shown and loads
            viewPager.post(() -> {
                viewPager.setCurrentItem(shown);
                ((BaseFragment) pagerAdapter.getItem(shown)).onReportsScreenShown();
            });
        }
    }

    /**
     * The add button creates a test, on the tests tab only.
     */
    private void showCreateTest(boolean testsTab) {
        // GONE rather than INVISIBLE, so the button takes no space on the other tabs.
        findViewById(R.id.fab_add).setVisibility(testsTab ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    /**
     * Returns a new page for the tab's id, or null for any id this screen has no page for. The
     * announcements, students, tests and videos branches also store their page in a field for
     * onActivityResult.
     */
    private BaseFragment pageFor(String tabId) {
        if (AppConstants.TabType.ANNOUNCEMENTS.getValue().equals(tabId)) {
            announcementsFragment = AnnouncementsFragment.Companion.newInstance(batch.getBatchCode(), batch.getBatchId(), batch.getOwnerId(), null, null);
            return announcementsFragment;
        } else if (AppConstants.TabType.ASSIGNMENTS.getValue().equals(tabId)) {
            return HomeworkFragment.Companion.newInstance(batch.getBatchCode(), batch.getName(), batch.getBatchId(), -1, null);
        } else if ("STUDENTS".equals(tabId)) {
            return studentsFragment = BatchStudentFragment.newInstanceForBatch(null, batch.getBatchCode(), batch.getName(), batch.getBatchId(),
                    presenter.getDataManager().getTutorId(), batch.getOwnerId(), false, null);
        } else if (AppConstants.TabType.TESTS.getValue().equals(tabId)) {
            testsFragment = TestsFragment.Companion.newInstance(batch, null);
            return testsFragment;
        } else if (AppConstants.TabType.STUDY_MATERIAL.getValue().equals(tabId)) {
            return StudyMaterialFragment.Companion.newBatchInstance(batch, null, false, 0);
        } else if (AppConstants.TabType.VIDEOS.getValue().equals(tabId)) {
            return resourcesFragment = ResourcesFragment.newInstance((BatchList) batch, null, false, 0);
        } else if (AppConstants.TabType.LIVE_VIDEOS.getValue().equals(tabId)) {
            return LiveClassFragment.Companion.newInstance(batch.getBatchId(), AppConstants.BatchType.BATCH.getValue());
        }
        return null;
    }

    @Override
    public void pauseOverview() {
    }

    @Override
    public void openBatchTimings() {
        // The timings screen gets the batch's code and ids but no PARAM_IS_STUDENT, so its timings
        // open for editing.
        startActivity(new Intent(this, BatchTimingActivity.class).putExtra("PARAM_BATCH_CODE", batch.getBatchCode())
                .putExtra("PARAM_COURSE_ID", batch.getCourseId()).putExtra("PARAM_BATCH_ID", batch.getBatchId())
                .putExtra("PARAM_BATCH_OWNER_ID", batch.getOwnerId()).putExtra("PARAM_BATCH_OWNER_NAME", ""));
    }

    /**
     * The class's attendance today, which its own faculty and the batch's owner take.
     */
    @Override
    public void openClass(Timing timing) {
        // Opens without a result, so nothing here reloads after attendance is taken.
        startActivity(new Intent(this, AttendanceActivity.class).putExtra("param_batch_details", batch)
                .putExtra("param_coowner_settings", new BatchCoownerSettings()).putExtra("PARAM_EVENT", timing)
                .putExtra("PARAM_DATE", DateUtils2.getFormattedCurrentTime("yyyy-MM-dd"))
                .putExtra("PARAM_CAN_TAKE_ATTENDANCE", timing.getFacultyId() == presenter.getDataManager().getTutorId())
                .putExtra("PARAM_NO_EVENT_ATTENDANCE", false));
    }

    @Override
    public void showAnnouncements() {
    }

    @Override
    public void openAnnouncementPreview(NoticeHistoryItem item) {
        // Opened for a result, so an edit or delete made in the preview reloads the announcements.
        startActivityForResult(new Intent(this, AnnouncementPreviewActivity.class).putExtra("param_notice_item", item)
                .putExtra("PARAM_BATCH_CODE", batch.getBatchCode()).putExtra("PARAM_BATCH_ID", batch.getBatchId())
                .putExtra("PARAM_BATCH_NAME", batch.getName()).putExtra("PARAM_BATCH_OWNER_ID", batch.getOwnerId())
                .putExtra("PARAM_BATCH_OWNER_PRO_STATUS", batch.getOwnerPremiumStatus()), REQUEST_PREVIEW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the preview hands on its editor's result
        if (announcementsFragment != null && announcementsFragment.getView() != null
                && (requestCode == REQUEST_PREVIEW || requestCode == REQUEST_NEW_ANNOUNCEMENT) && resultCode != RESULT_CANCELED) {
            announcementsFragment.onNoticeEdited();
        } else if (requestCode == REQUEST_TAB_SETTINGS) {
            // Reloads the tabs whatever the settings screen returned.
            loadTabs();
        } else if (testsFragment != null && testsFragment.getView() != null && requestCode == REQUEST_CREATE_TEST && resultCode == RESULT_OK) {
            // A created test reloads the tests page only on RESULT_OK.
            testsFragment.loadData();
        } else if (studentsFragment != null && studentsFragment.getView() != null && requestCode == REQUEST_ADD_STUDENT) {
            // Passes the add-student result on to the students page's active list, which handles
            // it itself.
            studentsFragment.activeStudentsFragment.onActivityResult(requestCode, resultCode, data);
        } else if (resourcesFragment != null && resourcesFragment.getView() != null && requestCode == REQUEST_ADD_RESOURCE && resultCode == RESULT_OK) {
            // A saved resource refreshes the videos page only on RESULT_OK.
            resourcesFragment.refreshVideos();
        }
    }

    @Override
    public boolean canAddContent() {
        return true;
    }

    @Override
    public void setHasStudents(boolean hasStudents) {
    }

    @Override
    public void updateStudentCount(int studentCount) {
    }

    /**
     * The students tab's add button: students from the phone's contacts, or one typed in.
     */
    @Override
    public void onRefreshRequested() {
        // The sheet offers two ways to add students, and each option dismisses it before leaving.
        com.google.android.material.bottomsheet.BottomSheetDialog sheet = new com.google.android.material.bottomsheet.BottomSheetDialog(this);
        android.view.View view = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_2options, null);
        ((TextView) view.findViewById(R.id.tv_heading)).setText(R.string.add_student);
        TextView fromContacts = view.findViewById(R.id.tv_option_1);
        fromContacts.setText(R.string.add_from_contacts);
        fromContacts.setOnClickListener(v -> {
            sheet.dismiss();
            // Contacts go straight to their own screen, with no result coming back here.
            startActivity(new Intent(this, AddStudentFromContactsActivity.class).putExtra("PARAM_BATCH_CODE", batch.getBatchCode())
                    .putExtra("PARAM_BATCH_ID", batch.getBatchId()));
        });
        TextView typed = view.findViewById(R.id.tv_option_2);
        typed.setText(R.string.add_student);
        typed.setOnClickListener(v -> {
            sheet.dismiss();
            // Reuses the header button, so a typed-in student follows the same request and result
            // path.
            findViewById(R.id.b_add_student).performClick();
        });
        // Cancel only closes the sheet.
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> sheet.dismiss());
        sheet.setContentView(view);
        sheet.show();
    }

    @Override
    public void onFilterChanged(boolean selected) {
    }

    @Override
    public void onViewReady() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the screen rather than going to a parent screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate finished before injection.
        if (presenter != null) presenter.detachView();
        super.onDestroy();
    }
}
