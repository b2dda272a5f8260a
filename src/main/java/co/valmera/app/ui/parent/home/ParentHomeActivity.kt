/*
 * Runs the parent home screen: a ViewPager of tab fragments kept in step with a bottom navigation
 * menu, both built from the tab list that DrawerViewModel delivers. onCreate inflates the binding,
 * creates the view model, may launch FreeResourcesActivity, then subscribes to the view model's
 * LiveData. A successful tabs result reaches setupTabs, which creates or reuses one fragment per
 * tab, adds up to five menu items, attaches the adapter and calls setupListeners to wire the pager
 * and menu together. setupBottomTabs reads intent and push extras into tabName, batchCode and
 * chatMessage, and setupTabs uses those fields, so they only take effect if that method runs
 * before the tabs arrive. Every lifecycle callback below posts a player event on the application's
 * event bus.
 */
package co.valmera.app.ui.parent.home

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.analytics.AnalyticsTracker
import co.valmera.app.data.analytics.events.Analytics2
import co.valmera.app.data.model.chat.DbMessage
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel
import co.valmera.app.data.model.tabs.BottomTabs
import co.valmera.app.data.model.tabs.BottomTabsResponse
import co.valmera.app.databinding.ParentHomeBinding
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.BaseHomeActivity
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.PlaceholderFragment
import co.valmera.app.ui.common.chatV2.FeedbackActivity
import co.valmera.app.ui.common.chatV2.options.CategoryActivity
import co.valmera.app.ui.common.dynamic.DynamicFragmentFactory
import co.valmera.app.ui.common.freeresources.FreeResourcesActivity
import co.valmera.app.ui.common.legacystore.StoreFragmentFactory
import co.valmera.app.ui.common.profile.ProfileFragment
import co.valmera.app.ui.common.profile.batches.batch
import main.app.core.ui.student.attendance.LiveSessionViewModel
import co.valmera.app.ui.common.store.FragmentFactory
import co.valmera.app.ui.common.utils.adapter.TabPagerAdapter
import co.valmera.app.ui.common.utils.isAtLeast
import co.valmera.app.ui.common.utils.isNotNull
import co.valmera.app.ui.common.utils.isNotNullOrEmpty
import co.valmera.app.ui.common.utils.isTrue
import co.valmera.app.ui.home.viewmodel.DrawerViewModel
import co.valmera.app.ui.student.attendance.StudentAttendanceFragment
import co.valmera.app.ui.student.dashboard.StudentDashboardFragment
import co.valmera.app.ui.tutor.home.batches.BatchesFragmentMarker
import co.valmera.app.ui.tutor.home.chatslist.ChatsListFragment
import co.valmera.app.ui.tutor.home.timetable.list.TimeTableFragment
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.AppConstants.ChatTab
import co.valmera.app.utils.AppConstants.NotificationType
import co.valmera.app.utils.AppConstants.PlayerAction
import co.valmera.app.utils.AppConstants.TabScreen as ScreenType
import co.valmera.app.utils.AppConstants.YesNoFlag
import co.valmera.app.utils.AppLogger
import co.valmera.app.utils.DeeplinkNavigator
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.events.PlayerActionEvent
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import org.json.JSONObject

/**
 * Implements the tab fragments' listener interfaces so they can call back here; the search,
 * refresh and drawer-action overrides each act on whichever fragment is on the current pager page
 * and ignore the other types.
 */
class ParentHomeActivity : BaseHomeActivity(),
    BatchesFragmentMarker.Listener,
    TimeTableFragment.OnFragmentInteractionListener,
    ChatsListFragment.OnFragmentInteractionListener,
    batch.Listener, LiveSessionViewModel.Listener, ProfileFragment.ProfileListener {

    /**
     * Assigned first in onCreate; any access before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ParentHomeBinding
    /**
     * Assigned in initViewModel; getViewModel returns this field, so observers and anything
     * calling getViewModel must run after initViewModel, as onCreate orders them.
     */
    lateinit var parentHomeViewModel: DrawerViewModel

    /**
     * Taken from the push payload's batchCode key and handed to BatchesFragmentMarker.newInstance
     * when setupTabs creates the batches tab.
     */
    private var batchCode: String? = null
    /**
     * Screen name to jump to once tabs exist; setupListeners schedules selectTargetTab only when
     * this is non-null, and openTabFromId overwrites it with SCREEN_HOME.
     */
    private var tabName: String? = null

    /**
     * Parcelable message from a NEW_MESSAGE push, passed to
     * ChatsListFragment.newInstanceForMessage when the chats tab is created.
     */
    private var chatMessage: DbMessage? = null

    /**
     * The list given to setupTabs, capped at five by handleTabsResult; position i is both pager
     * page i and menu item i, which the badge and icon code rely on.
     */
    private var bottomTabs: ArrayList<BottomTabs>? = null

    /**
     * Pager position from the last onPageSelected call, starting at 0; it picks the outgoing tab's
     * icon and suppresses the chat badge on the tab being viewed.
     */
    private var selectedTabIndex = 0

    /**
     * Only onPageSelected does work; the scroll callbacks are empty.
     */
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {

        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        @SuppressLint("RestrictedApi")
        override fun onPageSelected(position: Int) {
            //set old tab menu icon
            bottomTabs?.let {
                // Runs before selectedTabIndex changes, so it restores the outgoing tab's
                // unselected imageUrl; onBottomNavItemSelected loads the selected image for the
                // incoming tab.
                loadMenuIcon(it[selectedTabIndex].imageUrl, ScreenType.getInstance(it[selectedTabIndex].screen).value)
            }

            //setup new tab
            selectedTabIndex = position

            // Every page change reloads chats and timetable on all pages and clears the search
            // text.
            refreshFragments()
            clearSearchQuery()

            // Leaving for any page that is not a DynamicFragmentFactory pauses the player, so
            // media started on a dynamic page stops once the user switches tabs.
            val selectedFragment = getPagerAdapter().getItem(position) as BaseFragment
            if (selectedFragment !is DynamicFragmentFactory) {
                (activityContext.applicationContext as ValmeraApplication).liveEventBus
                    .post(PlayerActionEvent(PlayerAction.PLAYER_ACTION_PAUSE, null))
            }
            // The newly shown tab's badge is hidden, which clears the chat badge raised by
            // onSocketEvent.
            setTabBadge(selectedTabIndex, false)
            // The listed page types hide the app bar; no branch shows it again, so other page
            // types keep whatever state the bar already had.
            when (selectedFragment) {
                is ChatsListFragment -> {
                    selectedFragment.onTabShown()
                    val params = hashMapOf<String, Any>().apply {
                        put("screen_name", "home")
                    }
                    Analytics2.track("chat_icon_click", params, this@ParentHomeActivity)
                    sendChatListOpenEvent()
                }
                is StudentDashboardFragment -> {
                    selectedFragment.registerTitleMatcher()
                    binding.appBar.hide()
                }
                is DynamicFragmentFactory -> binding.appBar.hide()
                is FragmentFactory -> binding.appBar.hide()
                is ProfileFragment -> binding.appBar.hide()
                is StoreFragmentFactory -> binding.appBar.hide()
            }
            // Triggers the first load only for a page that is attached and has not loaded data
            // yet, so returning to a tab does not reload it.
            if (!selectedFragment.isDataLoaded && selectedFragment.isAdded) selectedFragment.onReportsScreenShown()
        }
    }

    override fun getViewModel(): DrawerViewModel {
        return parentHomeViewModel
    }

    override fun getViewBinding(): ParentHomeBinding {
        return binding
    }

    /**
     * The binding must exist before setContentView, and the view model before initViews and the
     * observers, because getViewModel returns a lateinit field.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ParentHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initViewModel()
        initViews()
        openFreeResourcesIfNeeded()
        observeViewModel3()
    }
    /**
     * Pause is posted both here and in onPause, so the player is told to pause even when destroy
     * follows without another pause event.
     */
    override fun onDestroy() {
        super.onDestroy()
        (activityContext.applicationContext as ValmeraApplication).liveEventBus
            .post(PlayerActionEvent(PlayerAction.PLAYER_ACTION_PAUSE, null))
    }

    override fun onPause() {
        super.onPause()
        (activityContext.applicationContext as ValmeraApplication).liveEventBus
            .post(PlayerActionEvent(PlayerAction.PLAYER_ACTION_PAUSE, null))
    }

    /**
     * Resume pairs with the pause from onPause; onStop sends a separate stop action.
     */
    override fun onResume() {
        super.onResume()
        (activityContext.applicationContext as ValmeraApplication).liveEventBus
            .post(PlayerActionEvent(PlayerAction.PLAYER_ACTION_RESUME, null))
    }

    override fun onStop() {
        super.onStop()
        (activityContext.applicationContext as ValmeraApplication).liveEventBus
            .post(PlayerActionEvent(PlayerAction.PLAYER_ACTION_STOP, null))
    }

    override fun getBottomTabs(): ArrayList<BottomTabs>? {
        return bottomTabs
    }

    /**
     * PARAM_TAB_NAME takes priority: when present, push handling is skipped entirely. Otherwise
     * the push "type" picks a target tab and reads batchCode from the param_json_object JSON
     * string. For example, a BATCH_TEST push sets tabName to BatchDetailsTestsFragment.
     */
    override fun setupBottomTabs() {

        try {
            intent?.let {

                tabName = it.getStringExtra("PARAM_TAB_NAME")
                if (tabName.isNotNullOrEmpty()) {
                    // Returns from the whole method, so batchCode and chatMessage stay null for
                    // this launch path.
                    return@setupBottomTabs
                }

                val pushType = it.getStringExtra("type")
                pushType?.let { type ->
                    when (type) {
                        NotificationType.BATCH_ANNOUNCEMENT.value -> {
                            it.getStringExtra("param_json_object")?.let { announcementObj ->
                                batchCode = JSONObject(announcementObj).optString("batchCode")
                            }

                            tabName = "AnnouncementHistoryFragment"
                        }
                        NotificationType.OFFLINE_PAY.value -> {
                            // Opens payments and leaves tabName null, so setupListeners schedules
                            // no tab jump.
                            openPayments()
                        }
                        NotificationType.BATCH_ATTENDANCE.value, NotificationType.CLASS_FEEDBACK.value -> {
                            it.getStringExtra("param_json_object")?.let { attendanceObject ->
                                batchCode = JSONObject(attendanceObject).optString("batchCode")
                            }

                            // Attendance and class-feedback pushes share one target and both read
                            // batchCode the same way.
                            tabName = StudentAttendanceFragment.TAG
                        }
                        NotificationType.TEST_MARKS.value -> {
                            it.getStringExtra("param_json_object")?.let { testMarksObject ->
                                batchCode = JSONObject(testMarksObject).optString("batchCode")
                            }

                            tabName = "BatchDetailsTestsFragment"
                        }
                        NotificationType.BATCH_TEST.value -> {
                            it.getStringExtra("param_json_object")?.let { batchTestObject ->
                                batchCode = JSONObject(batchTestObject).optString("batchCode")
                            }

                            tabName = "BatchDetailsTestsFragment"
                        }
                        NotificationType.BATCH_TIMING.value -> {
                            it.getStringExtra("param_json_object")?.let { batchTimingObject ->
                                batchCode = JSONObject(batchTimingObject).optString("batchCode")
                            }

                            // Keeps the batch code but clears tabName, so no tab selection is
                            // scheduled.
                            tabName = null
                        }
                        NotificationType.NEW_MESSAGE.value -> {
                            // This branch uses a parcelable extra rather than the JSON string the
                            // other branches read.
                            chatMessage = it.getParcelableExtra("param_message")
                            tabName = ChatTab.CHATS.value
                        }
                        NotificationType.RESOURCE_ADDED.value -> {
                            it.getStringExtra("param_json_object")?.let { resourceAddedObject ->
                                batchCode = JSONObject(resourceAddedObject).optString("batchCode")
                            }

                            tabName = "ResourcesFragment"
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception, including JSONException from a malformed payload, is logged here;
            // fields assigned before the failure keep their values.
            AppLogger.log("Handle notification ERROR : ")
            e.printStackTrace()
        }
    }

    private fun observeViewModel3() {
        // Each LiveData is observed with this activity as owner, so the handlers run only while it
        // is started and stop at destroy.
        getViewModel().tabsResult.observe(this) { result ->
            handleTabsResult(result)
        }
        getViewModel().tabIdResult.observe(this) { result ->
            handleTabIdResult(result)
        }
        getViewModel().categoryFlagResult.observe(this) { flag ->
            onCategoryFlagChanged(flag)
        }
        getViewModel().hashResult.observe(this) { hash ->
            onHashChanged(hash)
        }
        getViewModel().deeplinkResult.observe(this) { model ->
            onDeeplinkReceived(model)
        }
        getViewModel().feedbackResult.observe(this) { result ->
            handleFeedbackResult(result)
        }
    }

    /**
     * Keeps at most five tabs. For example, seven tabs become a new list of the first five, while
     * three tabs pass through unchanged. A success without tab data returns after hiding progress
     * and builds nothing.
     */
    private fun handleTabsResult(result: Resource<BottomTabsResponse>) {
        when (result.status) {
            ResourceStatus.LOADING -> showProgress()
            ResourceStatus.SUCCESS -> {
                hideProgress()
                val tabs = result.data?.data?.tabs ?: return
                if (isAtLeast(tabs.size, 5)) {
                    val list = arrayListOf<BottomTabs>()
                    // subList is a view over the source list, so it is copied into a new ArrayList
                    // before being stored as bottomTabs.
                    list.addAll(ArrayList(tabs.subList(0, 5)))
                    setupTabs(list, result.data?.data?.subscription)
                } else {
                    setupTabs(tabs, result.data?.data?.subscription)
                }
            }
            ResourceStatus.ERROR -> {
                hideProgress()
                // Errors replace the screen with the retry layout; loading only shows progress.
                showRetryLayout(null, null)
            }
            else -> {}
        }
    }

    /**
     * An id of 0 opens batch details from intent extras; any other value switches to the home tab.
     */
    private fun handleTabIdResult(result: Resource<String>) {
        when (result.status) {
            ResourceStatus.LOADING -> showProgress()
            ResourceStatus.SUCCESS -> {
                hideProgress()
                result.data?.let { openTabFromId(it.toInt()) }
            }
            ResourceStatus.ERROR -> {
                hideProgress()
            }
            else -> {}
        }
    }

    private fun onCategoryFlagChanged(flag: Boolean?) {
        // Null is treated as false; only true triggers the one-time category screen.
        if (flag == true) {
            openCategoryIfPending()
        }
    }

    private fun onHashChanged(hash: String) {
        onHashReceived(hash)
    }

    private fun onDeeplinkReceived(model: DeeplinkModel) {
        // Passes the view model's user session, unlike openBatchDetailsFromIntent, which passes
        // null.
        DeeplinkNavigator.navigate(this, model, getViewModel().userSession)
    }

    private fun handleFeedbackResult(result: Resource<*>) {
        when (result.status) {
            // Only SUCCESS can open feedback; other statuses are ignored.
            ResourceStatus.SUCCESS -> openFeedbackIfPending()
            else -> {}
        }
    }

    /**
     * Matches the screen name case-insensitively, so "screen_home" finds SCREEN_HOME. If
     * SCREEN_STORE has no match, the loop falls back to SCREEN_STORE_OLD, and because it
     * overwrites targetIndex, the last matching tab wins. The index must fall inside the menu,
     * since only tabs that got menu items can be selected.
     */
    private fun selectTargetTab() {
        bottomTabs.orEmpty().apply {
            if (isEmpty()) {
                ErrorLogger.logError(Exception("Error: Can't navigate to specific tab as tabs are empty"))
                return
            }

            var targetIndex = indexOfFirst { it.screen != null && it.screen.equals(tabName, true) }
            if (targetIndex == -1 && tabName.equals("SCREEN_STORE", true)) {
                forEachIndexed { index, it ->
                    it.takeIf { it.screen.equals("SCREEN_STORE_OLD", true) }?.let { targetIndex = index }
                }
            }
            if (targetIndex != -1 && targetIndex < binding.bottomView.menu.size())
                // Setting selectedItemId goes through the listener wired in setupListeners, which
                // moves the pager and swaps the icon.
                binding.bottomView.selectedItemId = ScreenType.getInstance(this[targetIndex].screen).value
        }
    }

    /**
     * Maps the menu item id back to a ScreenType and asks the adapter for the page holding that
     * screen's tag, then scrolls there smoothly. The params map is never filled, so
     * AnalyticsTracker receives an empty map. Returning true marks the item as selected.
     */
    private fun onBottomNavItemSelected(menuItem: MenuItem): Boolean {
        val params = HashMap<String, Any>()
        val screenType = ScreenType.getInstance(menuItem.itemId)
        binding.viewPagerHome.setCurrentItem(getPagerAdapter().getTabTag(screenType.getName()), true)
        bottomTabs?.firstOrNull { it.screen != null && it.screen == screenType.getName() }?.let {
            loadMenuIcon(it.selectedImageUrl, menuItem.itemId)
        }
        when (screenType) {
            ScreenType.BATCHES -> AppConstants.logEvent(this, "Batches tab click")
            ScreenType.HOME -> AppConstants.logEvent(this, "Home Tab click")
            ScreenType.STORE -> Analytics2.track("store_icon_click", HashMap(), this)
            ScreenType.CHATS -> AppConstants.logEvent(this, "Chats tab click")
            ScreenType.REPORTS -> AppConstants.logEvent(this, "Reports tab click")
            else -> {}
        }
        AnalyticsTracker.track(this, params)
        return true
    }

    override fun isChatsTabShowing(): Boolean {
        // The page is looked up through the adapter at the pager's current position.
        return (getPagerAdapter().getItem(binding.viewPagerHome.currentItem) as BaseFragment) is ChatsListFragment
    }

    /**
     * The application flag is reset before launching, so repeated true emissions open
     * CategoryActivity at most once until the flag is set again.
     */
    fun openCategoryIfPending() {
        if ((application as ValmeraApplication).isInitialized) {
            (application as ValmeraApplication).isInitialized = false
            startActivity(Intent(activityContext, CategoryActivity::class.java))
        }
    }

    override fun onSearchTextChanged(name: String) {
        // Only the profile page filters by name; on other pages the text is ignored.
        when (val fragment = getPagerAdapter().getItem(binding.viewPagerHome.currentItem) as BaseFragment) {
            is ProfileFragment -> fragment.filterBy(name)
        }
    }

    override fun onDrawerActionClick() {
        try {
            // Batches shows a message instead of an action; any exception from the lookup or the
            // fragment call is logged, not thrown.
            when (val fragment = getPagerAdapter().getItem(binding.viewPagerHome.currentItem)) {
                is BatchesFragmentMarker -> showMessage(getString(R.string.label_warning_only_student_can_request_batch))
                is ChatsListFragment -> fragment.onNewChatRequested()
            }
        } catch (e: Exception) {
            ErrorLogger.logError(e)
        }
    }

    fun openTabFromId(id: Int) {
        if (id == 0) {
            openBatchDetailsFromIntent()
        } else {
            tabName = "SCREEN_HOME"
            selectTabAfterLayout()
        }
    }

    override fun setRefreshing(flag: Boolean) {
        // The permission refresh is forwarded only to the profile page.
        when (val fragment = getPagerAdapter().getItem(binding.viewPagerHome.currentItem) as BaseFragment) {
            is ProfileFragment -> fragment.refreshOnPermission(flag)
        }
    }

    override fun onPermissionAccepted() {
        // The permission result is handed to the view model rather than to a fragment.
        getViewModel().onPermissionGranted()
    }

    /**
     * The local tabName shadows the field and defaults to OVERVIEW. Navigation happens only with a
     * non-empty PARAM_BATCH_CODE. For example, with a code and no tab name, the deeplink carries
     * OVERVIEW as paramTwo and the video id, possibly null, as paramThree.
     */
    fun openBatchDetailsFromIntent() {
        intent.getStringExtra("PARAM_BATCH_CODE").let { batchCode ->
            var tabName = intent.getStringExtra("PARAM_BATCH_TAB_NAME")
            val batchVideoId = intent.getStringExtra("PARAM_VIDEO_ID")
            if (tabName.isNullOrEmpty()) {
                tabName = "OVERVIEW"
            }
            if (batchCode.isNotNullOrEmpty()) {
                val model = DeeplinkModel().apply {
                    screen = "SCREEN_BATCH_DETAILS"
                    paramOne = batchCode
                    paramTwo = tabName
                    paramThree = batchVideoId
                }
                DeeplinkNavigator.navigate(this, model, null)
            }
        }
    }

    fun onHashReceived(hash: String) {}

    /**
     * Same consume-once pattern as openCategoryIfPending, using the application's isActive flag.
     */
    fun openFeedbackIfPending() {
        if ((application as ValmeraApplication).isActive) {
            (application as ValmeraApplication).isActive = false
            startActivity(Intent(activityContext, FeedbackActivity::class.java))
        }
    }

    fun selectTabAfterLayout() {
        // Posting defers the selection until the pager's queued work has run, so the adapter and
        // menu items built in setupTabs are in place.
        binding.viewPagerHome.post {
            selectTargetTab()
        }
    }

    override fun onSocketEvent(event: GlobalSocketEvent?) {
        super.onSocketEvent(event)
        event?.apply {
            // A chat message event raises the chats tab badge unless that tab is already showing;
            // index stays null when no tabs are loaded yet, and nothing changes.
            if (context.equals("chat", true) && type.equals("message", true)) {
                val index = bottomTabs?.let { findTabIndex("SCREEN_CHATS", it) }
                if (index.isNotNull()) {
                    if (index != selectedTabIndex) {
                        index?.let { setTabBadge(index, true) }
                    }
                }
            }
        }
    }

    /**
     * Fragments left in the fragment manager under the pager's tab tag are reused, so recreation
     * does not duplicate pages; otherwise one is created per screen, and unknown screens get a
     * PlaceholderFragment. Each tab becomes a page, but only the first five also get menu items.
     */
    fun setupTabs(bottomTabs: ArrayList<BottomTabs>?, subscription: FixedModel?) {
        bottomTabs ?: return
        this.bottomTabs = bottomTabs
        val menu = binding.bottomView.menu
        bottomTabs.forEach { bottomTabs ->

            // check if fragment already exists
            var fragment: Fragment? = TabPagerAdapter.findFragment(supportFragmentManager, binding.viewPagerHome.id, getPagerAdapter().getTabTag(bottomTabs.screen))

            if (fragment == null) {
                fragment = when (bottomTabs.screen) {
                    "SCREEN_HOME" -> DynamicFragmentFactory.create(bottomTabs.query, subscription, false, bottomTabs.screen)
                    "SCREEN_STORE" -> FragmentFactory.newInstance(bottomTabs.query, false)
                    "SCREEN_BATCHES" -> BatchesFragmentMarker.newInstance(batchCode, tabName)
                    "SCREEN_PROFILE" -> ProfileFragment.newInstance(getViewModel().user.id, "")
                    "SCREEN_CHATS" -> ChatsListFragment.newInstanceForMessage(chatMessage)
                    "SCREEN_GROW" -> DynamicFragmentFactory.create(bottomTabs.query, subscription, false, bottomTabs.screen)
                    "SCREEN_STORE_OLD" -> StoreFragmentFactory.newInstance("")
                    "SCREEN_REPORTS_TUTOR" -> StudentDashboardFragment.newInstance()
                    "SCREEN_TIMETABLE" -> TimeTableFragment.newInstance()
                    else -> PlaceholderFragment()
                }
            }

            fragment?.let {
                getPagerAdapter().addFragment(it, bottomTabs.screen)
            }

            // Caps the menu at five items; with more tabs, the extra pages exist but have no menu
            // entry.
            if (menu.size() < 5) {
                menu.add(0, ScreenType.getInstance(bottomTabs.screen).value, 0, bottomTabs.name)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

                // Right after the first add the size is 1, so tab 0 starts with its selected image
                // and every later tab with its normal image.
                loadMenuIcon(if (menu.size() == 1) bottomTabs.selectedImageUrl else bottomTabs.imageUrl, ScreenType.getInstance(bottomTabs.screen).value)
                if (bottomTabs.isHighlighted.isTrue()) {
                    showTabBadge(bottomTabs)
                }
            }
        }
        // Add "New" tags once the menu is complete: each menu.add rebuilds the item views and
        // reuses them in another order, so a tag added inside the loop drifts to another item.
        (binding.bottomView.getChildAt(0) as BottomNavigationMenuView).let { menuView ->
            for (i in 0 until menu.size()) {
                // Assumes menu item i belongs to bottomTabs[i], which holds because items were
                // added in list order.
                if (bottomTabs[i].isNew == YesNoFlag.YES.value) {
                    (menuView.getChildAt(i) as BottomNavigationItemView).addView(
                        LayoutInflater.from(this).inflate(R.layout.view_new_badge, menuView, false))
                }
            }
        }
        binding.viewPagerHome.adapter = getPagerAdapter()
        // Keeping every page alive lets getItem-based lookups, refreshFragments and the socket
        // badge reach fragments that are not on screen.
        binding.viewPagerHome.offscreenPageLimit = getPagerAdapter().count
        binding.tabLayout.setupWithViewPager(binding.viewPagerHome)
        setupListeners()
        // Applies the same app-bar hiding as onPageSelected to the starting page, because the
        // listener does not fire for it.
        when(bottomTabs.getOrNull(binding.viewPagerHome.currentItem)?.screen) {
            "SCREEN_HOME" -> binding.appBar.hide()
            "SCREEN_GROW" -> binding.appBar.hide()
            "SCREEN_STORE" -> binding.appBar.hide()
            "SCREEN_STORE_OLD" -> binding.appBar.hide()
            "SCREEN_PROFILE" -> binding.appBar.hide()
        }
        try {
            // The starting page gets its first-load call here, since onPageSelected has not run
            // for it.
            getPagerAdapter().getItem(binding.viewPagerHome.currentItem).let {
                if (it is BaseFragment && it.isAdded) {
                    it.onReportsScreenShown()
                }
            }
        } catch (e: Exception) {
            ErrorLogger.logError(e)
        }
    }

    private fun setupListeners() {
        // Adds the listener on each call rather than replacing an earlier one.
        binding.viewPagerHome.addOnPageChangeListener(pageChangeListener)
        if (tabName != null) {
            // When a target tab is pending, the jump is scheduled and, if the intent carries a
            // batch code, the view model loads that batch.
            selectTabAfterLayout()

            if (intent.hasExtra("PARAM_BATCH_CODE")) {
                val code = intent.getStringExtra("PARAM_BATCH_CODE")
                if (code.isNotNullOrEmpty()) {
                    parentHomeViewModel.loadBatch(code)
                }
            }
        }

        //listen for navigation item select and trigger view pager change event
        binding.bottomView.setOnNavigationItemSelectedListener {
            onBottomNavItemSelected(it)
        }

        //trigger page change listener call if view pager is not on 0 index
        if (binding.viewPagerHome.currentItem > 0) {
            // ViewPager does not report the page it starts on, for example after restoring state
            // at page 2, so the listener is invoked by hand; page 0 is covered in setupTabs.
            pageChangeListener.onPageSelected(binding.viewPagerHome.currentItem)
        }

        val curTab = bottomTabs?.getOrNull(binding.viewPagerHome.currentItem)
        curTab?.let {
            // Points the bottom menu at the pager's current page so the two start in agreement.
            binding.bottomView.selectedItemId = ScreenType.getInstance(it.screen).value
        }
    }

    private fun initViewModel() {
        parentHomeViewModel = ViewModelProvider(this, viewModelFactory)[DrawerViewModel::class.java]
        // The presenter is attached to this activity right after the view model is created.
        presenter.attachView(this)

    }

    override fun onEmptyStateClicked() {
        // Tapping the empty state re-binds the user info.
        bindUserInfo()
    }

    /**
     * index is a menu position, which matches the tab position for the first five tabs;
     * getOrCreateBadge returns the same badge each time, so the visibility and color apply to one
     * badge.
     */
    fun setTabBadge(index: Int, isVisible: Boolean) {
        val menu = binding.bottomView.menu
        val item = menu.getItem(index)
        val target = item.itemId
        binding.bottomView.getOrCreateBadge(target).isVisible = isVisible
        binding.bottomView.getOrCreateBadge(target).backgroundColor = Color.GREEN
    }

    fun loadMenuIcon(imageUrl: String?, menuItemId: Int) {
        // Loads a bitmap capped to 48 pixels and sets it on the menu item found by id; if the item
        // no longer exists, findItem returns null and nothing changes.
        Glide.with(baseContext)
            .applyDefaultRequestOptions(RequestOptions().override(48))
            .asBitmap()
            .load(imageUrl)
            .into(object: SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    binding.bottomView.menu.findItem(menuItemId)?.icon = BitmapDrawable(resources, resource)
                }
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    // retry the icon over plain http
                    val secureUrl = imageUrl?.replace("https://", "http://")
                    // This second request drops the 48-pixel override and has no failure handler,
                    // so a second failure leaves the current icon in place.
                    Glide.with(baseContext)
                        .asBitmap()
                        .load(secureUrl)
                        .into(object: SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                binding.bottomView.menu.findItem(menuItemId)?.icon = BitmapDrawable(resources, resource)
                            }
                        })
                }
            })
    }

    /**
     * Walks every adapter page; only chats and timetable reload, and other page types are left as
     * they are.
     */
    fun refreshFragments() {
        val count = getPagerAdapter().count
        for (i in 0 until count) {
            val fragment = getPagerAdapter().getItem(i)
            when (fragment) {
                is BatchesFragmentMarker -> {
                    // nothing to refresh for batches
                }
                is ChatsListFragment -> {
                    fragment.reloadChats()
                }
                is TimeTableFragment -> {
                    fragment.reloadTimetable()
                }
            }
        }
    }

    fun showTabBadge(tabs: BottomTabs) {
        // Called from setupTabs right after the tab's menu item is added, so the tab's list index
        // equals its menu position.
        bottomTabs?.indexOf(tabs)?.also { index ->
            val menu = binding.bottomView.menu
            val bottomNavBadge = binding.bottomView.getOrCreateBadge(menu.getItem(index).itemId)
            bottomNavBadge.isVisible = true
            bottomNavBadge.backgroundColor = Color.GREEN
        }
    }

    private fun openFreeResourcesIfNeeded() {
        val activityName = intent.getStringExtra("PARAM_ACTIVITY_NAME")
        // The name check ignores case; FreeResourcesActivity opens on top while this activity
        // still builds its tabs underneath.
        if (activityName != null && activityName.equals("SCREEN_MATERIAL", true)) {
            val tabName = intent.getStringExtra("PARAM_TAB_NAME")
            val videoId = intent.getStringExtra("PARAM_VIDEO_ID")
            FreeResourcesActivity.start(this, tabName, videoId)
        }
    }
}
