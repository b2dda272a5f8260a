/*
 * Shows one batch to a student as a header above a set of swipeable tabs, and builds that UI only
 * after both the batch and its tab order have arrived. onCreate reads the batch code and an
 * optional tab to open from the intent, then injects and attaches the presenter and may ask it for
 * the batch. setBatchDetail stores the batch and requests the tab order, and onTabsOrderLoaded
 * sorts that order and calls initViews to build the toolbar, tabs and header. setupTabs follows
 * the received tab list or falls back to a fixed list, and it reuses fragments still held by the
 * fragment manager before creating new ones. The activity also acts as the listener for each tab
 * fragment, sending their requests on to other screens and passing preview results back to the
 * announcements tab.
 */
package co.valmera.app.ui.student.batchdetails

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import co.valmera.app.R
import co.valmera.app.data.analytics.EventTracker
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.batch.list.ResourceStatusResponseModel
import co.valmera.app.data.model.batch.overview.Timing
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.days.Day
import co.valmera.app.data.model.notices.history.NoticeHistoryItem
import co.valmera.app.databinding.ActivityBatchDetailsBinding
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialFragment
import co.valmera.app.ui.common.liveclasses.LiveClassFragment
import co.valmera.app.ui.common.utils.adapter.TabPagerAdapter
import co.valmera.app.ui.common.utils.decodeParam
import co.valmera.app.ui.common.utils.isEncoded
import co.valmera.app.ui.common.utils.isGreaterThan
import co.valmera.app.ui.common.utils.isInvalid
import co.valmera.app.ui.common.utils.isNotBlankString
import co.valmera.app.ui.common.utils.isSuccess
import co.valmera.app.ui.student.attendance.StudentAttendanceFragment
import co.valmera.app.ui.student.batch.BasePresenter2
import co.valmera.app.ui.student.batch.BatchDetailsView
import co.valmera.app.ui.tutor.batchTimings.BatchTimingActivity
import co.valmera.app.ui.tutor.batchdetails.announcements.history.AnnouncementsFragment
import co.valmera.app.ui.tutor.batchdetails.announcements.view.AnnouncementPreviewActivity
import co.valmera.app.ui.tutor.batchdetails.homework.HomeworkFragment
import co.valmera.app.ui.tutor.batchdetails.overview.BatchOverviewFragment
import co.valmera.app.ui.tutor.batchdetails.resources.ResourcesFragment
import co.valmera.app.ui.tutor.batchdetails.tests.TestsFragment
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DeeplinkNavigator
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.ShareHelper
import java.util.HashMap
import java.util.Locale
import javax.inject.Inject

/**
 * Serves as the presenter's BatchDetailsView and as the listener for each tab fragment type it
 * hosts, so the presenter and the fragments all call back into this one object.
 */
class StudentBatchDetailsActivity : BaseActivity(), BatchDetailsView,
    BatchOverviewFragment.OverviewListener,
    AnnouncementsFragment.AnnouncementsListener,
    TestsFragment.TestsListener,
    ResourcesFragment.ResourcesListener,
    StudyMaterialFragment.OnFragmentInteractionListener,
    HomeworkFragment.HomeworkListener,
    StudentAttendanceFragment.ParentCallback {

    /**
     * Filled by attachViews through activityComponent.inject; any use before that throws
     * UninitializedPropertyAccessException, which is why onDestroy checks isInitialized first.
     */
    @Inject
    lateinit var presenter: BasePresenter2<BatchDetailsView>

    /**
     * Inflated in onCreate before setContentView; every view access in this class goes through it.
     */
    lateinit var binding: ActivityBatchDetailsBinding
    /**
     * Stays null until setBatchDetail runs; while it is null, every tab factory wrapped in
     * batch?.let yields null instead of a fragment, and the header shows no text.
     */
    private var batch: BatchList? = null
    /**
     * Taken from the batch in setBatchDetail and passed only to the overview fragment when it is
     * created.
     */
    private var timings: java.util.ArrayList<Timing>? = null

    /**
     * Optional tab request from the intent extra param_open_tab. setupTabs and selectOpenTab
     * compare it against fragment tags, tab positions written as text, or tab titles.
     */
    private var openTab: String? = null
    /**
     * Read from PARAM_BATCH_CODE in onCreate; it is used for the first fetch and is checked again
     * before a video deeplink is opened.
     */
    private var batchCode: String? = null

    /**
     * Held as fields because pauseOverview, showAnnouncements and onActivityResult reach these
     * fragments after setupTabs has finished.
     */
    private var overviewFragment: BatchOverviewFragment? = null
    private var announcementsFragment: AnnouncementsFragment? = null
    private var studyMaterialFragment: StudyMaterialFragment? = null
    lateinit var pagerAdapter: TabPagerAdapter
    /**
     * Set on every page change to whether the new page is a HomeworkFragment, and read through
     * isHomeworkTabSelected. It stays false until the user first changes page.
     */
    private var isHomeworkSelected = false
    private var ready: Boolean = false
    /**
     * Set only when the received list has at least one tab. While it is null, setupTabs builds the
     * fixed default tab list.
     */
    private var tabsOrderSettings: BatchTabsOrderSettings? = null

    override fun setReady(ready: Boolean) {
        this.ready = ready
    }

    /**
     * Receives the tab order requested in setBatchDetail and is the step that finally builds the
     * screen.
     */
    override fun onTabsOrderLoaded(batchTabsOrderSettings: BatchTabsOrderSettings) {
        try {
            // An empty list leaves tabsOrderSettings as it was, so with no earlier value setupTabs
            // uses the default tabs.
            if (batchTabsOrderSettings.data.tabs.size > 0) {
                tabsOrderSettings = batchTabsOrderSettings
                // Sorts ascending by order through subtraction, for example orders 3, 1, 2 become
                // 1, 2, 3. A null order throws inside the comparator and lands in the catch below,
                // after the settings have already been stored.
                batchTabsOrderSettings?.data?.tabs?.sortWith { tab1, tab2 -> tab1.order!! - tab2.order!! }
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        // Runs whether or not the block above threw, so the views are always built once a tab
        // order response arrives.
        initViews()
    }

    /**
     * Applies the same rule the page-change listener uses: the overview is told it is being shown
     * only if it has not finished loading its data.
     */
    override fun pauseOverview() {
        overviewFragment?.also { overviewFragment ->
            if (!overviewFragment.isDataLoaded()) {
                overviewFragment.onReportsScreenShown()
            }
        }
    }

    /**
     * Switches the pager to the position of the announcements title. It does nothing if that
     * fragment was never created, for example when the tab was switched off or the batch was null.
     */
    override fun showAnnouncements() {
        if (announcementsFragment != null) {
            binding.viewPager.currentItem = pagerAdapter.getTabPosition(getString(R.string.view_pager_batch_details_announcements))
        }
    }

    override fun isReady(): Boolean {
        return ready
    }

    override fun isHomeworkTabSelected(): Boolean {
        return isHomeworkSelected
    }

    override fun onDataRefresh() {

    }

    /**
     * Handles a resource status answer. With a successful video status and a non-blank key, it
     * opens the in-app video screen through a deeplink. With a successful status and a blank key,
     * it does nothing. Any other status shows an error.
     */
    override fun onResourceStatus(response: ResourceStatusResponseModel) {
        if (response.resourceStatusData.videoStatus.isSuccess()) {
            if (response.youtubeKey.isNotBlankString()) {
                // Builds the deeplink by hand: screen UTIL_VIDEO, the key as the first parameter,
                // the YouTube HTML video type as the second and the text "false" as the third.
                val deeplinkModel = DeeplinkModel().apply {
                    screen = "UTIL_VIDEO"
                    paramOne = response.youtubeKey
                    paramTwo = ShareHelper.VideoType.YOUTUBE_HTML.type
                    paramThree = "false"
                }

                DeeplinkNavigator.DeeplinkHelperInstance.openDeeplink(this, deeplinkModel, null)
            }
        }
        else {
            // Uses the server message when there is one, and otherwise a local fallback string.
            showErrorMessage(response.message ?: getString(R.string.inactive_resource_fallback_message))
        }
    }

    /**
     * Stores the batch and its timings, then chains to the tab order request. Views are built only
     * once onTabsOrderLoaded answers, so the fragments created there can see this batch.
     */
    override fun setBatchDetail(batchDetail: BatchList) {
        this.batch = batchDetail
        timings = batchDetail.timings
        batch?.let {
            presenter.fetchTabsOrder(it.batchCode)
        }
    }

    /**
     * Opens the timings screen in student mode. If the batch has not arrived yet, only
     * PARAM_IS_STUDENT is sent, without code, course or id.
     */
    override fun openBatchTimings() {
        val intent = Intent(this, BatchTimingActivity::class.java)
        batch?.let {
            intent.putExtra("PARAM_BATCH_CODE", it.batchCode)
            intent.putExtra("PARAM_COURSE_ID", it.courseId)
            intent.putExtra("PARAM_BATCH_ID", it.batchId)
        }
        intent.putExtra("PARAM_IS_STUDENT", true)
        // onActivityResult below has no branch for this request code, so the result from this
        // screen only reaches super.
        startActivityForResult(intent, 9433)
    }

    /**
     * Passes the notice item through as it is, even when it is null. The request code 765 is the
     * one onActivityResult matches to route the preview's outcome back to the announcements tab.
     */
    override fun openAnnouncementPreview(item: NoticeHistoryItem?) {
        val intent = Intent(this, AnnouncementPreviewActivity::class.java)
        intent.putExtra("param_notice_item", item)
        batch?.let {
            intent.putExtra("PARAM_BATCH_CODE", it.batchCode)
            intent.putExtra("PARAM_BATCH_ID", it.batchId)
        }
        startActivityForResult(intent, 765)
    }

    /**
     * Only request 765 is handled here. Result code 767 calls onNoticeEdited and 768 calls
     * onNoticeDeleted on the announcements fragment, and any other result, or a missing fragment,
     * does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            765 -> when (resultCode) {
                767 -> {
                    data?.getParcelableExtra<NoticeHistoryItem>("param_notice_item")
                    announcementsFragment?.onNoticeEdited()
                }
                768 -> {
                    data?.getParcelableExtra<NoticeHistoryItem>("param_notice_item")
                    announcementsFragment?.onNoticeDeleted()
                }
            }
        }
    }

    override fun onSyncComplete() {

    }

    /**
     * Without a batch code the screen cannot load anything, so it shows a toast and finishes.
     * Otherwise it injects the presenter and starts the load that leads through setBatchDetail to
     * onTabsOrderLoaded.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBatchDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        if (intent?.getStringExtra("PARAM_BATCH_CODE") != null) {
            batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
            // The tab extra is optional; when it is absent, openTab stays null and the pager opens
            // on its first page.
            if (intent.hasExtra("param_open_tab") && intent.getStringExtra("param_open_tab") != null) {
                openTab = intent.getStringExtra("param_open_tab")
            }
            // Must run before the presenter is used on the next lines, because the presenter only
            // exists after injection.
            attachViews()
            batchCode?.let {
                // For an online batch, the details are fetched only when the presenter reports a
                // stale cache. For any other batch, they are always fetched.
                if (presenter.isOnlineBatch()) {
                    if (presenter.isCacheStale())
                        presenter.fetchBatchDetails(it)
                } else {
                    presenter.fetchBatchDetails(it)
                }
            }
        } else {
            // On this path attachViews never runs, so the presenter stays uninitialized; onDestroy
            // relies on its isInitialized check for exactly this case.
            showToast(R.string.error_in_displaying_batch)
            finish()
        }
    }

    /**
     * Injects dependencies and then attaches this activity as the presenter's view, so the
     * presenter can call back into it.
     */
    private fun attachViews() {
        activityComponent.inject(this)
        presenter.attachView(this)
    }

    override fun canAddContent(): Boolean = true

    override fun onRefreshRequested() {

    }

    override fun onFilterChanged(isZero: Boolean) {

    }

    override fun onRefresh(selected: Boolean) {

    }

    override fun onDaysFetched(dayList: java.util.ArrayList<Day>, isSearchAllowed: Boolean) {

    }

    override fun onTabStateChanged(position: Int, isSearchAllowed: Boolean) {

    }

    /**
     * Called once the tab order has arrived. It hides the options icon and the add button, which
     * this student screen does not use, then sets up the toolbar, the tabs and the batch header.
     */
    @SuppressLint("RestrictedApi")
    private fun initViews() {
        binding.ivOptions.visibility = View.INVISIBLE
        binding.fabAdd.visibility = View.GONE
        setupToolbar()
        setupTabs()
        bindBatchHeader()
    }

    /**
     * The back arrow goes through onBackPressed, so it also ends with finishWithResult and
     * RESULT_OK.
     */
    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        binding.ivBack.setOnClickListener { v: View? -> onBackPressed() }
    }

    /**
     * Fills the header from the stored batch; with a null batch, all three texts are set to null.
     */
    private fun bindBatchHeader() {
        binding.tvBatchName.text = batch?.name?.trim()
        binding.tvSubjectName.text = batch?.subjectName
        binding.tvCourseName.text = batch?.courseName
    }

    /**
     * Builds the pager's titles and fragments. Each fragment is first looked up by pager position
     * in the fragment manager, so fragments restored after a recreation are reused, and only
     * missing ones are created. Then it wires up the pager, tab strip and page listener, and
     * applies any tab requested through the intent.
     */
    private fun setupTabs() {
        pagerAdapter = TabPagerAdapter(supportFragmentManager)
        // Uses the received tab order when it has any tabs, and otherwise the fixed list in the
        // else branch.
        if (tabsOrderSettings?.data?.tabs?.size.isGreaterThan(0)) {
            // In the ordered layout, Overview is always added first, ahead of the received tabs
            // and without a matching entry in them.
            pagerAdapter.addTitle(getString(R.string.view_pager_batch_details_overview))
            overviewFragment = TabPagerAdapter.findFragment(supportFragmentManager,
                binding.viewPager.id, pagerAdapter.getTabPosition(getString(R.string.view_pager_batch_details_overview))) as? BatchOverviewFragment
            if (overviewFragment == null) {
                overviewFragment = BatchOverviewFragment.newInstance(batch, timings)
            }
            pagerAdapter.addFragment(overviewFragment)
            // Walks the tabs already sorted by order, so pager positions follow that order after
            // Overview. A tab id that matches none of the branches below adds nothing.
            tabsOrderSettings?.data?.tabs?.let { tabs ->
                for (tabModel in tabs) {
                    // A tab switched off is skipped.
                    if (!tabModel.isActive()) continue
                    if (tabModel.tabId == AppConstants.TabType.ANNOUNCEMENTS.value) {
                        announcementsFragment = TabPagerAdapter.findFragment(supportFragmentManager,
                            binding.viewPager.id, pagerAdapter.getTabPosition(
                                getString(R.string.view_pager_batch_details_announcements))) as? AnnouncementsFragment

                        if (announcementsFragment == null) {
                            announcementsFragment = batch?.let {
                                AnnouncementsFragment.newInstance(
                                    it.batchCode, it.batchId,
                                    it.ownerId, null, null
                                )
                            }
                        }
                        // In this branch, titles come from the received tab name rather than from
                        // string resources, and each title is added just before its fragment so
                        // the two stay paired.
                        pagerAdapter.addTitle(tabModel.name)
                        pagerAdapter.addFragment(announcementsFragment)
                    } else if (tabModel.tabId == AppConstants.TabType.STUDY_MATERIAL.value) {
                        studyMaterialFragment = TabPagerAdapter.findFragment(supportFragmentManager,
                            binding.viewPager.id, pagerAdapter.getTabPosition(
                                getString(R.string.view_pager_batch_details_study_material))) as? StudyMaterialFragment
                        if (studyMaterialFragment == null) {
                            studyMaterialFragment = StudyMaterialFragment.newBatchInstance(batch, null, false, 0)
                        }
                        pagerAdapter.addTitle(tabModel.name)
                        pagerAdapter.addFragment(studyMaterialFragment)
                    } else if (tabModel.tabId == AppConstants.TabType.ASSIGNMENTS.value) {
                        var homeworkFragment = TabPagerAdapter.findFragment(supportFragmentManager,
                            binding.viewPager.id, pagerAdapter.getTabPosition(
                                getString(R.string.view_pager_batch_details_homework))) as? HomeworkFragment
                        if (homeworkFragment == null) {
                            homeworkFragment = batch?.let {
                                HomeworkFragment.newInstance(
                                    it.batchCode, it.name,
                                    it.batchId, -1, null
                                )
                            }
                        }
                        pagerAdapter.addTitle(tabModel.name)
                        pagerAdapter.addFragment(homeworkFragment)
                    } else if (tabModel.tabId == AppConstants.TabType.TESTS.value) {
                        var testsFragment = TabPagerAdapter.findFragment(supportFragmentManager,
                            binding.viewPager.id, pagerAdapter.getTabPosition(
                                getString(R.string.view_pager_batch_details_tests))) as? TestsFragment
                        if (testsFragment == null) {
                            testsFragment = TestsFragment.newInstance(batch, null)
                        }
                        pagerAdapter.addTitle(tabModel.name)
                        pagerAdapter.addFragment(testsFragment)
                    } else if (tabModel.tabId == AppConstants.TabType.VIDEOS.value) {
                        // The videos tab is added only when the presenter grants video access.
                        // Without it, neither a title nor a fragment is added, which keeps titles
                        // and fragments aligned.
                        if (presenter.hasVideoAccess()) {
                            var resourcesFragment = TabPagerAdapter.findFragment(supportFragmentManager,
                                binding.viewPager.id, pagerAdapter.getTabPosition(
                                    getString(R.string.view_pager_batch_details_resources))) as? ResourcesFragment
                            if (resourcesFragment == null) {
                                resourcesFragment = ResourcesFragment.newInstance(batch, null, false, 0)
                            }
                            pagerAdapter.addTitle(tabModel.name)
                            pagerAdapter.addFragment(resourcesFragment)
                        }
                    } else if (tabModel.tabId == AppConstants.TabType.ATTENDANCE.value) {
                        var attendanceFragment = TabPagerAdapter.findFragment(supportFragmentManager,
                            binding.viewPager.id, pagerAdapter.getTabPosition(
                                getString(R.string.view_pager_batch_details_attendance))) as? StudentAttendanceFragment
                        if (attendanceFragment == null) {
                            attendanceFragment = batch?.let {
                                StudentAttendanceFragment.newInstance(it.batchCode, it.batchId, null)
                            }
                            // The callback is set only on a newly created fragment; a fragment
                            // found in the fragment manager is used as it is.
                            attendanceFragment?.parentCallback = this
                        }
                        pagerAdapter.addTitle(tabModel.name)
                        pagerAdapter.addFragment(attendanceFragment)
                    } else if (tabModel.tabId == AppConstants.TabType.LIVE_VIDEOS.value) {
                        var liveClassFragment = TabPagerAdapter.findFragment(supportFragmentManager,
                            binding.viewPager.id, pagerAdapter.getTabPosition(
                                getString(R.string.view_pager_batch_details_live))) as? LiveClassFragment

                        if (liveClassFragment == null) {
                            liveClassFragment = batch?.let {
                                LiveClassFragment.newInstance(it.batchId,
                                    AppConstants.BatchType.BATCH.value)
                            }
                        }
                        pagerAdapter.addTitle(tabModel.name)
                        pagerAdapter.addFragment(liveClassFragment)
                    }
                }
            }
        } else {
            // In the default layout, all titles are added first and then the fragments in the same
            // order, so title n belongs to fragment n. For example, without video access there are
            // 7 titles and 7 fragments, and with it there are 8 of each.
            pagerAdapter.addTitle(getString(R.string.view_pager_batch_details_overview))
            pagerAdapter.addTitle(getString(R.string.view_pager_batch_details_attendance))
            pagerAdapter.addTitle(getString(R.string.view_pager_batch_details_homework))
            pagerAdapter.addTitle(getString(R.string.view_pager_batch_details_announcements))
            pagerAdapter.addTitle(getString(R.string.view_pager_batch_details_tests))
            // This check must give the same answer as the one before the resources fragment is
            // added below, or every later title would sit on the wrong page.
            if (presenter.hasVideoAccess()) {
                pagerAdapter.addTitle(getString(R.string.view_pager_batch_details_resources))
            }
            pagerAdapter.addTitle(getString(R.string.view_pager_batch_details_study_material))
            pagerAdapter.addTitle(getString(R.string.view_pager_batch_details_live))
            overviewFragment = TabPagerAdapter.findFragment(supportFragmentManager,
                binding.viewPager.id, pagerAdapter.getTabPosition(
                    getString(R.string.view_pager_batch_details_overview))) as? BatchOverviewFragment

            if (overviewFragment == null) {
                overviewFragment = BatchOverviewFragment.newInstance(batch, timings)
            }
            pagerAdapter.addFragment(overviewFragment)
            var attendanceFragment = TabPagerAdapter.findFragment(supportFragmentManager,
                binding.viewPager.id, pagerAdapter.getTabPosition(
                    getString(R.string.view_pager_batch_details_attendance))) as? StudentAttendanceFragment
            if (attendanceFragment == null) {
                attendanceFragment = batch?.let {
                    StudentAttendanceFragment.newInstance(it.batchCode, it.batchId, null)
                }
                // As in the ordered branch, the parent callback is set only on a newly created
                // attendance fragment.
                attendanceFragment?.parentCallback = this
            }
            pagerAdapter.addFragment(attendanceFragment)
            var homeworkFragment = TabPagerAdapter.findFragment(supportFragmentManager,
                binding.viewPager.id, pagerAdapter.getTabPosition(
                    getString(R.string.view_pager_batch_details_homework))) as? HomeworkFragment
            if (homeworkFragment == null) {
                homeworkFragment = batch?.let {
                    HomeworkFragment.newInstance(
                        it.batchCode, it.name, it.batchId,
                        -1, null
                    )
                }
            }
            pagerAdapter.addFragment(homeworkFragment)
            announcementsFragment = TabPagerAdapter.findFragment(supportFragmentManager,
                binding.viewPager.id, pagerAdapter.getTabPosition(
                    getString(R.string.view_pager_batch_details_announcements))) as? AnnouncementsFragment

            if (announcementsFragment == null) {
                announcementsFragment = batch?.let {
                    AnnouncementsFragment.newInstance(
                        it.batchCode, it.batchId, it.ownerId, null, null)
                }
            }
            pagerAdapter.addFragment(announcementsFragment)
            var testsFragment = TabPagerAdapter.findFragment(supportFragmentManager,
                binding.viewPager.id, pagerAdapter.getTabPosition(
                    getString(R.string.view_pager_batch_details_tests))) as? TestsFragment
            if (testsFragment == null) {
                testsFragment = TestsFragment.newInstance(batch, null)
            }
            pagerAdapter.addFragment(testsFragment)
            // This matches the title check above, so the resources fragment is added only when its
            // title was added.
            if (presenter.hasVideoAccess()) {
                var resourcesFragment = TabPagerAdapter.findFragment(supportFragmentManager,
                    binding.viewPager.id, pagerAdapter.getTabPosition(
                        getString(R.string.view_pager_batch_details_resources))) as? ResourcesFragment
                if (resourcesFragment == null) {
                    resourcesFragment = ResourcesFragment.newInstance(batch, null, false, 0)
                }
                pagerAdapter.addFragment(resourcesFragment)
            }
            studyMaterialFragment = TabPagerAdapter.findFragment(supportFragmentManager,
                binding.viewPager.id, pagerAdapter.getTabPosition(
                    getString(R.string.view_pager_batch_details_study_material))) as? StudyMaterialFragment
            if (studyMaterialFragment == null) {
                studyMaterialFragment = StudyMaterialFragment.newBatchInstance(batch, null, false, 0)
            }
            pagerAdapter.addFragment(studyMaterialFragment)
            var liveClassFragment = TabPagerAdapter.findFragment(supportFragmentManager,
                binding.viewPager.id, pagerAdapter.getTabPosition(
                    getString(R.string.view_pager_batch_details_live))) as? LiveClassFragment
            if (liveClassFragment == null) {
                liveClassFragment = batch?.let {
                    LiveClassFragment.newInstance(it.batchId,
                        AppConstants.BatchType.BATCH.value)
                }
            }
            pagerAdapter.addFragment(liveClassFragment)
        }
        binding.viewPager.adapter = pagerAdapter
        // Keeps as many pages alive on each side as there are tabs, so no tab fragment is
        // destroyed while the user swipes.
        binding.viewPager.offscreenPageLimit = pagerAdapter.count
        binding.tabLayout.setupWithViewPager(binding.viewPager)
        // Runs for each page the user or the code selects, including the selection made by
        // selectOpenTab.
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // The cast requires every page to be a BaseFragment; any other page type would
                // throw here.
                val fragment = pagerAdapter.getItem(position) as BaseFragment
                // Checking if the fragment has already finished loading.
                if (!fragment.isDataLoaded()) {
                    fragment.onReportsScreenShown()
                }
                // Keeps the flag that isHomeworkTabSelected returns in step with the visible page.
                isHomeworkSelected = fragment is HomeworkFragment
                // Tracking happens only once the batch is known, because it needs the batch id and
                // code.
                batch?.let { batch ->
                    trackTabSelected(pagerAdapter.getPageTitle(binding.viewPager.currentItem),
                        batch.batchId, batch.batchCode)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // Handles a tab requested through the intent. A parent opening VIDEOS returns early, so
        // neither the tab selection nor the video deeplink below runs.
        openTab?.let { openTab ->
            // If the tab to be open is VIDEOS tab and logged in user is parent then no need to handle
            if ("VIDEOS".equals(openTab, true) && presenter.getUser().type == AppConstants.UserType2.PARENT.value) return

            // Selection is posted to the pager, so it takes effect after this method returns, not
            // immediately.
            selectOpenTab()

            // Tabtype is VIDEOS and hence video-detail deeplink is to be handled
            if ("VIDEOS".equals(openTab, true)) {
                // For the VIDEOS tab, the extra PARAM_THREE may carry a video detail deeplink. It
                // is decoded first if it is encoded and then handed to the presenter with the
                // batch code.
                var videoDetailBaseDeeplink = intent.getStringExtra("PARAM_THREE")
                if (videoDetailBaseDeeplink != null) {
                    if (videoDetailBaseDeeplink.isEncoded()) {
                        videoDetailBaseDeeplink = videoDetailBaseDeeplink.decodeParam()
                    }
                    // An empty link after decoding, or a missing batch code, shows an invalid link
                    // error and opens nothing.
                    if (videoDetailBaseDeeplink.isNullOrEmpty() || batchCode.isNullOrEmpty()) {
                        showError(R.string.invalid_link_message)
                        return
                    }

                    batchCode?.let {
                        presenter.openDeeplinkResource(videoDetailBaseDeeplink, it)
                    }
                }
            }
        }
    }

    /**
     * Does nothing before setupTabs has created the adapter. The branches are checked in order and
     * the first match wins, so a value that matches a fixed tag never reaches the title lookup at
     * the end.
     */
    private fun selectOpenTab() {
        if (::pagerAdapter.isInitialized) {
            // Selected once the pager has laid out its pages
            binding.viewPager.post {
                // The first six branches map fragment tags, or fixed names, onto the
                // string-resource title of the matching tab.
                if (openTab == BatchOverviewFragment.getTag()) {
                    binding.viewPager.currentItem =
                        pagerAdapter.getTabPosition(getString(R.string.view_pager_batch_details_overview))
                } else if (openTab == StudentAttendanceFragment.TAG) {
                    binding.viewPager.currentItem =
                        pagerAdapter.getTabPosition(getString(R.string.view_pager_batch_details_attendance))
                } else if (openTab == "AnnouncementHistoryFragment") {
                    binding.viewPager.currentItem =
                        pagerAdapter.getTabPosition(getString(R.string.view_pager_batch_details_announcements))
                } else if (openTab == "BatchDetailsTestsFragment") {
                    binding.viewPager.currentItem =
                        pagerAdapter.getTabPosition(getString(R.string.view_pager_batch_details_tests))
                } else if (openTab == "ResourcesFragment") {
                    binding.viewPager.currentItem =
                        pagerAdapter.getTabPosition(getString(R.string.view_pager_batch_details_resources))
                } else if (openTab == "HomeworkFragment") {
                    binding.viewPager.currentItem =
                        pagerAdapter.getTabPosition(getString(R.string.view_pager_batch_details_homework))
                } else if (openTab == pagerAdapter.getTabPosition(getString(R.string.view_pager_batch_details_study_material)).toString()) {
                    binding.viewPager.currentItem =
                        pagerAdapter.getTabPosition(getString(R.string.view_pager_batch_details_study_material))
                } else if (openTab == pagerAdapter.getTabPosition(getString(R.string.view_pager_batch_details_live)).toString()) {
                    binding.viewPager.currentItem =
                        pagerAdapter.getTabPosition(getString(R.string.view_pager_batch_details_live))
                } else {
                    // For any other value, openTab is upper-cased and looked up as a tab title, so
                    // "videos" is looked up as "VIDEOS".
                    val index =
                        pagerAdapter.getTabPosition(openTab?.uppercase(Locale.ROOT))
                    // The pager moves only when the lookup passes the isInvalid check and the
                    // index is below the page count; otherwise the current page stays.
                    if (!index.isInvalid() && index < pagerAdapter.count) binding.viewPager.currentItem =
                        index
                }
            }
        }
    }

    /**
     * Builds an event with ACTION, batchId and batchCode and sends it to EventTracker only when
     * the message for the tab is not empty. Any exception is passed to ErrorLogger, so a tracking
     * problem cannot break page switching.
     */
    private fun trackTabSelected(tab: CharSequence?, batchId: Int, batchCode: String) {
        try {
            val tabName = tab.toString()
            val message = when (tabName.uppercase(Locale.ROOT)) {
                else -> ""
            }
            if ("" != message) {
                val properties = HashMap<String, Any>()
                properties["ACTION"] = message
                properties["batchId"] = batchId
                properties["batchCode"] = batchCode
                EventTracker.track(properties, this)
            }
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    /**
     * The presenter is detached only if it was injected, because the early finish in onCreate
     * never injects it.
     */
    override fun onDestroy() {
        if (::presenter.isInitialized) presenter.detachView()
        super.onDestroy()
    }

    /**
     * Every back press ends the screen through finishWithResult, so the caller always receives
     * RESULT_OK.
     */
    override fun onBackPressed() {
        finishWithResult()
    }

    /**
     * Finishes the screen with an OK result for its parent.
     */
    private fun finishWithResult() {
        // The result intent carries no extras; the caller only learns that the screen closed with
        // RESULT_OK.
        val returnIntent = Intent()
        setResult(RESULT_OK, returnIntent)
        finish()
    }

    override fun onViewReady() {}

    override fun onListUpdated() {}

    override fun getBatchCode(): String {
        return batch?.createdDate ?: ""
    }

    override fun onRefreshChanged(isSelected: Boolean) {}

}
