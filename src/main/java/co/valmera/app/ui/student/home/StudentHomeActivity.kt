/*
 * Runs the student home screen: a bottom navigation bar and a matching ViewPager of tab pages
 * built from a server-sent tab list, plus a sticky course card that can start a paid checkout.
 * onCreate sets up the view model, reads the launch intent and then subscribes to the view model's
 * LiveData streams. The bottom-tab stream calls setupBottomTabs, which fills the pager adapter and
 * the menu and then calls setupNavigation to pick the first tab. Checkout runs through
 * onCheckoutDeeplink, an optional coupon, the gateway list, placeOrder and the cart result, and
 * may end in CommonOnlinePayActivity, whose result comes back through activityResultLauncher.
 * Fields such as courseCardModel, redemptionId, couponCode and dataCart carry state between these
 * asynchronous steps, so each step reads what an earlier one stored.
 */
package co.valmera.app.ui.student.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.base.ToolbarItem
import co.valmera.app.data.model.bundlerecommendation.DataCart
import co.valmera.app.data.model.bundlerecommendation.GatewayMethodModel
import co.valmera.app.data.model.bundlerecommendation.GatewaysPayloadData
import co.valmera.app.data.model.chat.DbMessage
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel
import co.valmera.app.data.model.dynamiccards.revampModels.DynamicCardCommonDataModel
import co.valmera.app.data.model.dynamiccards.revampModels.RecentCourseInfoCardModel
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.model.tabs.BottomTabs
import co.valmera.app.ui.base.BaseHomeActivity
import co.valmera.app.ui.common.appSharability.data.AnalyticsEventData
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import co.valmera.app.ui.common.chatV2.FeedbackActivity
import co.valmera.app.ui.common.chatV2.options.CategoryActivity
import co.valmera.app.ui.common.freeresources.FreeResourcesActivity
import co.valmera.app.ui.common.surveymonkey.SMSurveyActivity
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.app.ui.student.attendance.StudentAttendanceFragment
import co.valmera.app.ui.student.dashboard.StudentDashboardFragment
import co.valmera.app.ui.student.freematerial.AfterSignupFragment
import co.valmera.app.ui.tutor.home.chatslist.ChatsListFragment
import co.valmera.app.ui.tutor.home.timetable.list.TimeTableFragment
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.surveymonkey.surveymonkeyandroidsdk.SMFeedbackFragment
import com.google.gson.Gson
import co.valmera.app.data.analytics.AnalyticsTracker
import co.valmera.app.data.analytics.events.Analytics2
import co.valmera.app.data.analytics.EventTracker
import co.valmera.app.analytics.events.AnalyticsEvent
import co.valmera.app.data.network.config.AppUrls
import co.valmera.app.databinding.StudentHomeBinding
import lib.app.core.ui.base.ApiException
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.PlaceholderFragment as EmptyFragment
import co.valmera.app.ui.common.dynamic.DynamicFragmentFactory
import lib.app.core.ui.common.home.PaymentMethodListener
import lib.app.core.ui.common.home.RefreshListener
import lib.app.core.ui.common.home.payment.PaymentMethodBottomSheet
import co.valmera.app.ui.common.legacystore.StoreFragmentFactory
import co.valmera.app.ui.common.profile.ProfileFragment as SearchFragment
import lib.app.core.ui.common.profile.chat.ChatRoomFragment
import lib.app.core.ui.common.profile.notification.NotificationFragment
import main.app.core.ui.common.sharing.SharingListener as AppSharingListener
import main.app.core.ui.common.sharing.dialog.ShareUtils
import co.valmera.app.ui.common.store.FragmentFactory
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.adapter.TabPagerAdapter
import co.valmera.app.ui.common.utils.dialogs.EditAnnouncementDialog
import co.valmera.app.ui.common.utils.listeners.EditDialogListener
import co.valmera.app.ui.home.viewmodel.DrawerViewModel
import co.valmera.app.ui.tutor.home.batches.BatchesFragmentMarker as BatchesFragment
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.AppLogger
import co.valmera.app.utils.DeeplinkNavigator
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.ImageLoader
import lib.app.core.util.bus.PaymentCompletedEvent
import co.valmera.app.utils.events.PlayerActionEvent
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

/**
 * Implements the listener interfaces of the fragments, dialogs and sheets it hosts, so their
 * callbacks reach this activity: refresh, search, payment method choice, sharing and chat events.
 */
class StudentHomeActivity : BaseHomeActivity(), BatchesFragment.Listener, TimeTableFragment.OnFragmentInteractionListener,
    ChatsListFragment.Listener, NotificationFragment.Listener, ChatRoomFragment.ChatRoomListener,
    SearchFragment.Listener, AppSharingListener, RefreshListener, PaymentMethodListener {

    /**
     * Remembers whether the sticky card should show. onPageSelected reads it to restore the card
     * after the batches page hides it, so it must be cleared whenever the card is hidden for good.
     */
    private var isStickyCardVisible: Boolean = false
    /**
     * Filled from notification payloads in the no-argument setupBottomTabs override, and handed to
     * BatchesFragment.newInstance when that tab's page is first built.
     */
    private var batchCode: String? = null
    /**
     * Target for tab selection. selectTabAfterLayout compares it with each tab's screen, ignoring
     * case. Notification handling can also set it to a page name such as "ResourcesFragment",
     * which goes on to BatchesFragment.
     */
    private var screenName: String? = null
    /**
     * Passed to ChatsListFragment.newInstanceForMessage when the chats page is created.
     */
    private var pendingChatMessage: DbMessage? = null
    /**
     * Tab list as the server sent it, capped at five. Index i refers to pager page i and menu item
     * i, because setupBottomTabs adds pages and menu items in list order; several methods rely on
     * this match.
     */
    private var bottomTabs: ArrayList<BottomTabs>? = null
    /**
     * Page that was selected last. onPageSelected reads the old value to restore that tab's plain
     * icon before it overwrites it, and onSocketEvent uses it to skip the badge on the tab already
     * open.
     */
    private var selectedTabIndex: Int = 0
    lateinit var binding: StudentHomeBinding
    lateinit var studentHomeViewModel: DrawerViewModel

    /**
     * Funnel tag sent with the store overview event. It stays "default" unless the launch intent
     * carries a non-empty value.
     */
    private var lastFunnelAction: String? = "default"
    /**
     * Course being bought, parsed from the JSON in a deeplink's paramFour, either from the sticky
     * card's cta2 or from a checkout deeplink. It supplies the amount, the courses and the coupon
     * to createOrder and to the payment screen.
     */
    private var courseCardModel: RecentCourseInfoCardModel? = null
    /**
     * Set when a coupon is applied successfully. showPaymentMethods stops the checkout if the
     * course has a coupon but this is still empty.
     */
    private var redemptionId: String? = null
    /**
     * Coupon taken from a checkout deeplink's paramFive. applyPendingCoupon applies it again after
     * failures and after a cart result.
     */
    private var couponCode: String? = null
    /**
     * A checkout deeplink's paramThree, passed unchanged as the first argument of createOrder.
     */
    private var checkoutParamThree: String? = null
    /**
     * Deeplink back to the course card. handlePaymentFailure opens it to return the user there.
     */
    private var cardDeeplink: DeeplinkModel? = null
    /**
     * Saved so that the coupon-apply observer can continue the checkout with requestCheckout once
     * the coupon succeeds.
     */
    private var checkoutDeeplink: DeeplinkModel? = null
    /**
     * Latest cart from the view model. The payment result callback builds its URLs from it, so it
     * must be set before the payment screen is launched.
     */
    private var dataCart: DataCart? = null

    /**
     * Registered as a field initialiser because AndroidX requires result launchers to be
     * registered before the activity reaches STARTED. On RESULT_OK it hides the sticky card and
     * opens the completion URL with the gateway payment id appended, for example completeUrl
     * "done?o=1" and id "p9" give "done?o=1&gatewayPaymentId=p9". On RESULT_CANCELED it opens
     * errorUrl. Both branches post PaymentCompletedEvent, and any other result code does nothing.
     */
    private val activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Built before the branch so that both outcomes open the same webview screen and
            // differ only in paramOne.
            val deeplinkModel = DeeplinkModel()
            deeplinkModel.screen = "COURSE_OVERVIEW_WEBVIEW"
            if (it.resultCode == Activity.RESULT_OK) {
                (activityContext.applicationContext as ValmeraApplication).eventBus.send(PaymentCompletedEvent())
                binding.stickyCardLayout.cardContainer.visibility = View.GONE
                isStickyCardVisible = false
                val data = it.data
                val gatewayPaymentId = data?.getStringExtra("PARAM_RAZORPAY_ID")
                deeplinkModel.paramOne = "${dataCart?.completeUrl}&gatewayPaymentId=$gatewayPaymentId"
                DeeplinkNavigator.navigate(this, deeplinkModel, null)
            } else if (it.resultCode == Activity.RESULT_CANCELED) {
                (activityContext.applicationContext as ValmeraApplication).eventBus.send(PaymentCompletedEvent())
                deeplinkModel.paramOne = dataCart?.errorUrl
                DeeplinkNavigator.navigate(this, deeplinkModel, null)
            }
        }

    /**
     * Subscribes to every view-model stream with this activity as lifecycle owner, so callbacks
     * run only while the activity is active. refreshData is called partway through, after the
     * earlier observers are attached and before the sticky-card observers are.
     */
    private fun bindViewModelObservers() {
        studentHomeViewModel.getBottomTabsLiveData().observe(this) {
            when (it.status) {
                ResourceStatus.LOADING -> showLoading()
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    val tabs = it.data?.data?.tabs
                    if (tabs != null) {
                        // At most five tabs are used, which is also the item limit of a Material
                        // bottom navigation bar. For example, seven tabs become indices 0 to 4,
                        // copied into a new ArrayList because subList returns only a view.
                        if (ViewUtils.isGreaterThan(tabs.size, 5)) {
                            setupBottomTabs(ArrayList(tabs.subList(0, 5)), it.data?.data?.subscription)
                        } else {
                            setupBottomTabs(tabs, it.data?.data?.subscription)
                        }
                    }
                }
                ResourceStatus.ERROR -> {
                    hideLoading()
                    showRetryLayout(null, null)
                }
                else -> {}
            }
        }
        studentHomeViewModel.getOpenCategoryLiveData().observe(this) {
            if (it == true) {
                openCategoryScreenIfPending()
            }
        }
        studentHomeViewModel.getToolbarItemsLiveData().observe(this) {
            if (it.isPending()) {
                setToolbarItems(it.getContent())
            }
        }
        studentHomeViewModel.getAppSharingLiveData().observe(this) {
            if (it.isPending()) {
                showAppSharing(it.getContent())
            }
        }
        studentHomeViewModel.getBatchCodeLiveData().observe(this) {
            when (it.status) {
                ResourceStatus.LOADING -> showLoading()
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    // Success data is turned into an Int for navigateToTab: 0 opens batch details
                    // from the intent extras, and any other value selects the home tab.
                    it.data?.let { count -> navigateToTab(count.toInt()) }
                }
                ResourceStatus.ERROR -> {
                    hideLoading()
                    val error = it.error
                    if (error != null) {
                        // Branches on the HTTP status of the failed batch-code check. 400 only
                        // shows the message, 404 reopens the batch-code dialog with any code the
                        // resource still carries, and every other status shows the message and
                        // falls back to the home tab.
                        val exception = (error as ApiException).retrofitException
                        if (exception != null) {
                            when (exception.code) {
                                400 -> onError(exception.errorMessage)
                                404 -> it.data?.let { code -> showBatchCodeDialog(code) }
                                else -> {
                                    onError(exception.errorMessage)
                                    screenName = "SCREEN_HOME"
                                    selectTabAfterLayout()
                                }
                            }
                        }
                    }
                }
                else -> {}
            }
        }
        studentHomeViewModel.getSurveyHashLiveData().observe(this) {
            // Survey hashes from the view model pass through the same checks as one from the
            // launch intent.
            startSurveyIfValid(it)
        }
        studentHomeViewModel.getDeeplinkLiveData().observe(this) {
            DeeplinkNavigator.navigate(this, it, studentHomeViewModel.getUserType())
        }
        studentHomeViewModel.getFeedbackLiveData().observe(this) {
            when (it.status) {
                ResourceStatus.SUCCESS -> showFeedbackIfNeeded()
                else -> {}
            }
        }
        // Starts a reload. The sticky-card flag is reset before the sticky-card observer is
        // attached, so no earlier card state is carried over.
        studentHomeViewModel.refreshData()
        isStickyCardVisible = false
        studentHomeViewModel.getStickyCardLiveData().observe(this) {
            when (it.status) {
                ResourceStatus.SUCCESS -> {
                    // The card is hidden first on every success, so a response without card data
                    // leaves it hidden. showRecentCourseCard shows it again when data is present.
                    binding.stickyCardLayout.cardContainer.visibility = View.GONE
                    isStickyCardVisible = false
                    if (it.data?.data != null) {
                        showRecentCourseCard(it.data?.data)
                    }
                }
                ResourceStatus.ERROR -> {
                    binding.stickyCardLayout.cardContainer.visibility = View.GONE
                    isStickyCardVisible = false
                }
                else -> {}
            }
        }
        // Confirms a close requested through ivCloseCard. The card is hidden only here, after the
        // view model reports success, and any server message is shown as a toast.
        studentHomeViewModel.getStickyCardCloseLiveData().observe(this) {
            when (it.status) {
                ResourceStatus.SUCCESS -> {
                    isStickyCardVisible = false
                    if (ViewUtils.isNotEmpty(it.data?.message)) {
                        showToast(it.data?.message)
                    }
                    binding.stickyCardLayout.cardContainer.visibility = View.GONE
                }
                else -> {}
            }
        }
        studentHomeViewModel.getCouponApplyLiveData().observe(this) {
            when (it.status) {
                ResourceStatus.LOADING -> showLoading()
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    // A success response can still carry errors. In that case the first error's
                    // message is shown and the user goes back to the card. Otherwise redemptionId
                    // must be stored before requestCheckout, because showPaymentMethods checks it
                    // later in the same flow.
                    val errors = it.data?.errors
                    if (errors != null) {
                        if (ViewUtils.isNotEmpty(errors[0].message)) {
                            showToast(errors[0].message)
                        }
                        handlePaymentFailure()
                    } else {
                        redemptionId = it.data?.data?.redemptionId
                        getViewModel().requestCheckout(checkoutDeeplink)
                    }
                }
                ResourceStatus.ERROR -> {
                    hideLoading()
                    handlePaymentFailure()
                    (it.error as? ApiException)?.retrofitException?.let { exception ->
                        showToast(exception.errorMessage)
                    }
                }
                else -> {}
            }
        }
        // The gateway list decides, in showPaymentMethods, whether the user picks a method or the
        // default gateway is used.
        studentHomeViewModel.getPaymentGatewaysLiveData().observe(this) {
            when (it.status) {
                ResourceStatus.LOADING -> showLoading()
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    showPaymentMethods(it.data)
                }
                ResourceStatus.ERROR -> {
                    hideLoading()
                    handlePaymentFailure()
                    (it.error as? ApiException)?.retrofitException?.let { exception ->
                        showToast(exception.errorMessage)
                    }
                }
                else -> {}
            }
        }
        studentHomeViewModel.getCouponRemovalLiveData().observe(this) {
            when (it.status) {
                ResourceStatus.SUCCESS -> hideLoading()
                ResourceStatus.ERROR -> {
                    hideLoading()
                    (it.error as? ApiException)?.retrofitException?.let { exception ->
                        showToast(exception.errorMessage)
                    }
                }
                else -> {}
            }
        }
        // The cart is stored first because openOnlinePayment and the result callback both read it.
        // Routing depends on gatewayCode: the first PaymentGateway constant and any unknown code
        // open the in-app payment screen, and the other two follow the cart's own deeplink for the
        // current user's type. A pending coupon is applied again on every success.
        studentHomeViewModel.getCartLiveData().observe(this) {
            when (it.status) {
                ResourceStatus.LOADING -> showLoading()
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    dataCart = it.data
                    applyPendingCoupon()
                    val gatewayCode = dataCart?.gatewayCode
                    if (gatewayCode == AppConstants.PaymentGateway.RAZORPAY.value) {
                        openOnlinePayment(dataCart)
                    } else if (gatewayCode == AppConstants.PaymentGateway.TAZAPAY.value) {
                        dataCart?.deepLink?.let { deepLink ->
                            DeeplinkNavigator.navigate(this, deepLink, getViewModel().currentUser().type)
                        }
                    } else if (gatewayCode == AppConstants.PaymentGateway.RAPIDPAY.value) {
                        dataCart?.deepLink?.let { deepLink ->
                            DeeplinkNavigator.navigate(this, deepLink, getViewModel().currentUser().type)
                        }
                    } else {
                        openOnlinePayment(dataCart)
                    }
                }
                ResourceStatus.ERROR -> {
                    hideLoading()
                    val exception = (it.error as? ApiException)?.retrofitException
                    if (exception != null) {
                        // A 400 cart error ends in the full failure path (coupon reapplied and
                        // return to the card). Any other status shows the message and reapplies
                        // the coupon, but stays on this screen.
                        if (exception.code == 400) {
                            handlePaymentFailure()
                        } else {
                            showToast(exception.errorMessage)
                            applyPendingCoupon()
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Permission checks are handed to the view model, and its result is returned unchanged.
     */
    override fun checkPermissions(vararg permissions: String): Array<String> {
        return studentHomeViewModel.requestPermissions(*permissions)
    }

    /**
     * Puts a green badge on the menu item at the tab's position in bottomTabs. This relies on menu
     * items being added in the same order as the list.
     */
    fun showBatchTabBadge(tabs: BottomTabs) {
        val position = bottomTabs?.indexOf(tabs)
        val menu: Menu = binding.bottomView.menu
        if (position == null) return
        val item: BadgeDrawable = binding.bottomView.getOrCreateBadge(menu.getItem(position).itemId)
        item.isVisible = true
        item.backgroundColor = Color.GREEN
    }

    /**
     * Packs the course card and the cart gateway details into extras for CommonOnlinePayActivity.
     * It is launched through activityResultLauncher so that the outcome reaches the callback
     * above. The ID label is fixed to "orderId", and the timeout is sent as a string.
     */
    fun openOnlinePayment(cart: DataCart?) {

        val intent = Intent(this, CommonOnlinePayActivity::class.java)
            .putExtra("PARAM_AMOUNT", courseCardModel?.currentAmount)
            .putExtra("PARAM_ID", cart?.orderId)
            .putExtra("PARAM_ID_LABEL", "orderId")
            .putExtra("PARAM_IS_COUPON_APPLIED", courseCardModel?.isCouponApplied)
            .putExtra("PARAM_COUPON_CODE", courseCardModel?.couponCode)
            .putExtra("PARAM_REDEMPTION_ID", redemptionId)
            .putExtra("PARAM_COURSE_ID", courseCardModel?.courseList?.get(0).toString())
            .putExtra("PARAM_COURSE_NAME", courseCardModel?.courseName)
            .putExtra("PARAM_GATEWAY_ORDER_ID", cart?.gatewayOrderId)
            .putExtra("PARAM_GATEWAY_KEY", cart?.gatewayKey)
            .putExtra("PARAM_GATEWAY_NOTES", cart?.gatewayNotes)
            .putExtra("PARAM_PREFILL_DATA", cart?.prefillData)
            .putExtra("PARAM_GATEWAY_CONFIG", cart?.gatewayConfig)
            .putExtra("PARAM_TIMEOUT", cart?.gatewayTimeout.toString())

        activityResultLauncher.launch(intent)

    }

    /**
     * Sends the order to the view model using the course card and the checkout state saved
     * earlier. methodCode is null when the default gateway is used. The theme colour loses its
     * '#', so "#1A73E8" is sent as "1A73E8".
     */
    fun placeOrder(gatewayCode: String?, methodCode: String?) {
        val model = courseCardModel
        getViewModel().createOrder(
            checkoutParamThree,
            gatewayCode,
            model?.courseList,
            redemptionId,
            model?.currentAmount,
            model?.couponCode,
            model?.isCouponApplied,
            model?.deliveryAddressId,
            model?.returnUrl,
            null,
            null,
            methodCode,
            getViewModel().userPrefs.themeColor?.replace("#", "")
        )
    }

    /**
     * Runs only when both the course card's coupon and the coupon saved from the checkout deeplink
     * are non-empty, and it applies the saved one (paramFive). It is called from the failure paths
     * and after each cart result.
     */
    fun applyPendingCoupon() {
        if (ViewUtils.isNotEmpty(courseCardModel?.couponCode) && ViewUtils.isNotEmpty(couponCode))
            getViewModel().applyCoupon(couponCode)
    }

    /**
     * Reads launch extras once, from onCreate. The batch dialog is wrapped in try so that a
     * failure there does not stop the rest. The local screenName below hides the field of the same
     * name, so the field is not changed here.
     */
    fun handleIntentExtras() {
        if (intent.hasExtra("OPEN_BATCH_REQUEST")) {
            try {
                showBatchCodeDialog(intent.getStringExtra("OPEN_BATCH_REQUEST"))
            } catch (e: Exception) {
                ErrorLogger.logException(e)
            }

        }
        val screenName = intent.getStringExtra("PARAM_ACTIVITY_NAME")

        // A missing or empty extra falls back to "default", so the store event always has a funnel
        // value.
        lastFunnelAction = intent.getStringExtra("LAST_FUNNEL_ACTION")
        if (lastFunnelAction.isNullOrEmpty())
            lastFunnelAction = "default"

        // Opens free resources on top of the home screen, ignoring case in the screen check and
        // passing the tab and video extras along.
        if (screenName?.equals("SCREEN_MATERIAL", true) == true) {
            FreeResourcesActivity.start(this, intent.getStringExtra("PARAM_TAB_NAME"), intent.getStringExtra("PARAM_VIDEO_ID"))
        }
        // A student who has just signed up is shown the free material on offer.
        if (intent.getBooleanExtra("PARAM_AFTER_SIGNUP", false)) {
            AfterSignupFragment().show(supportFragmentManager, AfterSignupFragment.TAG)
        }
    }

    /**
     * Posted to the pager so it runs after the layout and adapter changes already queued. The tab
     * list is captured when the method is called. The first tab whose screen matches screenName,
     * ignoring case, wins; for example "screen_chats" with tabs [HOME, CHATS] gives index 1.
     * Setting selectedItemId fires the navigation listener, which moves the pager.
     */
    fun selectTabAfterLayout() {
        val tabs = bottomTabs
        binding.viewPagerHome.post {
            if (tabs != null && tabs.isNotEmpty()) {
                var index = -1
                for (i in tabs.indices) {
                    val tab = tabs[i]
                    if (tab.screen != null && tab.screen.equals(screenName, true)) {
                        index = i
                        break
                    }
                }
                // the old store tab stands in when the new one is missing
                if (index == -1 && screenName.equals("SCREEN_STORE", true)) {
                    // There is no break here, so if several old store tabs match, the last one is
                    // chosen.
                    for (i in tabs.indices) {
                        val tab = tabs[i]
                        if (tab.screen != null && tab.screen.equals("SCREEN_STORE_OLD", true)) {
                            index = i
                        }
                    }
                }
                // Keeps the index within the menu items before one is selected.
                if (index != -1 && index < binding.bottomView.menu.size()) {
                    // The item id comes from TabScreen, the same mapping used when setupBottomTabs
                    // added the menu item.
                    binding.bottomView.selectedItemId = AppConstants.TabScreen.getInstance(tabs[index].screen).value
                }
            } else {
                // An empty tab list is logged and otherwise ignored, so the current page stays.
                ErrorLogger.logException(Exception("Error: Can't navigate to specific tab as tabs are empty"))
            }
        }
    }

    /**
     * Looks at the fragment behind the current page and is true only for ChatsListFragment.
     */
    override fun isChatTabSelected(): Boolean {
        return (pagerAdapter.getItem(binding.viewPagerHome.currentItem) as BaseFragment) is ChatsListFragment
    }

    /**
     * Logs only for the exact event name "visited_store"; any other value does nothing.
     */
    fun logVisitedStore(event: String) {
        if (event == "visited_store") {
            EventTracker.logEvent(this, "visited_store", null)
        }
    }

    /**
     * Attaches analytics data built from the event name, then shows the share dialog with this
     * activity as its listener. A null argument does nothing.
     */
    fun showAppSharing(data: AppSharingData?) {
        data?.let {
            it.analyticsData = AnalyticsEventData(data.eventName, null)
            ShareUtils.create(this, it, this).show()
        }
    }

    /**
     * Parses the course model from cta2's paramFour. Gson returns null for a null string, and if
     * parsing throws, the previous model stays. The card is shown whatever the parse result, and
     * an empty course name is filled from the card title.
     */
    fun showRecentCourseCard(data: DynamicCardCommonDataModel?) {
        data?.card?.let {
            try {
                val jsonParser = Gson()
                courseCardModel = jsonParser.fromJson(it.cta2?.deeplink?.paramFour, RecentCourseInfoCardModel::class.java)
                if (courseCardModel?.courseName.isNullOrEmpty())
                    courseCardModel?.courseName = it.title
            } catch (e: Exception) {
                e.printStackTrace()
            }

            isStickyCardVisible = true
            binding.stickyCardLayout.cardContainer.visibility = View.VISIBLE
            binding.stickyCardLayout.cardContainer.alpha = 0.97f
            // Colour and image helpers are given fallbacks (grey background, white title,
            // placeholder image) for when the server does not send a value.
            ImageLoader.applyBgColor(binding.stickyCardLayout.cardContainer, data.bgColor, "#E5E5E5")
            binding.stickyCardLayout.tvCardTitle.text = it.title
            ImageLoader.applyTextColor(binding.stickyCardLayout.tvCardTitle, it.titleColor, ImageLoader.getColor(this, R.color.white))
            ImageLoader.loadImage(binding.stickyCardLayout.ivCourseImage, it.imageUrl, R.drawable.course_placeholder)
            it.emblem1?.let { emblem1 ->
                binding.stickyCardLayout.tvEmblem.text = emblem1.text
                ImageLoader.applyTextColor(binding.stickyCardLayout.tvEmblem, emblem1.color, ImageLoader.getColor(this, R.color.color_3C4852))
            }
            // Visibility follows cta, while the label and colours follow cta2.
            binding.stickyCardLayout.btnCardCta.visibility = ViewUtils.toVisibility(it.cta != null)
            it.cta2?.let { cta ->
                binding.stickyCardLayout.btnCardCta.text = cta.text
                ImageLoader.applyTextColor(binding.stickyCardLayout.btnCardCta, cta.color, ImageLoader.getColor(this, R.color.white))
                ImageLoader.applyTint(ErrorLogger.getDrawable(R.drawable.shape_rectangle_filled_primary_r4, this), binding.stickyCardLayout.btnCardCta, cta.bgColor, ImageLoader.getColor(this, R.color.colorPrimary))
            }


            // A cta2 deeplink starts checkout, with cta's deeplink kept as the way back to the
            // card. Without cta2 the button only opens the cta deeplink. Each path logs its own
            // sticky-card event.
            binding.stickyCardLayout.btnCardCta.setOnClickListener { _ ->
                val checkoutLink = it.cta2?.deeplink
                if (checkoutLink != null) {
                    trackStickyCardEvent("course_sticky_card_buy_now_click")
                    onCheckoutDeeplink(it.cta?.deeplink, checkoutLink)
                } else {
                    it.cta?.deeplink?.let { deeplink ->
                        trackStickyCardEvent("course_overview_sticky_card")
                        DeeplinkNavigator.navigate(this, deeplink, null)
                    }
                }
            }

            // Tapping the card body always opens the overview deeplink, never checkout.
            binding.stickyCardLayout.cardContainer.setOnClickListener { _ ->
                it.cta?.deeplink?.let { deeplink ->
                    trackStickyCardEvent("course_overview_sticky_card")
                    DeeplinkNavigator.navigate(this, deeplink, null)
                }
            }

            // Closing only asks the view model. The card disappears when the close stream reports
            // success.
            binding.stickyCardLayout.ivCloseCard.setOnClickListener {
                studentHomeViewModel.onStickyCardClosed()
            }
        }
    }

    /**
     * Builds the event map from the current course model. Each value is turned into a string, so a
     * missing field is sent as "null". course_id is added only for a non-empty course list and
     * coupon_code only when a coupon is applied. Any failure is logged and the event dropped, so a
     * click handler never fails because of analytics.
     */
    fun trackStickyCardEvent(eventName: String) {
        try {
            val map = HashMap<String, Any>()
            if (ViewUtils.isGreaterThan(courseCardModel?.courseList?.size, 0)) {
                map["course_id"] = courseCardModel?.courseList?.get(0).toString()
            }
            map["course_name"] = courseCardModel?.courseName.toString()
            map["course_price"] = courseCardModel?.currentAmount.toString()
            map["has_coupon"] = ViewUtils.isTrue(courseCardModel?.isCouponApplied).toString()
            if (ViewUtils.isTrue(courseCardModel?.isCouponApplied)) {
                map["coupon_code"] = courseCardModel?.couponCode.toString()
            }
            map["is_installment"] = ViewUtils.isTrue(courseCardModel?.installmentId).toString()
            map["screen_name"] = "sticky_card".lowercase(Locale.ROOT)
            Analytics2.logEvent(eventName, map, this)
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    /**
     * Shows a batch-code entry dialog filled with the given code. SearchDialogListener handles
     * both buttons and sends the entered text to the view model's searchByName.
     */
    fun showBatchCodeDialog(batchCode: String?) {
        val editAnnouncementDialog = EditAnnouncementDialog.newInstance(
            getString(R.string.enter_batch_code),
            getString(R.string.cancel),
            getString(R.string.ok),
            (getString(R.string.fragment_overview_id_tv_batch_code_text)),
            false,
            batchCode
        )
        editAnnouncementDialog.setListener(
            SearchDialogListener(
                editAnnouncementDialog,
                this@StudentHomeActivity
            )
        )
        editAnnouncementDialog.show(supportFragmentManager, EditAnnouncementDialog.TAG)
    }

    /**
     * Must run before anything that touches studentHomeViewModel, which is why onCreate calls it
     * before everything else.
     */
    fun initViewModel() {
        studentHomeViewModel = ViewModelProvider(this, viewModelFactory)[DrawerViewModel::class.java]
        activityComponent.inject(this)
    }

    /**
     * The application flag is cleared before the screen starts, so repeated true values open
     * CategoryActivity only once.
     */
    fun openCategoryScreenIfPending() {
        if ((application as ValmeraApplication).isCategoryPending) {
            (application as ValmeraApplication).isCategoryPending = false
            startActivity(Intent(activityContext, CategoryActivity::class.java).putExtra("IS_FROM_STUDENT", true))
        }
    }

    /**
     * Called from setupBottomTabs after the adapter is attached. A pending screenName selects its
     * tab, and a non-empty batch code from the intent is checked. A survey extra that is present
     * but blank starts nothing, and only an absent extra fetches the hash from the survey
     * endpoint.
     */
    fun setupNavigation() {
        binding.viewPagerHome.addOnPageChangeListener(pageChangeListener)
        if (screenName != null) {
            selectTabAfterLayout()
            if (intent.hasExtra("PARAM_BATCH_CODE")) {
                val code = intent.getStringExtra("PARAM_BATCH_CODE")
                if (ViewUtils.isNotEmpty(code)) {
                    getViewModel().checkBatchCode(code)
                }
            }
        }
        if (intent.hasExtra("PARAM_SURVEY_HASH")) {
            if (ViewUtils.isNotEmpty(intent.getStringExtra("PARAM_SURVEY_HASH"))) {
                startSurveyIfValid(intent.getStringExtra("PARAM_SURVEY_HASH"))
            }
        } else {
            getViewModel().fetchSurveyHash(AppUrls.getSurveyEndpoint())
        }
        // Maps the menu id back to a TabScreen, moves the pager to the page registered under that
        // screen name, switches to the selected icon and logs a per-tab event. Returning true lets
        // the item show as selected. The map passed to logTabEvent stays empty.
        binding.bottomView.setOnNavigationItemSelectedListener { menuItem ->
            val map = HashMap<String, Any>()
            val instance = AppConstants.TabScreen.getInstance(menuItem.itemId)
            binding.viewPagerHome.setCurrentItem(pagerAdapter.indexOf(instance.getName()), true)
            bottomTabs?.firstOrNull { it.screen != null && it.screen == instance.getName() }?.let { tab ->
                if (tab.selectedImageUrl != null) {
                    loadTabIcon(tab.selectedImageUrl, menuItem.itemId)
                }
            }
            when (instance) {
                AppConstants.TabScreen.BATCHES -> AppConstants.logAnalyticsEvent(this, "Batches tab click")
                AppConstants.TabScreen.HOME -> AppConstants.logAnalyticsEvent(this, "Home Tab click")
                AppConstants.TabScreen.STORE -> {
                    logVisitedStore("visited_store")
                    getViewModel().logEvent(AnalyticsEvent.STORE_OVERVIEW.eventId, null, null, null, lastFunnelAction)
                    Analytics2.logEvent("store_icon_click", HashMap<String, Any>(), this)
                    AppConstants.logAnalyticsEvent(this, "Store click tutor")
                }
                AppConstants.TabScreen.CHATS -> AppConstants.logAnalyticsEvent(this, "Chats tab click")
                AppConstants.TabScreen.REPORTS -> AppConstants.logAnalyticsEvent(this, "Reports tab click")
                else -> {}
            }
            AnalyticsTracker.logTabEvent(this, map)
            true
        }
        // A ViewPager does not report a page that is already current when the listener is added,
        // so a restored later page has its selection work run here by hand. Page 0 is not
        // replayed.
        if (binding.viewPagerHome.currentItem > 0) {
            pageChangeListener.onPageSelected(binding.viewPagerHome.currentItem)
        }
        // Brings the menu in line with the current page. getOrNull turns an out-of-range page into
        // a null screen for TabScreen.getInstance.
        val tab = bottomTabs?.getOrNull(binding.viewPagerHome.currentItem)
        binding.bottomView.selectedItemId = AppConstants.TabScreen.getInstance(tab?.screen).value
    }

    /**
     * Requires a hash that is not blank (the trim drops every character up to the space), API 21
     * or later, and the view model's validation. A null hash does nothing.
     */
    fun startSurveyIfValid(surveyToken: String?) {
        surveyToken?.let { hash ->
            if (hash.trim { it <= ' ' }.isNotEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                studentHomeViewModel.isSurveyHashValid(hash)
            ) {
                fetchSurveyStatus(hash)
            }
        }
    }

    /**
     * The SurveyMonkey SDK builds the request URL from the hash and the user properties. The task
     * fetches the survey status in the background and handles the result in its onPostExecute.
     */
    fun fetchSurveyStatus(surveyHash: String?) {
        val userProperties = buildUserProperties()
        val url = com.surveymonkey.surveymonkeyandroidsdk.utils.SMNetworkUtils.buildURL(surveyHash, userProperties)
        SurveyStatusTask(url, this, surveyHash).execute(url)
    }

    override fun getOrganizationDetails(): OrganizationDetails? {
        return studentHomeViewModel.organizationDetails()
    }

    /**
     * Each property has its own try, so one failure only leaves out that key. If currentUser
     * throws, user is null and userId and email are left out. org.json removes a key when it is
     * given a null value, so a missing orgCode or phone is simply absent.
     */
    fun buildUserProperties(): JSONObject {
        val user = try {
            studentHomeViewModel.currentUser()
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
        return JSONObject()
            .apply {
                if (user != null) {
                    try {
                        put("userId", user.id.toString())
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }

                if (user != null) {
                    try {
                        put("email", user.email.toString())
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }

                try {
                    put(
                        "orgCode",
                        studentHomeViewModel.organizationDetails()?.orgCode
                    )
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

                try {
                    put(
                        "orgId",
                        studentHomeViewModel.organizationDetails()?.orgId.toString()
                    )
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

                try {
                    put(
                        "isTutorPremium",
                        if (studentHomeViewModel.isTutorPremium()) 1 else "0"
                    )
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

                try {
                    // An unknown or null user type is reported as "TUTOR".
                    val userType = when (user?.type) {
                        AppConstants.UserType2.STUDENT.value -> "STUDENT"
                        AppConstants.UserType2.PARENT.value -> "PARENT"
                        AppConstants.UserType2.TUTOR.value -> "TUTOR"
                        else -> "TUTOR"
                    }
                    put("userType", userType)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

                try {
                    // Sends the mobile number without its first three characters, so "0001234567"
                    // becomes "1234567". A number shorter than three characters throws, and the
                    // key is left out.
                    put("phoneNo", user?.mobile?.substring(3))
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
    }

    /**
     * tabPosition is a menu index. The badge is created on first use, and only its visibility
     * changes on later calls, with the colour set to green each time.
     */
    fun setBadgeState(
        tabPosition: Int,
        filtered: Boolean
    ) {

        val menuId = binding.bottomView.menu.getItem(tabPosition).itemId
        binding.bottomView.getOrCreateBadge(menuId).isVisible = filtered
        binding.bottomView.getOrCreateBadge(menuId).backgroundColor = Color.GREEN
    }

    /**
     * Fragments ask for a reload through this, which is the same reload onCreate's observers
     * start.
     */
    override fun onRefreshRequested() {
        studentHomeViewModel.refreshData()
    }

    /**
     * A null URL leaves the icon as it is. Glide loads a bitmap resized to 48 by 48 pixels and
     * places it on the menu item found by id, and an item that no longer exists is skipped.
     */
    fun loadTabIcon(
        imageUrl: String?,
        itemId: Int
    ) {
        if (imageUrl == null) return
        com.bumptech.glide.Glide
            .with(baseContext)
            .applyDefaultRequestOptions(com.bumptech.glide.request.RequestOptions().override(48))
            .asBitmap()
            .load(imageUrl)
            .into(object : com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?) {
                    binding.bottomView.menu.findItem(itemId)?.apply {
                        icon = BitmapDrawable(resources, resource)
                    }
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)

                    // retry over plain http
                    com.bumptech.glide.Glide
                        .with(baseContext)
                        .asBitmap()
                        .load(imageUrl.replace("https://", "http://"))
                        .into(BottomIconTarget(this@StudentHomeActivity, itemId))

                }
            })

    }

    /**
     * Forwards the query only when the current page is SearchFragment. Other pages ignore it.
     */
    override fun onSearchQuery(name: String) {
        val fragment = pagerAdapter.getItem(binding.viewPagerHome.currentItem) as BaseFragment
        if (fragment is SearchFragment) {
            fragment.onSearchQuery(name)
        }
    }

    /**
     * Refreshes the current page if it is the batches or chats page, and logs which one as
     * fromScreen. Any failure is logged, not thrown.
     */
    override fun onDrawerActionClick() {
        try {
            val params = HashMap<String, Any>()
            val currentFragment = pagerAdapter.getItem(binding.viewPagerHome.currentItem)
            if (currentFragment is BatchesFragment) {
                params["fromScreen"] = "BATCHES"
                currentFragment.refreshBatchesScreen()
            } else if (currentFragment is ChatsListFragment) {
                params["fromScreen"] = "CHAT"
                currentFragment.onShown()
            }
            AnalyticsTracker.logScreenEvent(this, params)
        } catch (ex: Exception) {
            ErrorLogger.logException(ex)
        }
    }

    /**
     * Only SearchFragment takes the swipe-refresh setting. Other pages are left as they are.
     */
    override fun setSwipeRefreshEnabled(enabled: Boolean) {
        val fragment = pagerAdapter.getItem(binding.viewPagerHome.currentItem) as BaseFragment
        if (fragment is SearchFragment) {
            fragment.setSwipeRefreshEnabled(enabled)
        }
    }

    override fun onPermissionAccepted() {
        studentHomeViewModel.onPermissionGranted()
    }

    /**
     * Stores the list as one JSON array string under "packages" in a private preferences file.
     * apply() writes in the background.
     */
    override fun saveBlockedPackages(blockedPackages: ArrayList<String>) {
        val sharedPreferences = getSharedPreferences("blocked_packages", Context.MODE_PRIVATE)
        val toJson = Gson().toJson(blockedPackages)
        sharedPreferences.edit().putString("packages", toJson).apply()
    }

    /**
     * A chat message event (context "chat", type "message", case ignored) puts a badge on the
     * chats tab unless that tab is already selected.
     */
    override fun onSocketEvent(gse: GlobalSocketEvent?) {
        super.onSocketEvent(gse)
        if (gse?.context?.equals("chat", true) == true &&
            gse?.type?.equals("message", true) == true
        ) {
            val tabIndex = bottomTabs?.let { findTabIndex("SCREEN_CHATS", it) }
            if (ViewUtils.isPresent(tabIndex)) {
                if (tabIndex != null && tabIndex != selectedTabIndex) {
                    setBadgeState(tabIndex, true)
                }
            }
        }
    }

    /**
     * Reuses page fragments the FragmentManager already holds, for example after the activity is
     * recreated, and creates the rest according to the tab's screen. An unknown screen gets
     * EmptyFragment. Every tab gets a pager page, while menu items stop at five.
     */
    fun setupBottomTabs(bottomTabs: ArrayList<BottomTabs>, fixedModel: FixedModel?) {
        this.bottomTabs = bottomTabs
        val menu = binding.bottomView.menu
        for (itTab: BottomTabs in bottomTabs) {
            var fragment = TabPagerAdapter.findFragment(
                supportFragmentManager,
                binding.viewPagerHome.id,
                pagerAdapter.indexOf(itTab.screen)
            )
            if (fragment == null) {
                fragment = when (itTab.screen) {
                    "SCREEN_BATCHES" -> {
                        BatchesFragment.newInstance(batchCode, screenName)
                    }
                    "SCREEN_TIMETABLE" -> {
                        TimeTableFragment.newInstance()
                    }
                    "SCREEN_REPORTS" -> {
                        StudentDashboardFragment.newInstance()
                    }
                    "SCREEN_CHATS" -> {
                        ChatsListFragment.newInstanceForMessage(pendingChatMessage)
                    }
                    "SCREEN_PROFILE" -> {
                        SearchFragment.newInstance(
                            studentHomeViewModel.currentUser().id,
                            ""
                        )
                    }
                    "SCREEN_STORE" -> {
                        FragmentFactory.newInstance(
                            itTab.query,
                            false
                        )
                    }
                    "SCREEN_GROW" -> {
                        DynamicFragmentFactory.newInstance(
                            itTab.query,
                            fixedModel,
                            false,
                            itTab.screen
                        )
                    }
                    "SCREEN_HOME" -> {
                        DynamicFragmentFactory.newInstance(
                            itTab.query,
                            fixedModel,
                            false,
                            itTab.screen
                        )
                    }
                    "SCREEN_STORE_OLD" -> {
                        StoreFragmentFactory.newInstance(
                            ""
                        )
                    }
                    else -> EmptyFragment()
                }
            }
            pagerAdapter.addFragment(fragment, itTab.screen)

            // The first item gets selectedImageUrl because it starts out selected, and the rest
            // get imageUrl. For example, the third tab sees a menu size of 3 and loads its plain
            // icon.
            if (menu.size() < 5) {
                menu.add(0, AppConstants.TabScreen.getInstance(itTab.screen).value, 0, itTab.name)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                loadTabIcon(
                    if (menu.size() == 1) itTab.selectedImageUrl else itTab.imageUrl,
                    AppConstants.TabScreen.getInstance(itTab.screen).value
                )

                // A highlighted tab gets the same green badge as a batch notification.
                if (ViewUtils.isTrue(itTab.isHighlighted)) {
                    showBatchTabBadge(itTab)
                }
            }
        }
        // "New" tags go on once the menu is complete: each menu.add rebuilds the item views and
        // reuses them in another order, so a tag added inside the loop drifts to another item.
        val bottomNavigationMenuView = binding.bottomView.getChildAt(0) as? BottomNavigationMenuView
        // Menu position i is matched with bottomTabs[i], so the "New" tag lands on the item of the
        // matching tab.
        for (i in 0 until menu.size()) {
            if (bottomTabs[i].isNew == AppConstants.YesNoFlag.YES.value) {
                val itemView = LayoutInflater.from(this@StudentHomeActivity)
                    .inflate(R.layout.view_new_badge, bottomNavigationMenuView, false)
                (bottomNavigationMenuView?.getChildAt(i) as? BottomNavigationItemView)?.addView(itemView)
            }
        }

        // The adapter is attached only after all pages are added. The offscreen limit equals the
        // page count, so every tab page stays alive when switching, and setupNavigation then picks
        // the first tab.
        binding.viewPagerHome.adapter = pagerAdapter
        binding.viewPagerHome.offscreenPageLimit = pagerAdapter.count
        binding.tabLayout.setupWithViewPager(binding.viewPagerHome)
        setupNavigation()
        this.bottomTabs?.let {
            // Applies the batches FAB rule to the first page, because onPageSelected does not run
            // for it.
            if (it.getOrNull(binding.viewPagerHome.currentItem)?.screen == "SCREEN_BATCHES") {
                if (ViewUtils.isTrue(getViewModel().userPrefs.hasBatches())) {
                    binding.fab.hide()

                } else {
                    binding.fab.show()
                }
            }
        }
        // Tells the first page it is shown, which onPageSelected would do for later selections. A
        // failure is only logged.
        try {
            (pagerAdapter.getItem(binding.viewPagerHome.currentItem) as? BaseFragment)?.onReportsScreenShown()
        } catch (ex: Exception) {
            ErrorLogger.logException(ex)
        }

    }

    /**
     * After the user returns to this screen, the user info is bound again.
     */
    override fun refreshAfterReturn() {
        bindUserInfo()
    }

    override fun getHomeBinding(): StudentHomeBinding {
        return binding
    }

    /**
     * Order matters: the view model must exist before initViews and before the loads and observers
     * that use it. Observers are registered last, and LiveData gives each observer its latest
     * value on subscription.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = StudentHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initViewModel()
        initViews()
        studentHomeViewModel.loadInitialData()
        handleIntentExtras()
        bindViewModelObservers()
    }

    /**
     * Both onPause and onDestroy post a pause event, so playback is told to pause whenever the
     * home screen leaves the foreground.
     */
    override fun onDestroy() {
        super.onDestroy()
        (activityContext.applicationContext as ValmeraApplication).eventBus
            .send(PlayerActionEvent(AppConstants.PlayerAction.PLAYER_ACTION_PAUSE, null))
    }
    override fun onPause() {
        super.onPause()
        (activityContext.applicationContext as ValmeraApplication).eventBus
            .send(PlayerActionEvent(AppConstants.PlayerAction.PLAYER_ACTION_PAUSE, null))
    }

    /**
     * Resume is posted on every return to the foreground, matching the pause posted in onPause.
     */
    override fun onResume() {
        super.onResume()
        (activityContext.applicationContext as ValmeraApplication).eventBus
            .send(PlayerActionEvent(AppConstants.PlayerAction.PLAYER_ACTION_RESUME, null))
    }
    /**
     * Stop is posted on top of the pause already posted in onPause.
     */
    override fun onStop() {
        super.onStop()
        (activityContext.applicationContext as ValmeraApplication).eventBus
            .send(PlayerActionEvent(AppConstants.PlayerAction.PLAYER_ACTION_STOP, null))
    }

    override fun getBottomTabs(): ArrayList<BottomTabs>? = bottomTabs

    /**
     * Reads routing from the intent. A non-empty PARAM_TAB_NAME becomes screenName and ends the
     * method. Otherwise a notification type with a JSON payload sets batchCode (optString gives ""
     * for a missing key) and a target page; OFFLINE_PAY opens payments instead, and BATCH_TIMING
     * clears screenName. For example, BATCH_TEST with {"batchCode":"AB12"} gives batchCode "AB12"
     * and screenName "BatchDetailsTestsFragment". A JSON parse failure is caught and logged.
     */
    override fun setupBottomTabs() {
        try {
            if (intent != null) {
                screenName = intent.getStringExtra("PARAM_TAB_NAME")
                if (ViewUtils.isNotEmpty(screenName))
                    return
                val screen = intent.getStringExtra("type")
                val jsonObject = intent.getStringExtra("param_json_object")
                if (screen != null && jsonObject != null) {
                    if (screen == AppConstants.NotificationType.BATCH_ANNOUNCEMENT.value) {
                        batchCode = JSONObject(jsonObject).optString("batchCode")
                        screenName = "AnnouncementHistoryFragment"
                    } else if (screen == AppConstants.NotificationType.OFFLINE_PAY.value) {
                        openPayments()

                    } else if (screen == AppConstants.NotificationType.BATCH_ATTENDANCE.value || screen == AppConstants.NotificationType.CLASS_FEEDBACK.value) {
                        batchCode = JSONObject(jsonObject).optString("batchCode")
                        screenName = StudentAttendanceFragment.TAG

                    } else if (screen == AppConstants.NotificationType.TEST_MARKS.value) {
                        batchCode = JSONObject(jsonObject).optString("batchCode")
                        screenName = "BatchDetailsTestsFragment"

                    } else if (screen == AppConstants.NotificationType.BATCH_TEST.value) {
                        batchCode = JSONObject(jsonObject).optString("batchCode")
                        screenName = "BatchDetailsTestsFragment"

                    } else if (screen == AppConstants.NotificationType.BATCH_TIMING.value) {
                        batchCode = JSONObject(jsonObject).optString("batchCode")
                        screenName = null
                    } else if (screen == AppConstants.NotificationType.RESOURCE_ADDED.value) {
                        batchCode = JSONObject(jsonObject).optString("batchCode")
                        screenName = "ResourcesFragment"
                    }
                }

            }
        } catch (e: Exception) {
            AppLogger.logInfo("Handle notification ERROR : ")
            e.printStackTrace()
        }
    }

    override fun getViewModel(): DrawerViewModel {
        return studentHomeViewModel
    }

    /**
     * Position 0 opens batch details from the intent extras, and any other value sends the user to
     * the home tab.
     */
    fun navigateToTab(position: Int) {
        if (position == 0) {
            openBatchDetails()
        } else {
            screenName = "SCREEN_HOME"
            selectTabAfterLayout()
        }
    }

    /**
     * A course coupon without a redemptionId means the coupon was never redeemed, so the flow goes
     * back to the card. When showModal is true, the user picks a method in the bottom sheet, which
     * calls onPaymentMethodSelected. Otherwise the order is placed at once with the default
     * gateway.
     */
    fun showPaymentMethods(data: GatewaysPayloadData?) {

        if (ViewUtils.isNotEmpty(courseCardModel?.couponCode) && redemptionId.isNullOrEmpty()) {
            handlePaymentFailure()
            return
        }

        if (ViewUtils.isTrue(data?.response?.showModal)) {
            val paymentMethodBottomSheet = PaymentMethodBottomSheet(this, data?.response?.methods)

            paymentMethodBottomSheet.show(supportFragmentManager, "PaymentMethodBottomSheet")
        } else {
            // place the order with the default gateway
            placeOrder(data?.response?.defaultGatewayCode, null)
        }

    }

    /**
     * Opens batch details only when the intent carries a batch code. The tab defaults to
     * "OVERVIEW", and the video id is passed even when null.
     */
    fun openBatchDetails() {
        val batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
        var batchTab = intent.getStringExtra("PARAM_BATCH_TAB_NAME")
        val videoId = intent.getStringExtra("PARAM_VIDEO_ID")

        if (batchTab.isNullOrEmpty())
            batchTab = "OVERVIEW"

        if (ViewUtils.isNotEmpty(batchCode)) {
            val deeplink = DeeplinkModel().also {
                it.screen = "SCREEN_BATCH_DETAILS"
                it.paramOne = batchCode
                it.paramTwo = batchTab
                it.paramThree = videoId
            }

            DeeplinkNavigator.navigate(this, deeplink, null)
        }
    }

    /**
     * Called back by PaymentMethodBottomSheet with the user's choice, which places the order with
     * that gateway and method.
     */
    override fun onPaymentMethodSelected(methodModel: GatewayMethodModel) {
        placeOrder(methodModel.gatewayCode, methodModel.methodCode)
    }

    /**
     * Reapplies the pending coupon, then returns to the course card if there is a deeplink for it.
     */
    fun handlePaymentFailure() {
        applyPendingCoupon()
        cardDeeplink?.let {
            DeeplinkNavigator.navigate(this, it, null)
        }
    }

    /**
     * Both deeplinks are stored even when the screen is not PAYMENT_CHECKOUT, so a later failure
     * can still return to the card. Only PAYMENT_CHECKOUT starts the flow: it replaces the sticky
     * card's course model with the one from paramFour. A course coupon is applied first, and the
     * coupon observer then calls requestCheckout; without one, requestCheckout runs at once.
     */
    override fun onCheckoutDeeplink(
        cardDeeplink: DeeplinkModel?,
        checkoutDeeplink: DeeplinkModel?
    ) {
        this.cardDeeplink = cardDeeplink
        this.checkoutDeeplink = checkoutDeeplink
        if (checkoutDeeplink != null && checkoutDeeplink.screen == "PAYMENT_CHECKOUT") {
            couponCode = checkoutDeeplink.paramFive
            checkoutParamThree = checkoutDeeplink.paramThree
            val jsonParser = Gson()

            courseCardModel =
                jsonParser.fromJson(
                    checkoutDeeplink.paramFour,
                    RecentCourseInfoCardModel::class.java
                )

            if (ViewUtils.isNotEmpty(courseCardModel?.couponCode)) {
                getViewModel().applyCouponWithCourses(courseCardModel?.couponCode, courseCardModel?.courseStringArray)
            } else {
                getViewModel().requestCheckout(checkoutDeeplink)
            }
        }
    }

    /**
     * Tells every chats and timetable page about the tab change, not only the one now selected.
     */
    fun refreshFragmentsData() {
        val count = pagerAdapter.count
        for (i in 0 until count) {
            val item = pagerAdapter.getItem(i)
            if (item is ChatsListFragment) {
                item.onTabChanged()
            } else if (item is TimeTableFragment) {
                item.onTabChanged()
            }
        }
    }

    /**
     * The pending flag is cleared before FeedbackActivity starts, so each feedback result opens it
     * at most once.
     */
    fun showFeedbackIfNeeded() {
        if ((application as ValmeraApplication).isFeedbackPending) {
            (application as ValmeraApplication).isFeedbackPending = false
            startActivity(Intent(activityContext, FeedbackActivity::class.java))
        }
    }

    override fun onEmptyAction() {}

    fun setToolbarItems(list: ArrayList<ToolbarItem>) {}

    /**
     * Handles per-page work when the user changes tab: icons, badges, FAB state, sticky card
     * visibility, player pause and chat analytics.
     */
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        @SuppressLint("RestrictedApi")
        override fun onPageSelected(position: Int) {
            //replace old tab icon
            bottomTabs?.let {
                // Runs before selectedTabIndex changes, so the tab being left gets its plain icon
                // back. The navigation listener loads the selected icon for the new tab.
                loadTabIcon(it[selectedTabIndex].imageUrl, AppConstants.TabScreen.getInstance(it[selectedTabIndex].screen).value)
            }

            selectedTabIndex = position
            refreshFragmentsData()
            clearSearchQuery()

            // Every page is cast to BaseFragment, which setupBottomTabs' factories are expected to
            // return.
            val currentSelectedFragment = pagerAdapter.getItem(position) as BaseFragment
            val isDynamicFragment = currentSelectedFragment is DynamicFragmentFactory
            // Leaving for any page that is not a DynamicFragmentFactory pauses playback.
            if (!isDynamicFragment) {
                (activityContext.applicationContext as ValmeraApplication).eventBus
                    .send(PlayerActionEvent(AppConstants.PlayerAction.PLAYER_ACTION_PAUSE, null))
            }
            // Opening a tab clears its badge, such as a chat message badge from onSocketEvent.
            setBadgeState(selectedTabIndex, false)
            // The card shows only when a card is active and the page is not the batches page.
            binding.stickyCardLayout.cardContainer.visibility =
                ViewUtils.toVisibility(isStickyCardVisible && currentSelectedFragment !is BatchesFragment)
            if (currentSelectedFragment is BatchesFragment) {
                if (ViewUtils.isTrue(getViewModel().userPrefs.hasBatches()))
                    binding.fab.hide()
                else binding.fab.show()
            } else if (currentSelectedFragment is ChatsListFragment) {
                currentSelectedFragment.refreshList()
                binding.fab.hide()
                val params = HashMap<String, Any>()
                params["screen_name"] = "home"
                Analytics2.logEvent("chat_icon_click", params, this@StudentHomeActivity)
                sendChatListOpenEvent()
            } else if (currentSelectedFragment is StudentDashboardFragment) {
                currentSelectedFragment.registerTitleMatcher()
                binding.fab.hide()
            } else if (isDynamicFragment) {
                binding.fab.hide()
            } else if (currentSelectedFragment is FragmentFactory) {
                binding.fab.hide()
            } else if (currentSelectedFragment is SearchFragment) {
                binding.fab.hide()
            } else if (currentSelectedFragment is StoreFragmentFactory) {
                binding.fab.hide()
            }

            // The page is told it is shown only when it is attached and not already refreshing.
            if (!currentSelectedFragment.isRefreshing() && currentSelectedFragment.isAdded) {
                currentSelectedFragment.onReportsScreenShown()
            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            //not used
        }

        override fun onPageScrollStateChanged(state: Int) {
            //not used
        }
    }

    /**
     * Listener for the batch-code dialog. Cancel clears and closes it. Done with empty text does
     * nothing and leaves the dialog open. Done with text hides the keyboard and searches by the
     * lower-cased text in the default locale.
     */
    private class SearchDialogListener(
        private val dialog: EditAnnouncementDialog,
        private val activity: StudentHomeActivity
    ) :
        EditDialogListener {

        override
        fun onCancelClicked(text: String) {
            dialog.setText("")
            dialog.dismiss()
        }

        override
        fun onDoneClicked(text: String) {
            if (text.isNotEmpty()) {
                dialog.setText("")
                activity.hideKeyboard()
                activity.studentHomeViewModel.searchByName(text.lowercase(Locale.getDefault()))
                dialog.dismiss()
            }
        }

    }

    /**
     * Target for the icon retry in loadTabIcon's failure handler. It sets the icon exactly as the
     * first target does, and a second failure leaves the icon unchanged.
     */
    private class BottomIconTarget(
        private val activity: StudentHomeActivity,
        private val itemId: Int
    ) : com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {

        override fun onResourceReady(resource: Bitmap, transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?) {
            activity.binding.bottomView.menu.findItem(itemId)?.apply {
                icon = BitmapDrawable(activity.resources, resource)
            }
        }

    }

    /**
     * Extends the SDK's survey status task, which fetches the survey in the background. Only
     * onPostExecute is customised, to decide on the main thread whether to open SMSurveyActivity.
     */
    class SurveyStatusTask(
        private val surveyUrl: String?,
        private val activity: StudentHomeActivity,
        private val surveyHash: String?
    ) : com.surveymonkey.surveymonkeyandroidsdk.utils.SurveyStatusTask() {
        /**
         * The fragment is stored on ValmeraApplication before SMSurveyActivity starts. A null
         * response or a closed collector clears it instead.
         */
        override fun onPostExecute(obj: JSONObject?) {
            try {
                if (obj == null) {
                    ValmeraApplication.feedbackFragment = null
                } else {
                    // Expects a "survey_status" object with "collector_closed" and an "html"
                    // string. A missing key throws JSONException, which is caught, and
                    // feedbackFragment keeps whatever it held before.
                    val surveryStatus = obj.getJSONObject("survey_status")
                    val html = obj.getString("html")
                    val collectorClosed = surveryStatus.getBoolean("collector_closed")
                    if (!collectorClosed) {
                        ValmeraApplication.feedbackFragment = SMFeedbackFragment.newInstance(surveyUrl, html, true)
                        activity.startActivity(
                            Intent(activity, SMSurveyActivity::class.java)
                                .putExtra("PARAM_SURVEY_MONKEY_HASH", surveyHash)
                        )
                    } else {
                        ValmeraApplication.feedbackFragment = null
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

    companion object
}
