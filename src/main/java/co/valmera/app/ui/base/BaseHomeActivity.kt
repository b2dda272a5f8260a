/*
 * Gives each home screen the shared behaviour it builds on the side-panel activity: the tab pager,
 * search box, notification bell, retry layout, back handling, Play in-app updates,
 * install-referrer UTM capture, and pushing the signed-in user to crash reporting, analytics,
 * surveys and support chat. A subclass supplies the bottom tabs and the abstract hooks, then calls
 * initViews once its binding exists. initViews wires the views, sends the user's identity to the
 * SDKs, starts the first data load and the referrer fetch, and subscribes to the view model's
 * force-update and login results. Each onResume refreshes the device token, session, data and date
 * formats, and the first resume that finds no update manager also checks for a pending update. The
 * install-state listener and the update manager are shared by the flexible-update path, the
 * downloaded-update dialog and onDestroy.
 */
package co.valmera.app.ui.base

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.base.ForceUpdateModel
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails
import co.valmera.app.data.model.tabs.BottomTabs
import co.valmera.app.data.model.utm.UtmModel
import co.valmera.app.ui.common.drawer.DrawerBaseActivity
import co.valmera.app.ui.common.notifications.recieve.NotificationPanelActivity
import co.valmera.app.ui.common.offline.download.OfflineDownloadActivity
import co.valmera.app.ui.common.splash.updateUtm.UtmUpdateService
import co.valmera.app.ui.tutor.home.batcheslist.allbatches.AllBatchesActivity
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.freshchat.consumer.sdk.Freshchat
import com.freshchat.consumer.sdk.FreshchatConfig
import com.freshchat.consumer.sdk.FreshchatNotificationConfig
import com.freshchat.consumer.sdk.FreshchatUser
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import co.valmera.app.utils.analytics.AnalyticsTracker3
import co.valmera.app.data.analytics.events.Analytics2
import e.a.a.r.d.n.UtmAnalytics
import co.valmera.app.data.network.config.AppUrls
import co.valmera.app.databinding.DialogDeclarationBinding
import co.valmera.app.databinding.HomeBinding
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.adapter.TabPagerAdapter
import e.a.a.u.h.o.SearchCallback
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.AppLogger
import co.valmera.app.utils.AnalyticsManager
import co.valmera.app.utils.DateUtils2
import co.valmera.app.utils.DateUtils3
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.IntercomConfig
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UserAttributes
import io.intercom.android.sdk.identity.Registration
import io.intercom.android.sdk.push.IntercomPushClient
import java.net.URLDecoder

/**
 * A home must implement the four abstract hooks and override getHomeBinding or getViewBinding,
 * because each default only defers to the other.
 */
abstract class BaseHomeActivity : DrawerBaseActivity() {

    /**
     * The JvmName keeps this property's JVM getter from clashing with the explicit getPagerAdapter
     * below. The adapter is built on first access and then reused, so every caller shares one
     * instance.
     */
    @get:JvmName("homePagerAdapter")
    val pagerAdapter by lazy { TabPagerAdapter(supportFragmentManager) }

    /** The home's pages, as the homes read them by getter. */
    fun getPagerAdapter(): TabPagerAdapter = pagerAdapter
    /** The search box's text goes to the home's own hook (each home names it its way). */
    var searchListener: SearchCallback? = object : SearchCallback {
        // The page title is dropped here. The text passes through onSearchTextChanged,
        // onSearchQuery and onSearchQueryChanged, so overriding any link in that chain catches it.
        // Setting the listener to null makes onQueryTextChange return false.
        override fun onSearchQueryChanged(pageTitle: String, query: String) = onSearchTextChanged(query)
    }
    /**
     * Stays null until onResume, showUpdateDownloadedDialog or startInAppUpdate creates it.
     * startInAppUpdate replaces it with a fresh instance each time it runs.
     */
    private var appUpdateManager: AppUpdateManager? = null
    /**
     * Kept as a field so the asynchronous setup callback can read the referrer from the same
     * client and end its connection.
     */
    private var installReferrerClient: InstallReferrerClient? = null

    /**
     * Every view access in this class goes through this accessor, so the subclass's binding must
     * exist before initViews or any later callback runs.
     */
    fun getBindingInstance(): HomeBinding = getHomeBinding()

    /**
     * The home layout's views: a home screen gives them under one name or the other.
     */
    open fun getHomeBinding(): HomeBinding = getViewBinding()

    /**
     * Each default calls the other, so the chain only ends once a subclass overrides at least one
     * of the two.
     */
    open fun getViewBinding(): HomeBinding = getHomeBinding()

    /**
     * The home screen's own view model, when it has one beside the side panel's.
     */
    open fun getHomeViewModel(): androidx.lifecycle.ViewModel? = null

    /**
     * Defaults to the organization details the view model holds.
     */
    open fun getOrganizationDetails(): co.valmera.app.data.model.login_signup_otp.OrganizationDetails? =
        viewModel.getOrganizationDetails()

    /**
     * An event of the app's socket that the home screen acts on.
     */
    open fun onSocketEvent(event: GlobalSocketEvent?) {
    }
    /**
     * Called when the login result carries no declaration, when the declaration was accepted
     * earlier, or when the user ticks the checkbox and presses Done.
     */
    protected abstract fun onPermissionAccepted()
    /**
     * Run by the floating action button and by performHomeAction.
     */
    protected abstract fun onDrawerActionClick()
    /**
     * Called from initViews after the drawer is set up and before the search view is wired.
     */
    protected abstract fun setupBottomTabs()
    /**
     * Back handling treats the first entry as the home tab. A null or empty result lets back leave
     * the screen.
     */
    protected abstract fun getBottomTabs(): ArrayList<BottomTabs>?

    /** The home's presenter: the session calls that BasePresenter makes for any screen. */
    val presenter: BasePresenter<ActivityView> by lazy {
        // Built on first use from the application component's data manager, with its own scheduler
        // provider and its own CompositeDisposable.
        BasePresenter(appDataManager(), co.valmera.app.utils.rx.SchedulerProvider(), io.reactivex.disposables.CompositeDisposable())
    }

    /**
     * The cast throws ClassCastException if the running application is not a ValmeraApplication.
     */
    private fun appDataManager() = (application as co.valmera.app.ValmeraApplication).applicationComponent.dataManager

    // Hooks each home overrides under its own name: which tab shows, the search text, the
    // refresh state and the permissions its pages ask for.
    open fun isChatsTabSelected(): Boolean = false
    /**
     * Both this and isChatsTabShowing answer from isChatsTabSelected, so overriding that one
     * method covers all three.
     */
    open fun isChatTabSelected(): Boolean = isChatsTabSelected()
    open fun isChatsTabShowing(): Boolean = isChatsTabSelected()
    open fun onSearchQueryChanged(name: String) {}
    open fun onSearchQuery(name: String) = onSearchQueryChanged(name)
    /**
     * With no overrides, the search text ends in the empty onSearchQueryChanged.
     */
    open fun onSearchTextChanged(name: String) = onSearchQuery(name)
    open fun setTabVisibility(visible: Boolean) {}
    /**
     * Both refresh hooks route to setTabVisibility with the same flag, so one override of
     * setTabVisibility receives them all.
     */
    open fun setSwipeRefreshEnabled(enabled: Boolean) = setTabVisibility(enabled)
    open fun setRefreshing(flag: Boolean) = setTabVisibility(flag)
    /**
     * By default this returns the given permissions as an array, unchanged. checkPermissions
     * defers to it.
     */
    open fun requestPermissions(vararg permissions: String): Array<String> = arrayOf(*permissions)
    open fun checkPermissions(vararg permissions: String): Array<String> = requestPermissions(*permissions)
    open fun onHomeActionRequested() {}
    /**
     * Does the same as a tap on the floating action button.
     */
    fun performHomeAction() = onDrawerActionClick()
    /**
     * Posts the chat-list-open event on the application bus.
     */
    fun onChatsTabSelected() = sendChatListOpenEvent()
    open fun saveBlockedPackages(blockedPackages: ArrayList<String>) {}
    open fun refreshAfterReturn() {}

    /**
     * Held in a field so the same instance can be unregistered in startInAppUpdate,
     * showUpdateDownloadedDialog and onDestroy.
     */
    private val installStateListener = InstallStateUpdatedListener { state ->
        handleInstallState(state)
    }

    companion object {
        /**
         * onActivityResult checks only the second code below. The result of a flow started with
         * this code is not acted on here.
         */
        private const val APP_UPDATE_REQUEST_CODE = 69
        private const val APP_UPDATE_REQUEST_CODE_ANDROID_O = 70
    }

    /**
     * Only the DOWNLOADED state acts: it prompts for a restart. Downloading, pending and failed
     * states are ignored.
     */
    private fun handleInstallState(installState: InstallState) {
        if (installState.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateDownloadedDialog()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only immediate (forced) flows use this code. Any result other than RESULT_OK, such as
        // the user backing out, starts the forced flow again, so it keeps returning until the
        // update is accepted.
        if (requestCode == APP_UPDATE_REQUEST_CODE_ANDROID_O) {
            if (resultCode != Activity.RESULT_OK) {
                startInAppUpdate(true)
            }
        }
    }

    private fun handleAppUpdateInfo(appUpdateInfo: AppUpdateInfo) {
        // This state means an immediate update started earlier is still running, so the flow is
        // resumed. The application's initialized and active flags are cleared before launching it.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            (application as ValmeraApplication).isInitialized = false
            (application as ValmeraApplication).isActive = false
            try {
                appUpdateManager?.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.IMMEDIATE,
                    this,
                    APP_UPDATE_REQUEST_CODE_ANDROID_O
                )
            } catch (e: IntentSender.SendIntentException) {
                // A failure to launch is only logged, and no retry follows.
                ErrorLogger.logError(e)
            }
        } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            // A flexible download finished while the screen was away, so the restart prompt is
            // shown.
            showUpdateDownloadedDialog()
        }
    }

    override fun onBackPressed() {
        try {
            // The first back press closes an open drawer and does nothing else.
            if (getBindingInstance().drawerLayout.isDrawerOpen(GravityCompat.START)) {
                getBindingInstance().drawerLayout.closeDrawers()
            } else {
                val tabs = getBottomTabs()
                // Tab handling runs only when ViewUtils.checkValue passes for the tab count
                // against 0. Otherwise back behaves normally.
                if (ViewUtils.checkValue(tabs?.size, 0)) {
                    try {
                        val bottomTabs = getBottomTabs()
                        // The selected nav item's screen name is compared with the first tab's
                        // screen, ignoring case. bottomTabs[0] requires a non-empty list.
                        if (bottomTabs != null && !AppConstants.TabScreen.getInstance(getBindingInstance().bottomNav.selectedItemId).getName().equals(
                                bottomTabs[0].screen,
                                true
                            )
                        ) {
                            // Example: on a Chats tab with Home first, back selects Home, and a
                            // second back on Home leaves the screen.
                            getBindingInstance().bottomNav.selectedItemId =
                                AppConstants.TabScreen.getInstance(bottomTabs[0].screen).value
                        } else {
                            super.onBackPressed()
                        }
                    } catch (e: Exception) {
                        // An error while switching tabs is logged, and this press ends without
                        // leaving the screen.
                        ErrorLogger.logError(e)
                    }
                } else {
                    super.onBackPressed()
                }
            }
        } catch (e: Exception) {
            // Any other failure, such as a missing binding view, falls back to the default back
            // behaviour.
            e.printStackTrace()
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // Only the resume that creates the manager checks for a pending update. Later resumes skip
        // the check while the field is set.
        if (appUpdateManager == null) {
            appUpdateManager = AppUpdateManagerFactory.create(this).apply {
                appUpdateInfo.addOnSuccessListener { appUpdateInfo -> handleAppUpdateInfo(appUpdateInfo) }
            }
        }

        // The first-launch flag stays true until handleForceUpdate clears it, so the device
        // registers on every resume before a successful force-update result arrives.
        if (ValmeraApplication.isFirstLaunch) {
            viewModel.registerDevice(AppUrls.instance.orgCode, "1.4.63.5")
        }
        // Token sync, data refresh and session refresh run on every resume, not only the first.
        viewModel.syncAppToken(AppUrls.instance.orgCode)
        viewModel.refreshData()
        viewModel.refreshSession()
        val dateFormatPrimary = viewModel.getPrefs().getDateFormatPrimary()
        // A stored format replaces the current one only when it is non-null. Otherwise the
        // previous value is kept. The secondary format below follows the same rule.
        DateUtils3.primaryFormat = dateFormatPrimary ?: DateUtils3.primaryFormat

        val dateFormatSecondary = viewModel.getPrefs().getDateFormatSecondary()
        DateUtils3.secondaryFormat = dateFormatSecondary ?: DateUtils3.secondaryFormat
    }

    fun openAppStore() {
        // The store link is the app_link_header string followed by this package's name. When no
        // activity can handle the intent, nothing happens.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_link_header) + packageName))
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
    }

    /**
     * Sends ACTION_POST_UTM to UtmUpdateService. From Android O the service starts in the
     * foreground, and the platform then requires it to call startForeground shortly after. Any
     * start failure is logged.
     */
    private fun startUtmUpdateService() {
        try {
            val serviceIntent = Intent(applicationContext, UtmUpdateService::class.java)
            serviceIntent.action = "ACTION_POST_UTM"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent)
            } else {
                startService(serviceIntent)
            }
        } catch (e: Exception) {
            ErrorLogger.logError(e)
        }
    }

    /**
     * Observers are bound to this activity's lifecycle. They act only on successful results that
     * carry data. Each call adds new observers, so initViews should run once.
     */
    private fun observeViewModel2() {
        viewModel.forceUpdateLiveData.observe(this) {
            if (it.isSuccess) {
                it.data?.let { forceUpdateModel ->
                    handleForceUpdate(forceUpdateModel)
                }
            }
        }

        viewModel.userLoginLiveData.observe(this) {
            if (it.isSuccess) {
                it.data?.let { userLoginResponseModel ->
                    showPermissionDialog(userLoginResponseModel)
                }
            }
        }
    }

    private fun fetchInstallReferrer() {
        // Runs only when the view model asks for a referrer and none has been fetched yet. The
        // connection is asynchronous, so the work happens in the setup callback.
        if (viewModel.shouldFetchReferrer() && !viewModel.isReferrerFetched()) {
            installReferrerClient = InstallReferrerClient.newBuilder(this).build()
            installReferrerClient?.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    when (responseCode) {
                        // Other response codes only end the connection.
                        InstallReferrerClient.InstallReferrerResponse.OK -> {
                            try {
                                val response: ReferrerDetails? = installReferrerClient?.installReferrer
                                val referrerUrl =
                                    URLDecoder.decode(response?.installReferrer, "UTF-8")
                                val referrerClickTime = response?.referrerClickTimestampSeconds
                                val installBeginTime = response?.installBeginTimestampSeconds

                                if (!TextUtils.isEmpty(referrerUrl)) {
                                    // The referrer is a query string of key=value pairs joined by '&'
                                    val paramMap = HashMap<String, Any?>()
                                    // Example: "utm_source=mail&utm_medium=link" gives the map
                                    // {utm_source=mail, utm_medium=link}.
                                    val split = referrerUrl.split("&")
                                    split.let {
                                        for (i in split) {
                                            val param = i.split("=")
                                            // A piece with no '=' is skipped. For "a=b=c" only "b"
                                            // is kept. When a key repeats, the last value wins.
                                            if (param.size >= 2) {
                                                paramMap[param[0]] = param[1]
                                            }
                                        }
                                    }
                                    // A key missing from the referrer reads as null. The string
                                    // templates below then turn it into the text "null", for
                                    // example in the event name and the UtmModel fields.
                                    val utmSource = paramMap["utm_source"]
                                    val utmMedium = paramMap["utm_medium"]
                                    val utmKeyword = paramMap["utm_term"]
                                    val utmContent = paramMap["utm_content"]
                                    val utmName = paramMap["utm_campaign"]
                                    val gclId = paramMap["anid"]

                                    // The timestamps are in seconds. These keys are written after
                                    // the UTM values are read, so they overwrite any same-named
                                    // pair from the referrer in the map sent with the events.
                                    paramMap["referrerClickTime"] = "$referrerClickTime"
                                    paramMap["appInstallTime"] = "$installBeginTime"
                                    paramMap["orgCode"] = AppUrls.instance.orgCode
                                    paramMap["orgId"] = AppUrls.instance.orgId
                                    paramMap["userType"] = "${viewModel.getCurrentUser().type}"
                                    paramMap["userId"] = "${viewModel.getCurrentUser().id}"

                                    // When no tracker is returned, the push is skipped. The UTM
                                    // analytics event is still logged.
                                    val tracker = AnalyticsManager.instance.getTracker(this@BaseHomeActivity)
                                    tracker?.pushEvent("UTM_TRACK_APP", paramMap)
                                    UtmAnalytics.instance.logEvent("$utmSource", paramMap, this@BaseHomeActivity)

                                    val utmModelFinal = UtmModel(
                                        "$utmSource",
                                        "$utmMedium",
                                        "$utmName",
                                        "$utmKeyword",
                                        "$utmContent",
                                        "$gclId"
                                    )
                                    // The UTM data is saved first, and then the upload service is
                                    // started.
                                    viewModel.saveUtmData(utmModelFinal, referrerUrl)
                                    startUtmUpdateService()
                                }
                            } catch (e: Exception) {
                                // Errors are only printed. The finally block ends the connection
                                // on every OK path, success or failure.
                                e.printStackTrace()
                            } finally {
                                installReferrerClient?.endConnection()
                            }
                        }
                        else -> installReferrerClient?.endConnection()
                    }
                }

                // A disconnect is ignored and no reconnect is attempted.
                override fun onInstallReferrerServiceDisconnected() {}
            })
        }
    }

    private fun showPermissionDialog(
        userLoginResponseModel: UserLoginDetails
    ) {
        // The bell is made visible when the user is logged out or SMS recharge is enabled.
        // Otherwise its visibility is left as the layout set it.
        if (viewModel.isLoggedIn().not() || viewModel.isSmsRechargeEnabled()) {
            getBindingInstance().ivNotification.visibility = View.VISIBLE
        }
        // A count above zero, for example 3, shows the new-notification bell. A count of zero
        // shows the plain bell.
        getBindingInstance().ivNotification.setImageDrawable(
            ErrorLogger.getDrawable(
                if (viewModel.getNotificationCount() > 0)
                    R.drawable.ic_notification_bell_new
                else
                    R.drawable.ic_notification_bell, this
            )
        )

        val permissionAcceptance = userLoginResponseModel.permissionAcceptance
        // No declaration in the login result, or one accepted earlier, goes straight to
        // onPermissionAccepted without a dialog.
        if (permissionAcceptance == null) {
            onPermissionAccepted()
        } else {
            if (viewModel.isPermissionAccepted()) {
                onPermissionAccepted()
            } else {
                val dialogBinding = DialogDeclarationBinding.inflate(LayoutInflater.from(this))

                val tvTitle = dialogBinding.tvTitle
                val scrollView = dialogBinding.scrollViewMsg
                val tvMessage = dialogBinding.tvMessage
                val checkBox = dialogBinding.cbAccept
                val btnDone = dialogBinding.tvDone

                // The checkbox label, title and HTML message all come from the login result's
                // declaration.
                checkBox.text = permissionAcceptance.buttonText
                tvTitle.text = permissionAcceptance.title
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tvMessage.text =
                        Html.fromHtml(permissionAcceptance.message, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    tvMessage.text = Html.fromHtml(permissionAcceptance.message)
                }

                // Posting waits for layout so the heights are real. Example: a height of 600 with
                // 800 of content plus 16 and 16 of padding hides the checkbox until the user
                // scrolls to the bottom. Content that fits shows the checkbox at once.
                scrollView.post {
                    if (scrollView.height < scrollView.getChildAt(0).height + scrollView.paddingTop + scrollView.paddingBottom) {
                        checkBox.visibility = View.GONE
                    } else {
                        checkBox.visibility = View.VISIBLE
                    }
                }

                // Reaching the bottom of the message shows the checkbox, so a long declaration
                // must be scrolled through before it can be accepted.
                scrollView.setOnBottomReachedListener {
                    showAcceptCheckbox(checkBox)
                }

                // A forced declaration cannot be dismissed with back or an outside tap.
                val dialog = AlertDialog.Builder(this)
                    .setCancelable(!permissionAcceptance.isForced)
                    .setView(dialogBinding.root)
                    .create()
                try {
                    // A transparent window background lets the layout's own background show. A
                    // failure here is logged, and the dialog is still shown.
                    dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                } catch (e: Exception) {
                    ErrorLogger.logError(e)
                }
                dialog.show()

                // Done only closes the dialog once the checkbox is ticked. See onAcceptClick.
                btnDone.setOnClickListener {
                    onAcceptClick(checkBox, dialog, it)
                }
            }
        }
    }

    private fun handleForceUpdate(forceUpdateModel: ForceUpdateModel.ForceUpdate) {
        // Only a toUpdate equal to the YES flag acts. On Lollipop and later with in-app update
        // enabled, the Play flow runs. Otherwise a dialog appears when the local version string
        // differs from the server's.
        if (forceUpdateModel.toUpdate == AppConstants.YesNoFlag.YES.value) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (forceUpdateModel.isEnableInAppUpdate) {
                    try {
                        startInAppUpdate(forceUpdateModel.isForceUpdate)
                    } catch (e: Exception) {
                        ErrorLogger.logError(e)
                    }
                } else {
                    if (isVersionDifferent("1.4.63.5", forceUpdateModel.versionName)) {
                        showForceUpdateDialog(forceUpdateModel)
                    }
                }
            } else {
                if (isVersionDifferent("1.4.63.5", forceUpdateModel.versionName)) {
                    showForceUpdateDialog(forceUpdateModel)
                }
            }
        }
        // Cleared after every successful force-update result, whichever branch ran, so later
        // resumes stop registering the device.
        ValmeraApplication.isFirstLaunch = false
    }

    private fun sendAppLaunchEvent() {
        // The analytics map and the survey trait list are filled side by side. A null email
        // becomes "" in the map but stays null in the trait.
        val analyticMap = HashMap<String, Any?>()
        val userAttributeList = ArrayList<com.survicate.surveys.traits.UserTrait>()
        val user = viewModel.getCurrentUser()
        analyticMap["Name"] = user.name
        userAttributeList.add(com.survicate.surveys.traits.UserTrait("name", user.name))
        analyticMap["Email"] = user.email ?: ""
        userAttributeList.add(com.survicate.surveys.traits.UserTrait("email", user.email))
        analyticMap["Phone"] = user.mobile
        userAttributeList.add(com.survicate.surveys.traits.UserTrait("phone", user.mobile))
        analyticMap["Identity"] = "${user.id}"
        analyticMap["Photo"] = user.imageUrl ?: ""
        // Organization code and ID are added only when organization details exist.
        viewModel.getDataManager().getOrganizationDetails()?.let { organizationDetails ->
            analyticMap["Org Code"] = organizationDetails.orgCode
            userAttributeList.add(com.survicate.surveys.traits.UserTrait("org_code", organizationDetails.orgCode))
            analyticMap["Org Id"] = organizationDetails.orgId
            userAttributeList.add(com.survicate.surveys.traits.UserTrait("org_id", "${organizationDetails.orgId}"))
        }
        analyticMap["User Id"] = "${user.id}"
        userAttributeList.add(com.survicate.surveys.traits.UserTrait.UserId("${user.id}"))
        analyticMap["User Type"] = "${user.type}"
        userAttributeList.add(com.survicate.surveys.traits.UserTrait("user_type", "${user.type}"))
        // Each user type adds its own ID. Any other type, including guest, adds none.
        when (user.type) {
            AppConstants.UserType.TUTOR.value -> {
                analyticMap["Tutor Id"] = "${viewModel.getCurrentTutorDetails().tutorId}"
                // The template gives "true" or "false", or the text "null" when premiumType is
                // null.
                analyticMap["isTutorPremium"] =
                    "${viewModel.getCurrentTutorDetails()?.premiumType?.contentEquals("premium")}"
                userAttributeList.add(
                    com.survicate.surveys.traits.UserTrait(
                        "isTutorPremium", "${
                            viewModel.getCurrentTutorDetails()?.premiumType?.contentEquals("premium")
                        }"
                    )
                )
            }
            AppConstants.UserType.STUDENT.value -> {
                analyticMap["Student Id"] = "${viewModel.getStudentDetails().studentId}"
            }
            AppConstants.UserType.PARENT.value -> {
                analyticMap["Parent Id"] = "${viewModel.getParentDetails().parentId}"
            }
        }
        com.survicate.surveys.Survicate.setUserTraits(userAttributeList)
        // The tracker is looked up again for each use. Login and FCM pushes are skipped when it is
        // null, and the FCM token goes out only when it is non-empty.
        if (AnalyticsManager.instance.getTracker(this) != null) {
            AnalyticsManager.instance.getTracker(this)?.onUserLogin(analyticMap)
        }
        if (!viewModel.getFcmToken().isNullOrEmpty() && AnalyticsManager.instance.getTracker(this) != null) {
            AnalyticsManager.instance.getTracker(this)?.pushFcmRegistrationId(viewModel.getFcmToken(), true)
        }
        // The launch event fires after the traits are set, so the survey SDK sees it with the
        // user's traits.
        com.survicate.surveys.Survicate.invokeEvent("app_launch")
    }

    private fun setCrashlyticsUser() {
        // If any step throws, for example when Crashlytics is not initialized, the rest of the
        // keys and the analytics user property are skipped, and the error is logged.
        try {
            val userAuth = viewModel.getCurrentUser()
            FirebaseCrashlytics.getInstance().setUserId("${userAuth.id}")
            FirebaseCrashlytics.getInstance()
                .setCustomKey("User Id", userAuth.id)
            FirebaseCrashlytics.getInstance()
                .setCustomKey("User Name", userAuth.name)
            FirebaseCrashlytics.getInstance()
                .setCustomKey("User Mobile", userAuth.mobile)
            FirebaseCrashlytics.getInstance()
                .setCustomKey("User Email", userAuth.email)
            FirebaseCrashlytics.getInstance()
                .setCustomKey("Org Code", AppUrls.instance.orgCode)

            val instance = FirebaseAnalytics.getInstance(this)
            // The user type goes to Firebase Analytics as the user_type property.
            instance.setUserProperty("user_type", "${userAuth.type}")
        } catch (e: Exception) {
            AppLogger.log("Crashlytics not initialized !!")
            e.printStackTrace()
        }
    }

    private fun initFreshchat() {
        // The app ID and key come from IntercomConfig. Camera and gallery attachments are enabled.
        // init must run before the user object is read.
        val config: FreshchatConfig = FreshchatConfig(
            IntercomConfig.freshchatAppId,
            IntercomConfig.freshchatAppKey
        )
        config.setDomain("msdk.in.freshchat.com")
        config.setCameraCaptureEnabled(true)
        config.setGallerySelectionEnabled(true)
        Freshchat.getInstance(applicationContext).init(config)
        val freshchatUser: FreshchatUser = Freshchat.getInstance(applicationContext).user
        val user = viewModel.getCurrentUser()
        freshchatUser.setFirstName(user.name)
        freshchatUser.setEmail(user.email)
        val currentOrganization = viewModel.getCurrentOrganization()
        // The organization's countryISO, or "" when there is no organization, is used after a "+"
        // as the phone's country part.
        val countryCode: String? = (currentOrganization?.countryISO ?: "")
        // The phone is set only when the mobile is non-null and ViewUtils.checkValue passes for
        // its length against 2. The first two characters are dropped, so "0012345678" gives
        // "12345678".
        if (user.mobile != null && ViewUtils.checkValue(user.mobile!!.length, 2)) {
            freshchatUser.setPhone(
                "+$countryCode",
                user.mobile!!.substring(2)
            )
        }
        try {
            // setUser may throw MethodNotAllowedException. It is logged, and setup continues.
            Freshchat.getInstance(applicationContext).setUser(freshchatUser)
        } catch (e: MethodNotAllowedException) {
            ErrorLogger.logError(e)
        }
        val userProperties = HashMap<String, String>()
        userProperties["userId"] = "${user.id}"
        userProperties["userImageUrl"] = user.imageUrl ?: ""
        userProperties["userType"] = "${user.type}"
        // Unlike the launch event, guests get their own ID here too.
        when (user.type) {
            AppConstants.UserType.TUTOR.value -> {
                userProperties["tutorId"] = "${viewModel.getCurrentTutorDetails().tutorId}"
                userProperties["isTutorPremium"] =
                    "${viewModel.getCurrentTutorDetails().premiumType?.contentEquals("premium")}"
            }

            AppConstants.UserType.STUDENT.value -> {
                userProperties["studentId"] = "${viewModel.getStudentDetails().studentId}"
            }

            AppConstants.UserType.PARENT.value -> {
                userProperties["parentId"] = "${viewModel.getParentDetails().parentId}"
            }

            AppConstants.UserType.GUEST.value -> {
                userProperties["guestId"] = "${viewModel.getGuestDetails().guestId}"
            }
        }

        try {
            Freshchat.getInstance(applicationContext).setUserProperties(userProperties)
        } catch (e: MethodNotAllowedException) {
            ErrorLogger.logError(e)
        }
        val notificationConfig: FreshchatNotificationConfig = FreshchatNotificationConfig()
            .setNotificationSoundEnabled(true)
            .setSmallIcon(R.drawable.ic_notification)
            .setLargeIcon(R.drawable.ic_notification)
            .setPriority(NotificationCompat.PRIORITY_HIGH)

        Freshchat.getInstance(applicationContext).setNotificationConfig(notificationConfig)
        // The push token is registered only when one is stored.
        viewModel.getFcmToken()?.let {
            Freshchat.getInstance(this).setPushRegistrationToken(it)
        }

    }

    fun initIntercom() {
        // Only tutors are registered. For any other user type this method does nothing.
        if (viewModel.getCurrentUser().type == AppConstants.UserType.TUTOR.value) {
            val tutorCurrent = viewModel.getCurrentTutorDetails()
            val userAttributes = HashMap<String, Any>()
            userAttributes["Image"] = tutorCurrent.user.imageUrl ?: ""
            // Organization code, ID and store link are added only when organization details exist.
            viewModel.getOrganizationDetails()?.let { organizationDetails ->
                userAttributes["Org Code"] = organizationDetails.orgCode
                userAttributes["Org Id"] = organizationDetails.orgId
                userAttributes["Android App Link"] =
                    getString(R.string.app_link_header) + packageName
            }
            userAttributes["User Type"] = "${tutorCurrent.user.type}"
            userAttributes["Tutor Id"] = "${viewModel.getCurrentTutorDetails().tutorId}"
            userAttributes["isTutorPremium"] =
                "${viewModel.getCurrentTutorDetails().premiumType?.contentEquals("premium")}"
            // The expiry is formatted with the current primary format, which onResume may have
            // replaced from preferences.
            userAttributes["premiumExpiry"] = DateUtils2.formatDate(
                viewModel.getCurrentTutorDetails().premiumExpiry.toLong(),
                DateUtils3.primaryFormat
            )
            val userAttribute = UserAttributes.Builder()
                .withUserId("${tutorCurrent.user.id}")
                .withEmail(tutorCurrent.user.email)
                .withName(tutorCurrent.user.name)
                .withPhone(tutorCurrent.user.mobile)
                .withCustomAttributes(userAttributes)
            val registration = Registration.create().withUserId("${tutorCurrent.user.id}")
            // The user is identified first, and then the attributes are sent for that identity.
            Intercom.client().registerIdentifiedUser(registration)
            Intercom.client().updateUser(userAttribute.build())
            // The FCM token goes to Intercom only when one is stored.
            viewModel.getFcmToken()?.let {
                val intercomPushClient = IntercomPushClient()
                intercomPushClient.sendTokenToIntercom(
                    application,
                    it
                )
            }
        }
    }

    private fun setupSearch() {
        try {
            // The inner text field of the AppCompat SearchView is found by its ID and coloured
            // white. A missing or differently typed view is logged and skipped.
            val searchTextView = getBindingInstance().searchView.findViewById(R.id.search_src_text) as EditText
            searchTextView.setTextColor(ContextCompat.getColor(this, R.color.white))
        } catch (e: Exception) {
            ErrorLogger.logError(e)
        }
        getBindingInstance().btnAllBatches.setOnClickListener {
            startActivity(Intent(this, AllBatchesActivity::class.java))
        }
        getBindingInstance().searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submission to the SearchView's default handling.
            override fun onQueryTextSubmit(s: String): Boolean {
                return false
            }

            override fun onQueryTextChange(s: String): Boolean {
                // The current pager page's title and the text go to the listener, and true marks
                // the change as handled. With no listener, false is returned.
                if (searchListener != null) {
                    searchListener?.onSearchQueryChanged(
                        "${
                            pagerAdapter.getPageTitle(
                                getBindingInstance().viewPager.currentItem
                            )
                        }", s
                    )
                    return true
                }
                return false
            }
        })
        getBindingInstance().searchView.setOnCloseListener {
            // Closing the search brings the search layout back. Returning false lets the
            // SearchView collapse as usual.
            getBindingInstance().searchLayout.visibility = View.VISIBLE
            false
        }
        getBindingInstance().searchView.setOnSearchClickListener {
            // When the search expands, the search layout is hidden.
            if (!getBindingInstance().searchView.isIconified) {
                getBindingInstance().searchLayout.visibility = View.GONE
            }
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(getBindingInstance().toolbar)
    }

    private fun onNotificationClick(view: View?) {
        // Opening the panel resets the bell to the plain icon and marks the notifications read.
        getBindingInstance().ivNotification.setImageDrawable(
            ErrorLogger.getDrawable(
                R.drawable.ic_notification_bell,
                this
            )
        )
        viewModel.markNotificationsRead()
        val analyticsMap = HashMap<String, Any>()
        // The click event is logged only when the current page has a title. tutor_id is added only
        // for a logged-in tutor. The panel opens either way.
        pagerAdapter.getPageTitle(getBindingInstance().viewPager.currentItem)?.let {
            analyticsMap["screen_name"] = it.toString().lowercase()
            if (viewModel.isTutorLoggedIn()) {
                analyticsMap["tutor_id"] = viewModel.getPrefs().getTutorId()
            }
            Analytics2.instance.logEvent("notification_icon_click", analyticsMap, this)
        }
        startActivity(Intent(getActivityContext(), NotificationPanelActivity::class.java))
    }

    private fun showUpdateDownloadedDialog() {
        // The manager is created here when this runs before any other path has set it.
        if (appUpdateManager == null) {
            appUpdateManager = AppUpdateManagerFactory.create(this)
        }
        try {
            // Unregistering stops further DOWNLOADED states from stacking more dialogs. A later
            // onResume check can show the prompt again.
            appUpdateManager?.unregisterListener(installStateListener)

            val dialog = AlertDialog.Builder(this)
                .setTitle(getString(R.string.update_downloaded))
                .setMessage(getString(R.string.please_restart_app_to_update))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.restart)) { _, _ ->
                    appUpdateManager?.completeUpdate()
                }
                .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                    dialog.dismiss()
                }
                .create()

            dialog.show()
        } catch (e: Exception) {
            ErrorLogger.logError(e)
        }
    }

    fun clearSearchQuery() {
        // The query is cleared without submitting, focus is dropped and the view collapses to its
        // icon.
        getBindingInstance().searchView.setQuery("", false)
        getBindingInstance().searchView.clearFocus()
        getBindingInstance().searchView.isIconified = true
    }

    /**
     * Returns the index of the first tab whose screen matches, ignoring case. With no match it
     * returns the last index, and an empty list gives -1. Example: with tabs home, chats and
     * profile, "CHATS" gives 1 and "x" gives 2.
     */
    fun findTabIndex(s: String?, mTabs: List<BottomTabs>): Int {
        var tabIndex = -1
        for (tab in mTabs) {
            tabIndex++
            if (tab.screen != null && tab.screen.equals(s, true)) {
                break
            }
        }
        return tabIndex
    }

    private fun onAcceptClick(
        checkBox: CheckBox,
        dialog: AlertDialog,
        view: View?
    ) {
        // The acceptance is stored before the dialog closes, so later logins skip the dialog.
        // Without a tick, a toast asks for acceptance and the dialog stays open.
        if (checkBox.isChecked) {
            viewModel.setPermissionAccepted(true)
            dialog.dismiss()
            onPermissionAccepted()
        } else {
            Toast.makeText(
                applicationContext,
                getString(R.string.please_accept_the_declaration),
                Toast.LENGTH_SHORT
            )
                .show()
        }
    }

    private fun showAcceptCheckbox(checkBox: CheckBox) {
        checkBox.visibility = View.VISIBLE
    }

    private fun handleFlexibleUpdate(forceUpdate: Boolean, appUpdateInfo: AppUpdateInfo) {
        // Proceeds only when an update is available and the chosen type (immediate if forced,
        // flexible if not) is allowed.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
            && appUpdateInfo.isUpdateTypeAllowed(
                if (forceUpdate)
                    AppUpdateType.IMMEDIATE
                else AppUpdateType.FLEXIBLE
            )
        ) {
            try {
                // A forced update clears the application's initialized and active flags before the
                // flow starts.
                if (forceUpdate) {
                    (application as ValmeraApplication).isInitialized = false
                    (application as ValmeraApplication).isActive = false
                }
                appUpdateManager?.startUpdateFlowForResult(
                    appUpdateInfo,
                    if (forceUpdate)
                        AppUpdateType.IMMEDIATE
                    else AppUpdateType.FLEXIBLE,
                    this,
                    if (forceUpdate) {
                        // The forced flow uses the code onActivityResult checks, so declining it
                        // starts it again.
                        APP_UPDATE_REQUEST_CODE_ANDROID_O
                    } else {
                        APP_UPDATE_REQUEST_CODE
                    }
                )
            } catch (e: IntentSender.SendIntentException) {
                ErrorLogger.logError(e)
            }
        }
    }

    private fun startInAppUpdate(forceUpdate: Boolean) {
        try {
            // The listener is removed from the old manager before a fresh manager is created, so
            // it is never left on a discarded instance.
            appUpdateManager?.unregisterListener(installStateListener)
            appUpdateManager = AppUpdateManagerFactory.create(this)
            // Only flexible updates register the listener that prompts for a restart once the
            // download finishes. Immediate updates complete inside the Play flow.
            if (!forceUpdate && appUpdateManager != null) {
                appUpdateManager!!.registerListener(installStateListener)
            }
            // Update info arrives asynchronously, and the chosen flow starts from the success
            // callback.
            appUpdateManager?.appUpdateInfo?.addOnSuccessListener { appUpdateInfo ->
                handleFlexibleUpdate(forceUpdate, appUpdateInfo)
            }
        } catch (e: Exception) {
            ErrorLogger.logError(e)
        }
    }

    override fun onDestroy() {
        // Unregistering before super stops install-state callbacks from reaching a destroyed
        // activity.
        appUpdateManager?.unregisterListener(installStateListener)
        super.onDestroy()
    }

    /**
     * Call once, after the binding is ready. User identity is pushed to the SDKs before the views
     * are wired.
     */
    fun initViews() {
        setCrashlyticsUser()
        initFreshchat()
        sendAppLaunchEvent()
        setupToolbar()
        // The drawer binding is set before setUpDrawer uses the drawer layout and toolbar.
        setBinding(getBindingInstance().llCommonDrawer)
        setUpDrawer(getBindingInstance().drawerLayout, getBindingInstance().toolbar)
        setupBottomTabs()
        setupSearch()
        getBindingInstance().ivNotification.setOnClickListener {
            onNotificationClick(it)
        }
        getBindingInstance().fab.setOnClickListener {
            onDrawerActionClick()
        }
        viewModel.setOrgCode(AppUrls.instance.orgCode)
        // Clearing the tint list lets the bottom nav icons show their own colours.
        getBindingInstance().bottomNav.itemIconTintList = null
        // The first data load is started before the referrer fetch and before the observers that
        // react to force-update and login results.
        viewModel.fetchInitialData()
        fetchInstallReferrer()
        observeViewModel2()
    }

    private fun showForceUpdateDialog(forceUpdateModel: ForceUpdateModel.ForceUpdate) {
        // A forced dialog cannot be dismissed with back or an outside tap. Its only button opens
        // the store, and the standard AlertDialog dismisses itself when the button is pressed.
        val dialogue = AlertDialog.Builder(this)
            .setTitle(forceUpdateModel.title)
            .setMessage(forceUpdateModel.message)
            .setCancelable(!forceUpdateModel.isForceUpdate)
            .setPositiveButton(
                getString(R.string.update)
            ) { _, _ ->
                openAppStore()
            }
            .create()

        dialogue.show()
    }

    /**
     * An exact string comparison, so any difference counts, including an older server version or
     * extra whitespace.
     */
    private fun isVersionDifferent(
        localVersion: String,
        serverVersion: String
    ) =
        !localVersion.contentEquals(serverVersion)

    override fun showRetryLayout(savedInstanceState: Bundle?, intentActionText: String?) {
        // The offline-downloads button's visibility comes from ViewUtils.toVisibility of the
        // logged-out flag.
        getBindingInstance().retryLayout.offlineButton.visibility = ViewUtils.toVisibility(!viewModel.isLoggedIn())
        findViewById<View>(R.id.ll_retry_layout).visibility = View.VISIBLE
        getBindingInstance().fab.hide()
        // Retry restores the fab, hides the retry layout, refetches initial data, replays
        // loadRetry with the saved state and action text, and then runs the home's own reload.
        getBindingInstance().retryLayout.retryButton.setOnClickListener {
            getBindingInstance().fab.show()
            getBindingInstance().retryLayout.root.visibility = View.GONE
            viewModel.fetchInitialData()
            viewModel.loadRetry(
                savedInstanceState,
                intentActionText
            )
            loadHomeAgain()
        }
        getBindingInstance().retryLayout.offlineButton.setOnClickListener {
            openOfflineDownloads(it)
        }
    }

    /** The home's own first load (its tabs), asked again by Retry. */
    protected open fun loadHomeAgain() {
        // The default reloads through the view model. A home overrides this to reload its own
        // tabs.
        viewModel.loadInitialData()
    }

    private fun openOfflineDownloads(view: View?) {
        // The offline-downloads click is logged with an empty map before the downloads screen
        // opens.
        AnalyticsTracker3.instance.logOfflineDownloadsClick(
            this,
            HashMap<String, Any>()
        )
        startActivity(Intent(this, OfflineDownloadActivity::class.java))
    }

    fun sendChatListOpenEvent() {
        // Posts a chat / chatListOpen event on the application's Rx bus for any subscriber.
        val event = GlobalSocketEvent("chat", "chatListOpen")
        (getApplicationInstance() as ValmeraApplication).getRxBus().send(event)
    }
}
