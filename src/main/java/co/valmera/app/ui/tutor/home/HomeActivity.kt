/*
 * Runs the tutor home screen: a ViewPager of tab fragments paired with a bottom navigation menu,
 * both built from the tab list that HomeScreensViewModel loads. onCreate creates the view model,
 * views and Intercom, then starts loadHomeData before subscribing to the view model's LiveData
 * streams. When the tab result arrives, setupBottomTabs fills the pager adapter and the menu, then
 * setupNavigation links page changes and menu clicks in both directions. The fields bottomTabs,
 * selectedTabIndex, tabName, batchCode, pendingMessage and callHelp carry state between intent
 * handling, tab setup and the page listener, which swaps the FAB, logs analytics and loads each
 * page's data the first time it is shown.
 */
package co.valmera.app.ui.tutor.home

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.base.ToolbarItem
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.chat.DbMessage
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.model.tabs.BottomTabs
import co.valmera.app.data.model.tabs.BottomTabsResponse
import co.valmera.app.data.model.tabs.CallHelpModel
import co.valmera.app.ui.base.BaseHomeActivity
import co.valmera.app.ui.common.appSharability.data.AnalyticsEventData
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import co.valmera.app.ui.common.chatV2.FeedbackActivity
import co.valmera.app.ui.common.chatV2.options.CategoryActivity
import co.valmera.app.ui.common.freeresources.FreeResourcesActivity
import co.valmera.app.ui.common.surveymonkey.SMSurveyActivity
import co.valmera.app.ui.tutor.batchdetails.students.StudentsFragment
import co.valmera.app.ui.tutor.home.chatslist.ChatsListFragment
import co.valmera.app.ui.tutor.home.dashboard.DashboardFragment
import co.valmera.app.ui.tutor.home.timetable.list.TimeTableFragment
import co.valmera.app.ui.tutor.upgradepro.UpgradeProTutorFragment

import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.surveymonkey.surveymonkeyandroidsdk.SMFeedbackFragment

import io.intercom.android.sdk.Intercom

import co.valmera.app.data.analytics.AnalyticsTracker
import co.valmera.app.data.analytics.events.Analytics2
import co.valmera.app.databinding.HomeBinding
import co.valmera.app.databinding.ToolbarImageBinding
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.PlaceholderFragment
import co.valmera.app.ui.common.dynamic.DynamicFragmentFactory
import co.valmera.app.ui.common.legacystore.StoreFragmentFactory
import co.valmera.app.ui.common.profile.ProfileFragment
import main.app.core.ui.student.attendance.LiveSessionViewModel
import main.app.core.ui.common.profile.options.ProfileOptions
import main.app.core.ui.common.sharing.SharingListener
import main.app.core.ui.common.sharing.dialog.ShareUtils
import co.valmera.app.ui.common.store.FragmentFactory as StoreFragment
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.adapter.TabPagerAdapter
import main.app.core.ui.tutor.home.HomeScreensViewModel
import main.app.core.ui.tutor.home.batches.BatchesTutorFragmentMarker
import main.app.core.ui.tutor.tooltip.helper.TooltipHelper
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.AppLogger
import co.valmera.app.utils.DateUtils3
import co.valmera.app.utils.DeeplinkNavigator
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.ImageLoader
import co.valmera.app.utils.events.PlayerActionEvent
import main.app.core.utils.livedata.ViewEvent

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale

import javax.inject.Inject

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the callback interfaces of the tab fragments, profile options, live sessions and
 * sharing, so those components call back into this activity. pagerAdapter, used throughout, is not
 * declared here; it maps tab screen names to pager positions and returns the fragment for each
 * position.
 */
class HomeActivity : BaseHomeActivity(),
    BatchesTutorFragmentMarker.Listener,
    TimeTableFragment.OnFragmentInteractionListener,
    ChatsListFragment.OnFragmentInteractionListener,
    ProfileOptions.Listener,
    LiveSessionViewModel.Listener,
    ProfileFragment.Listener,
    SharingListener {

    /**
     * Filled by getActivityComponent().inject(this) in initViewModel, so it is unusable until
     * onCreate has run that method.
     */
    @Inject
    lateinit var tooltipHelper: TooltipHelper

    /**
     * Assigned in initViewModel; reading it earlier throws UninitializedPropertyAccessException,
     * and the base-class getters below depend on it.
     */
    lateinit var tutorHomeViewModel: HomeScreensViewModel

    /**
     * Inflated in onCreate before setContentView; every view access in this class goes through it.
     */
    lateinit var binding: HomeBinding

    /**
     * Read from the BATCH_REQUEST notification JSON and handed to the batches fragment when that
     * fragment is first created in setupBottomTabs.
     */
    private var batchCode: String? = null
    /**
     * Screen name that navigateToTab searches for in bottomTabs; it comes from the PARAM_TAB_NAME
     * extra, a notification type, or handleHomeTabId.
     */
    private var tabName: String? = null
    /**
     * Chat message carried by a NEW_MESSAGE notification, passed to ChatsListFragment when that
     * tab is built.
     */
    private var pendingMessage: DbMessage? = null
    private var callHelp: CallHelpModel? = null // Passed to the home tab when the call help button is clicked
    /**
     * Tab list as set up, capped at five by onBottomTabsStatus; a position in this list is used as
     * a pager page, a menu item index and a badge index.
     */
    private var bottomTabs: ArrayList<BottomTabs>? = null
    /**
     * Page that was selected before the current change; onPageSelected reads it first to restore
     * that tab's unselected icon, then overwrites it.
     */
    private var selectedTabIndex: Int = 0

    override fun getHomeBinding(): HomeBinding {
        return binding
    }

    override fun getHomeViewModel(): HomeScreensViewModel {
        return tutorHomeViewModel
    }

    override fun getOrganizationDetails(): OrganizationDetails? {
        return tutorHomeViewModel.getOrganizationDetails()
    }

    /**
     * Reacts to every page change: restores the old tab icon, refreshes lists, pauses playback,
     * sets the FAB per fragment type, logs navigation analytics and lazily loads the page's data.
     */
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        @SuppressLint("RestrictedApi")
        override fun onPageSelected(position: Int) {
            bottomTabs?.run {
                // Puts the plain imageUrl back on the tab being left; the highlighted
                // selectedImageUrl is loaded by the bottom navigation listener in setupNavigation.
                loadTabIcon(iconUrl = this[selectedTabIndex].imageUrl,
                    tabId = AppConstants.TabScreen.getInstance(this[selectedTabIndex].screen).value)
            }

            // Updated only after the old icon is reset, because that reset needs the previous
            // index.
            selectedTabIndex = position

            refreshFragments()

            clearSearchQuery()

            // The cast throws ClassCastException if the page at this position is not a
            // BaseFragment.
            val currentFrag = pagerAdapter.getItem(position) as BaseFragment
            tutorHomeViewModel.isBatchCreationBlocked()
            // Pages other than the dynamic home/grow fragment get a pause event so media started
            // there stops when the user leaves.
            if (currentFrag !is DynamicFragmentFactory) {
                (getActivityContext().applicationContext as ValmeraApplication).liveEventBus
                    .post(PlayerActionEvent(AppConstants.PlayerAction.PLAYER_ACTION_PAUSE, null))
            }

            // Clears the badge on the tab being opened, such as the chat badge raised by
            // onSocketEvent.
            setBadgeVisibleAt(selectedTabIndex, false)

            when (currentFrag) {
                is BatchesTutorFragmentMarker -> {
                    // The add-batch FAB is hidden when either the add restriction or the creation
                    // block applies; otherwise it shows with the plus icon.
                    if (tutorHomeViewModel.hasAddBatchRestriction() || tutorHomeViewModel.isBatchCreationBlocked()) {
                        binding.fab.hide()
                    } else {
                        binding.fab.setImageDrawable(resources.getDrawable(R.drawable.ic_add_plus))
                        binding.fab.show()
                    }
                    if (tutorHomeViewModel.isTutorLoggedIn()) {
                        AnalyticsTracker.trackNavClick(this@HomeActivity, "Batch nav Click")
                    }
                }

                is ChatsListFragment -> {
                    currentFrag.onTabSelected()
                    binding.fab.hide()
                    val chatAnalyticsMap: HashMap<String, Any> = HashMap<String, Any>()
                    chatAnalyticsMap["screen_name"] = "home"
                    if (tutorHomeViewModel.isTutorLoggedIn()) chatAnalyticsMap["tutor_id"] = tutorHomeViewModel.getDataManager().getTutorId()
                    Analytics2.logEvent(
                        "chat_icon_click", chatAnalyticsMap, this@HomeActivity)
                    onChatsTabSelected()
                }

                is DashboardFragment -> {
                    currentFrag.onTabSelected()
                    binding.fab.hide()
                    if (tutorHomeViewModel.isTutorLoggedIn()) {
                        AnalyticsTracker.trackNavClick(this@HomeActivity, "Reports Nav Click")
                    }
                }

                is DynamicFragmentFactory -> {
                    if (tutorHomeViewModel.isTutorPremium()) {
                        // Screen name of the new tab, used to tell the GROW tab apart from HOME,
                        // which share the DynamicFragmentFactory type.
                        val currentTabScreenName: String? = bottomTabs?.get(selectedTabIndex)?.screen
                        // The call FAB appears only for premium tutors on GROW when the
                        // organization's isInternational flag is enabled and callHelp was
                        // delivered with the tabs; onDrawerActionClick then hands callHelp to the
                        // fragment.
                        if (AppConstants.TabScreen.getInstance(currentTabScreenName).value == AppConstants.TabScreen.GROW.value
                            && ViewUtils.isEnabled(tutorHomeViewModel.getSavedOrganizationDetails()?.isInternational)
                            && callHelp != null) {
                            binding.fab.show()
                            binding.fab.setImageDrawable(resources.getDrawable(R.drawable.ic_call))
                        } else {
                            binding.fab.hide()
                        }
                    } else {
                        binding.fab.hide()
                    }

                    if (tutorHomeViewModel.isTutorLoggedIn()) {
                        AnalyticsTracker.trackNavClick(this@HomeActivity, "Home nav Click")
                    }
                }

                is StoreFragment -> {
                    binding.fab.hide()
                    if (tutorHomeViewModel.isTutorLoggedIn()) {
                        AnalyticsTracker.trackNavClick(this@HomeActivity, "Store nav Click")
                    }
                    val storeAnalyticsMap: HashMap<String, Any> = HashMap<String, Any>()
                    Analytics2.logEvent(
                        "store_icon_click", storeAnalyticsMap, this@HomeActivity
                    )
                }

                is StoreFragmentFactory -> {
                    binding.fab.hide()
                }

                is ProfileFragment -> {
                    binding.fab.hide()
                }

                is TimeTableFragment -> {
                    binding.fab.setImageDrawable(resources.getDrawable(R.drawable.ic_add_plus))
                    binding.fab.show()
                    if (tutorHomeViewModel.isTutorLoggedIn()) {
                        AnalyticsTracker.trackNavClick(this@HomeActivity, "Timetable nav Click")
                    }
                }
            }

            // Loads each page once, on first selection, and only when the fragment is attached;
            // later selections rely on refresh() calls instead.
            if (!currentFrag.isDataLoaded() && currentFrag.isAdded) {
                currentFrag.loadData()
            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageScrollStateChanged(state: Int) {

        }
    }

    /**
     * Handles the tab-list request. On success callHelp is saved first, then the tabs go to
     * setupBottomTabs; when ViewUtils.isGreaterThan reports more than five tabs, only subList(0,
     * 5) is used, so seven tabs keep indexes 0–4 and the copy into a new ArrayList detaches it
     * from the original list.
     */
    private fun onBottomTabsStatus(resource: Resource<BottomTabsResponse>) {
        when (resource.status) {
            ResourceStatus.LOADING -> {
                showLoading()
            }
            ResourceStatus.SUCCESS -> {
                hideLoading()
                // Stored before the tabs are set up so the FAB checks in setupBottomTabs and the
                // page listener can see it.
                resource.data?.data?.callHelp?.run {
                    callHelp = this
                }
                resource.data?.data?.tabs?.run {
                    if (ViewUtils.isGreaterThan(size, 5)) {
                        setupBottomTabs(ArrayList(this.subList(0, 5)), resource.data?.data?.subscription)
                    } else {
                        setupBottomTabs(this, resource.data?.data?.subscription)
                    }
                }
            }
            ResourceStatus.ERROR -> {
                hideLoading()
                // Shows the retry layout; loadHomeAgain reissues the same home-data request.
                showRetryLayout(null, null)
            }
            else -> {
            }
        }
    }

    override fun loadHomeAgain() {
        tutorHomeViewModel.loadHomeData()
    }

    private fun onToolbarItemsLoaded(event: ViewEvent<ArrayList<ToolbarItem>>) {
        // Content is taken only while the event still reports it has some, so a redelivered event
        // does not add the toolbar icons again.
        if (event.hasContent()) {
            addToolbarItems(event.getContent())
        }
    }

    private fun onCategoryFlagChanged(flag: Boolean?) {
        if (flag == true) {
            openCategoryIfPending()
        }
    }

    private fun onAppSharingLoaded(event: ViewEvent<AppSharingData>) {
        if (event.hasContent()) {
            showAppSharing(event.getContent())
        }
    }

    /**
     * Home tab id result: the string is parsed with Integer.parseInt, which throws
     * NumberFormatException for non-numeric text, and handleHomeTabId then chooses between batch
     * details (0) and the home tab (any other value).
     */
    private fun onHomeTabIdStatus(resource: Resource<String>) {
        when (resource.status) {
            ResourceStatus.LOADING -> {
                showLoading()
            }
            ResourceStatus.SUCCESS -> {
                hideLoading()
                resource.data?.run {
                    handleHomeTabId(Integer.parseInt(this))
                }
            }
            ResourceStatus.ERROR -> {
                hideLoading()
            }
            else -> {
            }
        }
    }

    private fun onDeeplinkScreenChanged(surveyHash: String?) {
        handleSurveyHash(surveyHash)
    }

    private fun onDeeplinkReceived(dModel: DeeplinkModel) {
        DeeplinkNavigator.openDeeplink(this, dModel, tutorHomeViewModel.getDeeplinkExtras())
    }

    private fun onFeedbackStatus(resource: Resource<*>) {
        when (resource.status) {
            // Only a successful result matters; the pending feedback screen opens once, gated by
            // the application flag in openFeedbackIfPending.
            ResourceStatus.SUCCESS -> {
                openFeedbackIfPending()
            }
            else -> {
            }
        }
    }

    /**
     * Observers use the activity as lifecycle owner; LiveData hands the latest value to a newly
     * active observer, so results produced by loadHomeData before this call are still handled.
     */
    private fun observeHomeViewModel() {
        tutorHomeViewModel.getBottomTabsLiveData().observe(this) { onBottomTabsStatus(it) }
        tutorHomeViewModel.getToolbarItemsLiveData().observe(this) { onToolbarItemsLoaded(it) }
        tutorHomeViewModel.getOpenCategoryLiveData().observe(this) { onCategoryFlagChanged(it) }
        tutorHomeViewModel.getAppSharingLiveData().observe(this) { onAppSharingLoaded(it) }
        tutorHomeViewModel.getHomeTabIdLiveData().observe(this) { onHomeTabIdStatus(it) }
        tutorHomeViewModel.getSurveyHashLiveData().observe(this) { onDeeplinkScreenChanged(it) }
        tutorHomeViewModel.getDeeplinkLiveData().observe(this) { onDeeplinkReceived(it) }
        tutorHomeViewModel.getFeedbackLiveData().observe(this) { onFeedbackStatus(it) }
    }

    /**
     * Order matters: the view model must exist before the survey check and loadHomeData, and
     * observers are attached last, after the home data request and the material screen check.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = HomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initViewModel()
        initViews()
        initIntercom()
        // A survey hash passed in the launch intent is checked and possibly shown right away.
        if (intent.hasExtra("PARAM_SURVEY_HASH") && !TextUtils.isEmpty(intent.getStringExtra("PARAM_SURVEY_HASH"))) {
            handleSurveyHash(intent.getStringExtra("PARAM_SURVEY_HASH"))
        }
        tutorHomeViewModel.loadHomeData()
        openMaterialIfRequested()
        observeHomeViewModel()
    }

    /**
     * Each lifecycle callback posts a player action on the application-wide event bus so any
     * player listening there follows the screen state.
     */
    override fun onDestroy() {
        super.onDestroy()
        (getActivityContext().applicationContext as ValmeraApplication).liveEventBus
            .post(PlayerActionEvent(AppConstants.PlayerAction.PLAYER_ACTION_PAUSE, null))
    }

    override fun onPause() {
        super.onPause()
        (getActivityContext().applicationContext as ValmeraApplication).liveEventBus
            .post(PlayerActionEvent(AppConstants.PlayerAction.PLAYER_ACTION_PAUSE, null))
    }

    /**
     * Resume is the only callback that posts a resume action; pause, stop and destroy all post a
     * halting action.
     */
    override fun onResume() {
        super.onResume()
        (getActivityContext().applicationContext as ValmeraApplication).liveEventBus
            .post(PlayerActionEvent(AppConstants.PlayerAction.PLAYER_ACTION_RESUME, null))
    }

    override fun onStop() {
        super.onStop()
        (getActivityContext().applicationContext as ValmeraApplication).liveEventBus
            .post(PlayerActionEvent(AppConstants.PlayerAction.PLAYER_ACTION_STOP, null))
    }

    override fun getBottomTabs(): ArrayList<BottomTabs>? {
        return bottomTabs
    }

    /**
     * Uses the pager's current page, not selectedTabIndex, to decide whether the chats list is on
     * screen.
     */
    override fun isChatsTabSelected(): Boolean {
        val currentFrag = pagerAdapter.getItem(binding.viewPagerHome.currentItem) as BaseFragment
        return currentFrag is ChatsListFragment
    }

    override fun onHomeActionRequested() {
        performHomeAction()
    }

    fun showUpgradeDialog() {
        val upgradeProTutorFragment = UpgradeProTutorFragment()
        upgradeProTutorFragment.show(supportFragmentManager, UpgradeProTutorFragment.TAG)
    }

    /**
     *  Logs the share achievement event shown on app launch
     * */
    fun trackShareAchievement(featureName: String?, achievementNumber: String?) {
        try {
            val data: HashMap<String, Any> = HashMap<String, Any>()
            featureName?.let {
                data["feature_name"] = it
            }
            achievementNumber?.let {
                data["achieved_number"] = it
            }
            data["screen_name"] = "home"

            if (tutorHomeViewModel.isTutorLoggedIn()) data["tutor_id"] = tutorHomeViewModel.getDataManager().getTutorId()

            Analytics2.logEvent(
                "shareability_achievement_app_launch", data, this
            )
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    /**
     * Selects the tab whose screen equals tabName. Does nothing but log when bottomTabs is null;
     * otherwise the search runs later on the pager's message queue, after the adapter setup that
     * called it has finished.
     */
    fun navigateToTab() {
        val bottomTabs = getBottomTabs()
        if (bottomTabs == null) {
            ErrorLogger.logException(Exception("Error: Can't navigate to specific tab as tabs are empty"))
            return
        }
        binding.viewPagerHome.post {
            if (bottomTabs.isNotEmpty()) {
                var tabIndexToSelect = -1
                // return@loop leaves mapIndexed at the first match, ignoring case: tabName
                // "screen_chats" with tabs [HOME, BATCHES, CHATS] picks index 2.
                run loop@{
                    bottomTabs.mapIndexed { index, tab ->
                        if (tab.screen != null && tab.screen.equals(tabName, true)) {
                            tabIndexToSelect = index
                            return@loop
                        }
                    }
                }
                // Fallback when nothing matched: a request for SCREEN_STORE goes to a
                // SCREEN_STORE_OLD tab; this loop has no early exit, so the last such tab wins.
                if (tabIndexToSelect == -1) {
                    if (tabName.equals("SCREEN_STORE", true)) {
                        bottomTabs.mapIndexed { index, tab ->
                            if (tab.screen != null && tab.screen.equals("SCREEN_STORE_OLD", true)) {
                                tabIndexToSelect = index
                            }
                        }
                    }
                }
                // Selecting the menu item runs the bottom navigation listener, which moves the
                // pager; the size check skips tabs that have no menu item because of the five-item
                // cap.
                if (tabIndexToSelect != -1 && tabIndexToSelect < binding.bottomView.menu.size()) {
                    binding.bottomView.setSelectedItemId(AppConstants.TabScreen.getInstance(bottomTabs[tabIndexToSelect].screen).value)
                }
            }
        }
    }

    /**
     * Blank hashes (after trimming spaces and control characters) and devices below Lollipop are
     * ignored; the view model's shouldShowSurvey decides whether to fetch.
     */
    fun handleSurveyHash(surveyHash: String?) {
        if (surveyHash?.trim { it <= ' ' }?.isNotEmpty() == true && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (!tutorHomeViewModel.shouldShowSurvey(surveyHash)) {
                return
            }
            fetchSurvey(surveyHash)
        }
    }

    @SuppressLint("RtlHardcoded")
    override fun setupBottomTabs() {
        try {
            intent?.run {
                tabName = intent.getStringExtra("PARAM_TAB_NAME")
                if (!TextUtils.isEmpty(tabName)) return@run

                val type = getStringExtra("type")
                type?.run {
                    when {
                        this == AppConstants.NotificationType.BATCH_REQUEST.value -> {
                            val body = getStringExtra("param_json_object")
                            body?.run {
                                // A malformed param_json_object throws JSONException, caught by
                                // the outer handler, which leaves tabName unchanged.
                                val jsonObject = JSONObject(body)
                                batchCode = jsonObject.optString("batchCode")
                            }
                            tabName = StudentsFragment.TAG
                        }
                        this == AppConstants.NotificationType.SMS_REMINDER.value -> {
                            openSmsRecharge()
                        }
                        this == AppConstants.NotificationType.FEES_PAID_ONLINE.value -> {
                            openPayments()
                        }
                        this == AppConstants.NotificationType.PREMIUM_EXPIRY_REMIND.value -> {
                            binding.drawerLayout.openDrawer(Gravity.LEFT)
                        }
                        this == AppConstants.NotificationType.HELP_SUPPORT.value -> {
                            Intercom.client().displayMessenger()
                        }
                        this == AppConstants.NotificationType.HELP_SUPPORT_CHAT.value -> {
                            Intercom.client().displayMessageComposer("")
                        }
                        this == AppConstants.ChatNotificationType.NEW_MESSAGE.value -> {
                            // Saved so the chats tab can open this message once it is created in
                            // setupBottomTabs.
                            pendingMessage = getParcelableExtra<DbMessage>("param_message")
                            tabName = AppConstants.TabName.CHATS.value
                        }
                    }
                }
            }
        } catch (e: Exception) {
            AppLogger.log("Handle notification ERROR : ")
            ErrorLogger.logException(e)
        }
    }

    /**
     * Opens the free resources screen on top of home when the launch intent names SCREEN_MATERIAL,
     * forwarding its tab name and video id.
     */
    fun openMaterialIfRequested() {
        val screen = intent.getStringExtra("PARAM_ACTIVITY_NAME")
        if (screen?.equals("SCREEN_MATERIAL", true) == true) {
            FreeResourcesActivity.start(
                this,
                intent.getStringExtra("PARAM_TAB_NAME"),
                intent.getStringExtra("PARAM_VIDEO_ID")
            )
        }
    }

    /**
     * Links pager and menu. The page listener is registered before navigateToTab so the page
     * change caused by the posted selection reaches it.
     */
    fun setupNavigation() {
        binding.viewPagerHome.addOnPageChangeListener(pageChangeListener)

        tabName?.let {
            navigateToTab()
            // A batch code in the intent triggers a fetch of that batch's details alongside the
            // tab navigation.
            if (intent.hasExtra("PARAM_BATCH_CODE")) {
                val batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
                if (ViewUtils.isNonEmpty(batchCode)) tutorHomeViewModel.fetchBatchDetails(batchCode)
            }
        }

        // Menu click → pager page: the item id is mapped to a screen, the adapter gives that
        // screen's page, and the selected icon is loaded for the clicked tab. Returning true keeps
        // the item shown as selected.
        binding.bottomView.setOnNavigationItemSelectedListener { menuItem ->
            val hashMap: HashMap<String, Any> = HashMap<String, Any>()
            val instance = AppConstants.TabScreen.getInstance(menuItem.itemId)
            binding.viewPagerHome.setCurrentItem(pagerAdapter.getTabPosition(instance.getName()), true)
            bottomTabs?.find {
                it.screen != null && it.screen == instance.getName()
            }?.run {
                loadTabIcon(iconUrl = selectedImageUrl, tabId = menuItem.itemId) // displaying tab image on selection
            }

            hashMap["tabName"] = instance.getName()
            AnalyticsTracker.trackTabSelected(this, hashMap)
            true
        }

        // When the pager already stands past page 0 (for example after state restore), the
        // listener is run by hand for that page; page 0 gets its FAB and data load at the end of
        // setupBottomTabs instead.
        if (binding.viewPagerHome.currentItem > 0) {
            pageChangeListener.onPageSelected(binding.viewPagerHome.currentItem)
        }

        // Marks the menu item that matches the current page so both views agree before any posted
        // navigation runs.
        val currentScreen: BottomTabs? = bottomTabs?.get(binding.viewPagerHome.currentItem)
        currentScreen?.run {
            binding.bottomView.setSelectedItemId(AppConstants.TabScreen.getInstance(screen).value)
        }
    }

    /**
     * Builds the pager and menu from the tab list: saves the list, creates or reuses one fragment
     * per tab, adds up to five menu items with icons and badges, attaches the adapter, wires
     * navigation, then sets the FAB and loads data for the first visible page.
     */
    fun setupBottomTabs(tabs: ArrayList<BottomTabs>?, subscription: FixedModel?) {
        if (tabs == null) return
        setBottomTabs(tabs)

        val menu: Menu = binding.bottomView.getMenu()

        //setup viewpager with various fragments
        tabs.forEach { tab ->

            var fragment: Fragment? = TabPagerAdapter.findExistingFragment(
                supportFragmentManager, binding.viewPagerHome.id, pagerAdapter.getTabPosition(tab.screen)
            )

            // Picks the fragment type from the screen name; unknown screens get a
            // PlaceholderFragment. Batches, chats and store receive the values read from the
            // intent earlier.
            fragment = fragment ?: when (tab.screen) {
                "SCREEN_BATCHES" -> BatchesTutorFragmentMarker.newInstance(batchCode, tabName)
                "SCREEN_PROFILE" -> ProfileFragment.newInstance(tutorHomeViewModel.getCurrentUser().id, "")
                "SCREEN_TIMETABLE" -> TimeTableFragment.newInstance()
                "SCREEN_REPORTS" -> DashboardFragment.newInstance()
                "SCREEN_STORE_OLD" -> {
                    val tabId = if (intent.hasExtra("PARAM_TAB_ID")) intent.getStringExtra("PARAM_TAB_ID") else ""
                    tabId?.let { id -> StoreFragmentFactory.newInstance(id) }
                }
                "SCREEN_CHATS" -> ChatsListFragment.newInstanceForMessage(pendingMessage)
                "SCREEN_STORE" -> StoreFragment.newInstance(tab.query, if (intent.hasExtra("PARAM_TAB_ID")) intent.getStringExtra("PARAM_TAB_ID") else "", false)
                "SCREEN_GROW" -> DynamicFragmentFactory.newInstance(tab.query, null, false, tab.screen)
                "SCREEN_HOME" -> DynamicFragmentFactory.newInstance(tab.query, subscription, false, tab.screen)
                else -> PlaceholderFragment()
            }

            pagerAdapter.addFragment(fragment, tab.screen)

            // At most five menu items are added; the first item added (menu.size() == 1 just after
            // adding) gets its selected icon because page 0 starts out selected.
            if (menu.size() < 5) {
                menu.add(0, AppConstants.TabScreen.getInstance(tab.screen).value, 0, tab.name)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

                loadTabIcon(
                    iconUrl = if (menu.size() == 1) tab.selectedImageUrl else tab.imageUrl,
                    tabId = AppConstants.TabScreen.getInstance(tab.screen).value
                )

                // Highlighted tabs get a green badge; showTabBadge finds the index through
                // bottomTabs, which setBottomTabs filled at the top of this method.
                if (ViewUtils.isTrue(tab.isHighlighted)) showTabBadge(tab)
            }
        }

        // Tabs flagged as new get an extra badge view inside their item view; the first child of
        // the bottom view is cast to BottomNavigationMenuView and its children are taken in tab
        // order.
        for ((index, value) in tabs.withIndex()) {
            if (value.isNew == AppConstants.YesNo.YES.value) {
                val bottomNavigationMenuView: BottomNavigationMenuView = binding.bottomView.getChildAt(0) as BottomNavigationMenuView
                val view: View = bottomNavigationMenuView.getChildAt(index)
                val itemView: BottomNavigationItemView = view as BottomNavigationItemView
                val badge: View = LayoutInflater.from(this).inflate(R.layout.view_new_badge, itemView, false)
                itemView.addView(badge)
            }
        }

        binding.viewPagerHome.adapter = pagerAdapter
        // Keeping every page alive lets refreshFragments and the lazy loadData calls reach live
        // fragments on any tab.
        binding.viewPagerHome.offscreenPageLimit = pagerAdapter.count
        binding.tabLayout.setupWithViewPager(binding.viewPagerHome)

        setupNavigation() // navigate to specific tab if required,  this method changes the current page

        // Sets the FAB for the page showing now, since the page listener has not run for it.
        val currentScreen: String? = tabs[binding.viewPagerHome.currentItem].screen
        currentScreen?.run {
            when (this) {
                "SCREEN_GROW" -> {
                    if (!ViewUtils.isTrue(tutorHomeViewModel.getSavedOrganizationDetails()?.isInternational) || callHelp != null) {
                        binding.fab.setImageDrawable(resources.getDrawable(R.drawable.ic_call))
                        binding.fab.show()
                    } else {
                        binding.fab.hide()
                    }
                }
                "SCREEN_TIMETABLE" -> binding.fab.show()
                "SCREEN_BATCHES" -> binding.fab.show()
            }
        }

        // Loads the first visible page's data here because no page selection event fires for it;
        // failures are logged.
        try {
            (pagerAdapter.getItem(binding.viewPagerHome.currentItem) as? BaseFragment)?.run {
                if (isAdded) {
                    this.loadData()
                }
            }
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    /**
     * index is a menu position; getItem throws for an index outside the menu. The badge colour is
     * set to green each time it is shown or hidden.
     */
    fun setBadgeVisibleAt(index: Int, visible: Boolean) {
        binding.bottomView.getMenu().getItem(index).getItemId().run {
            binding.bottomView.getOrCreateBadge(this).isVisible = visible
            binding.bottomView.getOrCreateBadge(this).backgroundColor = Color.GREEN
        }
    }

    /**
     * Looks up the tab's position in bottomTabs and shows a green badge on the menu item at that
     * position.
     */
    fun showTabBadge(tab: BottomTabs) {
        bottomTabs?.indexOf(tab)?.run {
            val menu = binding.bottomView.getMenu()
            val item = menu.getItem(this)
            val badge = binding.bottomView.getOrCreateBadge(item.itemId)
            badge.isVisible = true
            badge.backgroundColor = Color.GREEN
        }
    }

    /**
     * Permission checks and grants are delegated to the view model.
     */
    override fun requestPermissions(vararg permissions: String): Array<String> {
        return tutorHomeViewModel.checkPermissions(*permissions)
    }

    override fun onPermissionAccepted() {
        tutorHomeViewModel.onPermissionsGranted()
    }

    /**
     * The view model comes from the inherited factory; injection follows, making tooltipHelper
     * available.
     */
    fun initViewModel() {
        tutorHomeViewModel = ViewModelProvider(this, viewModelFactory)[HomeScreensViewModel::class.java]
        getActivityComponent().inject(this)
    }

    /**
     * Search text is forwarded only when the profile page is showing; other pages ignore it.
     */
    override fun onSearchQueryChanged(name: String) {
        val currentFrag = pagerAdapter.getItem(binding.viewPagerHome.currentItem) as BaseFragment
        when (currentFrag) {
            is ProfileFragment -> {
                currentFrag.onSearchQueryChanged(name)
            }
        }
    }

    /**
     * Tab visibility requests are likewise passed only to the profile page.
     */
    override fun setTabVisibility(visible: Boolean) {
        val currentFrag = pagerAdapter.getItem(binding.viewPagerHome.currentItem) as BaseFragment
        when (currentFrag) {
            is ProfileFragment -> {
                currentFrag.setTabVisibility(visible)
            }
        }
    }

    /**
     * Routes the add/call action to the current page: add on batches, timetable or chats, and
     * callHelp on the dynamic page when it exists. fromScreen is recorded only for timetable and
     * chat, but the action click is tracked for every page.
     */
    override fun onDrawerActionClick() {
        try {
            val hashMap = HashMap<String, Any>()

            val currentFrag = pagerAdapter.getItem(binding.viewPagerHome.currentItem)

            when (currentFrag) {
                is BatchesTutorFragmentMarker -> {
                    currentFrag.onAddClicked()
                    if (tutorHomeViewModel.isTutorLoggedIn()) {
                        val batchAnalyticsMap: HashMap<String, Any> = HashMap<String, Any>()
                        batchAnalyticsMap["screen_name"] = "batch"
                        batchAnalyticsMap["tutor_id"] = tutorHomeViewModel.getTutorDetails().tutorId
                        Analytics2.logEvent(
                            "batch_listing_add_icon_click", batchAnalyticsMap, this
                        )
                    }
                }
                is TimeTableFragment -> {
                    hashMap["fromScreen"] = "TIMETABLE"
                    currentFrag.onAddClicked()
                }
                is ChatsListFragment -> {
                    hashMap["fromScreen"] = "CHAT"
                    currentFrag.onAddClicked()
                }
                is DynamicFragmentFactory -> {
                    callHelp?.run {
                        currentFrag.onCallHelpClicked(this)
                    }
                }
            }
            AnalyticsTracker.trackActionClick(this, hashMap)
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    /**
     * Replaces the tab list used for index lookups by navigation, badges and the page listener.
     */
    fun setBottomTabs(bottomTabs: ArrayList<BottomTabs>?) {
        this.bottomTabs = bottomTabs
    }

    /**
     * Shows a toolbar coach mark at most once per day up to visibilityCount times, using one
     * stored counter and date. Example with visibilityCount 3: counter 0 → shown, counter 1 with
     * today's date; later that day 1 < 3 but the date matches, so skipped; next day shown, counter
     * 2; after the third showing 3 < 3 fails and it stops.
     */
    fun showCoachMarkIfNeeded(item: ToolbarItem, itemView: ImageView) {
        if (item.coachMark == null) return

        if ((item.coachMark?.coachMarkText?.isNotEmpty() == true)
            && (item.coachMark?.ctaText?.isNotEmpty() == true)
            && (item.coachMark?.visibilityCount != null)) {

            // A zero or negative visibilityCount turns the coach mark off.
            if (item.coachMark?.visibilityCount == 0 || (item.coachMark?.visibilityCount ?: 0) <= 0) return

            val currentDate = Date()
            val formatter = SimpleDateFormat(DateUtils3.DATE_FORMAT, Locale.getDefault())
            val currentDateString = formatter.format(currentDate)

            // The very first showing skips the date check.
            if (tutorHomeViewModel.getDataManager().getCoachMarkShownCount() == 0) {
                showCoachMark(item, itemView)
                val currentDate = Date()
                val formatter = SimpleDateFormat(DateUtils3.DATE_FORMAT, Locale.getDefault())
                val currentDateString = formatter.format(currentDate)
                tutorHomeViewModel.getDataManager().setCoachMarkShownCount(tutorHomeViewModel.getDataManager().getCoachMarkShownCount() + 1)
                tutorHomeViewModel.getDataManager().setCoachMarkShownDate(currentDateString)
                Log.d("shown_counter", "shown :${tutorHomeViewModel.getDataManager().getCoachMarkShownCount()}")
            } else {
                if (tutorHomeViewModel.getDataManager().getCoachMarkShownCount() < (item.coachMark?.visibilityCount ?: 0)
                    && tutorHomeViewModel.getDataManager().getCoachMarkShownDate() != currentDateString) {
                    showCoachMark(item, itemView)
                    tutorHomeViewModel.getDataManager().setCoachMarkShownCount(tutorHomeViewModel.getDataManager().getCoachMarkShownCount() + 1)
                    tutorHomeViewModel.getDataManager().setCoachMarkShownDate(currentDateString)
                }
            }
        }
    }

    /**
     * Shows the tooltip below the icon, passing the data manager and visibilityCount on to
     * TooltipHelper; null texts are replaced by empty strings.
     */
    fun showCoachMark(item: ToolbarItem, itemView: ImageView) {
        if (item.coachMark == null) return

        if ((item.coachMark?.coachMarkText != null)
            && (item.coachMark?.ctaText != null)
            && (item.coachMark?.visibilityCount != null)) {
            tooltipHelper.showTooltip(itemView, item.coachMark?.coachMarkText ?: "", item.coachMark?.ctaText ?: "",
                Gravity.BOTTOM, tutorHomeViewModel.getDataManager(), item.coachMark?.visibilityCount ?: 0, this)
        }
    }

    /**
     * Consumes the application-level isInitialized flag so the category screen opens once for each
     * time the flag is set.
     */
    fun openCategoryIfPending() {
        (application as ValmeraApplication).run {
            if (isInitialized) {
                isInitialized = false
                this@HomeActivity.startActivity(Intent(getActivityContext(), CategoryActivity::class.java))
            }
        }
    }

    /**
     * Same one-shot pattern with isActive for the feedback screen.
     */
    fun openFeedbackIfPending() {
        (application as ValmeraApplication).run {
            if (isActive) {
                isActive = false
                this@HomeActivity.startActivity(Intent(getActivityContext(), FeedbackActivity::class.java))
            }
        }
    }

    /**
     * A chat "message" socket event badges the chats tab unless that tab is already selected;
     * context and type are compared ignoring case.
     */
    override fun onSocketEvent(globalSocketEvent: GlobalSocketEvent?) {
        super.onSocketEvent(globalSocketEvent)
        if (globalSocketEvent != null
            && globalSocketEvent.context?.equals("chat", true) == true
            && globalSocketEvent.type?.equals("message", true) == true) {
            bottomTabs?.run {
                val tabIndex = findTabIndex("SCREEN_CHATS", this)
                tabIndex?.run {
                    if (this != selectedTabIndex) {
                        setBadgeVisibleAt(this, true)
                    }
                }
            }
        }
    }

    /**
     * Fills the analytics data from the feature name, shows the share dialog with this activity as
     * listener, then logs the launch achievement.
     */
    fun showAppSharing(appSharingData: AppSharingData?) {
        if (appSharingData != null) {
            appSharingData.analyticsEventData = AnalyticsEventData(appSharingData.featureName, null)
            ShareUtils.create(this, appSharingData, this).show()
            //For Analytics tracking
            trackShareAchievement(appSharingData.featureName, appSharingData.templateData?.achievedNumber)
        }
    }

    /**
     * Adds one clickable icon per item that has an icon URL; items without one are skipped.
     * Repeated calls append more icons, since existing ones are not removed.
     */
    fun addToolbarItems(toolbarItems: ArrayList<ToolbarItem>?) {
        if (toolbarItems.isNullOrEmpty()) return

        toolbarItems.forEach { toolbarItem ->
            if (toolbarItem.iconUrl?.isNotEmpty() == true) {
                val toolbarImageBinding = ToolbarImageBinding.inflate(LayoutInflater.from(this))
                val toolbarImage = toolbarImageBinding.toolbarImage
                ImageLoader.loadImage(toolbarImage, toolbarItem.iconUrl)
                binding.toolbarItemsLayout.addView(toolbarImageBinding.root)
                // Clicking opens the item's deeplink, if any, then logs marketing collateral
                // clicks.
                toolbarImage.setOnClickListener {
                    toolbarItem.deeplink?.let { deeplink ->
                        DeeplinkNavigator.openDeeplink(this, deeplink, null)
                    }

                    //For Analytics tracking
                    toolbarItem.deeplink?.screen?.run {
                        // This match on the screen name is case-sensitive, unlike the tab name
                        // matches elsewhere.
                        if (equals("SCREEN_MARKETING_COLLATERAL")) trackMarketingCollateral()
                    }
                }
                showCoachMarkIfNeeded(toolbarItem, toolbarImage)
            }
        }
    }

    //For Analytics tracking
    fun trackMarketingCollateral() {
        try {
            val hashMap: HashMap<String, Any> = HashMap<String, Any>()
            hashMap["CT_APP_VERSION"] = "1.4.63.5"
            AnalyticsTracker.trackMarketingCollateralClick(this, hashMap)
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    /**
     * Loads a tab icon with Glide as a 48×48 bitmap and puts it on the menu item with that id. The
     * item is looked up when the bitmap arrives, so if no such item exists the result is dropped.
     */
    fun loadTabIcon(iconUrl: String?, tabId: Int) {
        com.bumptech.glide.Glide.with(baseContext).applyDefaultRequestOptions(com.bumptech.glide.request.RequestOptions().override(48)).asBitmap().load(iconUrl)
            .into(object : com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?) {
                    val item = binding.bottomView.menu.findItem(tabId)
                    if (item != null) {
                        item.setIcon(BitmapDrawable(resources, resource))
                    }
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    // retry the icon over plain http
                    com.bumptech.glide.Glide.with(baseContext).asBitmap()
                        .load(iconUrl?.replace("https://", "http://", false))
                        .into(object : com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?) {
                                val item = binding.bottomView.menu.findItem(tabId)
                                if (item != null) {
                                    item.setIcon(BitmapDrawable(resources, resource))
                                }
                            }
                        })
                }
            })
    }

    /**
     * Builds the SurveyMonkey URL from the hash and buildUserInfo, then runs SurveyTask, which
     * reports in onPostExecute whether the collector is open.
     */
    fun fetchSurvey(SURVEY_HASH: String?) {
        val surveyUrl: String =
            com.surveymonkey.surveymonkeyandroidsdk.utils.SMNetworkUtils.buildURL(SURVEY_HASH, buildUserInfo())

        val surveyTask = SurveyTask(surveyUrl, this, SURVEY_HASH)
        surveyTask.execute(surveyUrl)
    }

    /**
     * Collects user fields for the survey URL. Each put has its own try, so one failure drops only
     * that field. Null id or org id become the text "null" through String.valueOf, and unknown
     * user types are reported as TUTOR.
     */
    fun buildUserInfo(): JSONObject {
        var userBaseModel: UserBaseModel? = null
        try {
            userBaseModel = tutorHomeViewModel.getCurrentUser()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        val userInfo = JSONObject()
        try {
            userInfo.put("userId", java.lang.String.valueOf(userBaseModel?.id))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            userInfo.put("email", userBaseModel?.email.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            userInfo.put("orgCode", tutorHomeViewModel.getOrganizationDetails()?.orgCode)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        try {
            userInfo.put("orgId", java.lang.String.valueOf(tutorHomeViewModel.getOrganizationDetails()?.orgId))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        try {
            userInfo.put("isTutorPremium", (if (tutorHomeViewModel.isTutorPremium()) 1 else 0).toString())
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        try {
            userInfo.put("userType", when (userBaseModel?.type) {
                AppConstants.UserType2.STUDENT.value -> {
                    "STUDENT"
                }
                AppConstants.UserType2.PARENT.value -> {
                    "PARENT"
                }
                AppConstants.UserType2.TUTOR.value -> {
                    "TUTOR"
                }
                else -> {
                    "TUTOR"
                }
            })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        try {
            // Drops the first three characters of the mobile number; a number shorter than three
            // characters throws, is caught, and phoneNo is left out.
            userInfo.put("phoneNo",
                userBaseModel?.mobile?.substring(3))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        return userInfo
    }

    /*
    * SurveyMonkey
    * */
    class SurveyTask internal constructor(surveyUrl: String?, activity: HomeActivity, surveyHash: String?) : com.surveymonkey.surveymonkeyandroidsdk.utils.SurveyStatusTask() {
        private val surveyUrl: String?
        private val surveyHash: String?
        private val activity: HomeActivity
        /**
         * The survey opens only when collector_closed is false. A closed collector or a null
         * result clears ValmeraApplication.feedbackFragment. A missing key throws JSONException,
         * which is caught and leaves feedbackFragment unchanged.
         */
        override fun onPostExecute(result: JSONObject?) {
            try {
                if (result != null) {
                    val survey_status = result.getJSONObject("survey_status")
                    val html = result.getString("html")
                    //check if the collector is open or closed
                    val is_closed = survey_status.getBoolean("collector_closed")
                    if (!is_closed) {
                        //load html content into the SMFeedbackFragment
                        ValmeraApplication.feedbackFragment = SMFeedbackFragment.newInstance(surveyUrl, html, true)
                        // start new activity with the feedback fragment
                        activity.startActivity(Intent(activity, SMSurveyActivity::class.java).putExtra("PARAM_SURVEY_MONKEY_HASH", surveyHash))
                    } else {
                        ValmeraApplication.feedbackFragment = null
                    }
                } else {
                    ValmeraApplication.feedbackFragment = null
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        /**
         * Copies the constructor arguments into the fields read by onPostExecute.
         */
        init {
            this.surveyUrl = surveyUrl
            this.activity = activity
            this.surveyHash = surveyHash
        }
    }

    /**
     * Called on every page change; refreshes the batches, chats and timetable pages whichever page
     * is selected. Any exception is logged and stops the remaining refreshes.
     */
    fun refreshFragments() {
        try {
            for (i in 0 until pagerAdapter.count) {
                val fragment = pagerAdapter.getItem(i)
                when (fragment) {
                    is BatchesTutorFragmentMarker ->
                        fragment.refresh()
                    is ChatsListFragment ->
                        fragment.refresh()
                    is TimeTableFragment ->
                        fragment.refresh()
                }
            }
        } catch (ex: Exception) {
            ErrorLogger.logException(ex)
        }
    }

    /**
     * 0 opens the batch details named in the intent; any other id sets tabName to SCREEN_HOME and
     * navigates there.
     */
    fun handleHomeTabId(tabId: Int) {
        if (tabId == 0) {
            openBatchDetails()
        } else {
            tabName = "SCREEN_HOME"
            navigateToTab()
        }
    }

    /**
     * Opens batch details through a deeplink built from intent extras; the batch tab defaults to
     * OVERVIEW, and nothing opens when there is no batch code.
     */
    fun openBatchDetails() {
        val batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
        var batchTab = intent.getStringExtra("PARAM_BATCH_TAB_NAME")
        val videoId = intent.getStringExtra("PARAM_VIDEO_ID")
        if (TextUtils.isEmpty(batchTab)) batchTab = "OVERVIEW"
        if (!TextUtils.isEmpty(batchCode)) {
            val deepLinkModel = DeeplinkModel()
            deepLinkModel.screen = "SCREEN_BATCH_DETAILS"
            deepLinkModel.paramOne = batchCode
            deepLinkModel.paramTwo = batchTab
            deepLinkModel.paramThree = videoId
            DeeplinkNavigator.openDeeplink(this, deepLinkModel, null)
        }
    }


}
