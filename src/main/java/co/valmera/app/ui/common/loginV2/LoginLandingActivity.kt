/*
 * Runs the login landing screen: it decides whether a user goes straight to a role-specific home,
 * follows an incoming app link, or sees the login entry UI with auto-advancing intro slides.
 * onCreate reads the launch extras, then either builds the screen at once or waits for the org
 * settings fetch, whose SUCCESS observer calls setupScreen and setupViewPager. setupScreen lays
 * stored org settings over the extras, binds the buttons and, for ACTION_VIEW links, writes
 * routing extras onto this activity's own intent, which navigateToHome and openParentHome later
 * copy forward. Logged-out users leave through the login deeplink, reached by taps, a Google
 * hint-picker result or a Truecaller profile. Update checks run from onResume and from the
 * force-update observer.
 */
package co.valmera.app.ui.common.loginV2

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Annotation
import android.text.InputFilter
import android.text.InputType
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.DigitsKeyListener
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Base64
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter

import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.base.ForceUpdateModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.jwplayer.updatesubscriberservice.SubscriberUpdateService
import co.valmera.app.ui.common.splash.KSplashActivity
import co.valmera.app.ui.parent.home.ParentHomeActivity
import co.valmera.app.ui.student.home.StudentHomeActivity
import co.valmera.app.ui.tutor.home.HomeActivity

import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.play.core.install.InstallState
import com.truecaller.android.sdk.ITrueCallback
import com.truecaller.android.sdk.TrueError
import com.truecaller.android.sdk.TrueProfile
import com.truecaller.android.sdk.TruecallerSDK
import com.truecaller.android.sdk.TruecallerSdkScope

import co.valmera.app.data.network.config.AppUrls
import app.shared.core.data.config.environment.BuildEnvironment
import co.valmera.app.analytics.events.AnalyticsEvent
import co.valmera.app.data.analytics.events.Analytics
import co.valmera.app.databinding.ActivityLoginLandingBinding
import co.valmera.app.ui.base.ResourceStatus
import app.shared.core.ui.common.login.LoginSlideFragment
import app.shared.core.ui.common.login.LoginViewModel
import app.shared.core.ui.common.login.OtpHelper
import app.shared.core.ui.common.transformer.SlidePageTransformer
import app.shared.core.ui.common.utils.detectCountryCode
import app.shared.core.ui.common.utils.hasText
import app.shared.core.ui.common.utils.isNo
import app.shared.core.ui.common.utils.isValidEmail
import app.shared.core.ui.common.utils.isValidMobile
import app.shared.core.ui.common.utils.isYes
import app.shared.core.ui.common.utils.matchesMobileRegex
import app.shared.core.ui.common.utils.toInt
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DeeplinkNavigator as DeeplinkHelper
import co.valmera.app.utils.ErrorLogger

import io.intercom.android.sdk.Intercom

import java.util.HashMap
import java.util.TimeZone

class LoginLandingActivity : BaseActivity() {

    /**
     * Assigned first thing in onCreate; every listener, the slide runnable and LoginModeSpan read
     * it, so nothing may touch it before setContentView has run.
     */
    private lateinit var binding: ActivityLoginLandingBinding
    /**
     * Assigned in onCreate before readIntentExtras, because that method and almost every other one
     * go through it for login state and the data manager.
     */
    private lateinit var viewModel: LoginViewModel
    /**
     * Read from the app's manifest meta-data in initTruecaller and used only as an analytics
     * parameter in the Truecaller callbacks.
     */
    private var partnerKey: String? = null
    /**
     * Set only from a Google hint-picker credential in onActivityResult; submit reads it and
     * validates it before anything is opened.
     */
    private var enteredCredential: String? = null
    /**
     * 0 selects mobile entry everywhere in this class and submit treats 1 as e-mail; LoginModeSpan
     * flips it with 1 - loginType, so it alternates 0 and 1. Launch extras set it first and
     * loadOrgSettings overwrites it when org data exists.
     */
    private var loginType: Int = 0
    /**
     * These Int flags hold AppConstants.YesNoFlag values; readIntentExtras fills them from the
     * launch intent and loadOrgSettings then overwrites them whenever stored org settings carry
     * data, so org settings win.
     */
    private var showAlternateOptions: Int = AppConstants.YesNoFlag.NO.value
    private var retryViaCallEnabled: Int = AppConstants.YesNoFlag.NO.value
    private var mobileVerificationRequired: Int = AppConstants.YesNoFlag.NO.value
    private var parentLoginAvailable: Int = AppConstants.YesNoFlag.YES.value
    private var guestLoginEnabled: Int = AppConstants.YesNoFlag.NO.value
    /**
     * Only loadOrgSettings sets this, so it stays NO until org settings have been stored, which
     * disables every Truecaller path through isTruecallerUsable.
     */
    private var truecallerEnabled: Int = AppConstants.YesNoFlag.NO.value
    /**
     * Filled from the launch extra; both readIntentExtras and startLogin fall back to the same
     * "IN" value.
     */
    private var countryCode: String = "IN"
    /**
     * Taken from org settings, or empty when they give none; the empty value turns off the prefix
     * stripping in onActivityResult, and updateInputField shows it after a "+".
     */
    private var countryIso: String = ""
    /**
     * The stored login mobile or e-mail; the switch-account button clears it to an empty string,
     * which also stops it being shown as the continue label.
     */
    private var savedContact: String? = null
    /**
     * Becomes true once the user taps switch account; shouldShowSavedContact then stays false for
     * the rest of this activity's life.
     */
    private var loginOrSignupMode: Boolean = false
    /**
     * Set from the launch extra and forced to true while an app link is handled.
     */
    private var fromSplash: Boolean = false
    /**
     * Computed in updateViewVisibility and applied directly to the guest button there.
     */
    private var showExploreAsGuest: Boolean = false
    /**
     * Built in onCreate with the credentials API; requestPhoneHint asks it for the hint-picker
     * intent.
     */
    private var googleApiClient: com.google.android.gms.common.api.GoogleApiClient? = null
    /**
     * Created lazily by onResume or showUpdateDownloadedDialog, and replaced by a fresh instance
     * each time startInAppUpdate runs.
     */
    private var appUpdateManager: com.google.android.play.core.appupdate.AppUpdateManager? = null
    /**
     * Registered only for non-forced updates in startInAppUpdate; showUpdateDownloadedDialog and
     * onDestroy unregister it, so the downloaded dialog is raised at most once per registration.
     */
    private val installStateListener = com.google.android.play.core.install.InstallStateUpdatedListener { state: InstallState ->
        if (state.installStatus() == 11) {
            showUpdateDownloadedDialog()
        }
    }

    /**
     * Lazy because viewModel is lateinit: the OtpHelper is only constructed on the first
     * getOtpFragmentHelper call, which happens after onCreate has assigned the view model.
     */
    private val otpHelperLazy = lazy { OtpHelper(this, null, viewModel) }

    /**
     * Assigned in setupViewPager; advanceSlide reads its item count to know where to wrap.
     */
    private var pagerAdapter: LoginSlidesAdapter? = null

    /**
     * Re-posts itself after each advance, so slides keep moving every 3 seconds until the activity
     * is finishing or onDestroy removes the pending callback.
     */
    private val slideRunnable: Runnable = Runnable {
        if (!isFinishing) {
            advanceSlide()
            scheduleSlideAdvance()
        }
    }

    /**
     * Serves a fixed set of three intro slides; each fragment only receives its position.
     */
    inner class LoginSlidesAdapter(frag: FragmentActivity) : FragmentStateAdapter(frag) {
        /**
         * advanceSlide wraps on this count, so changing it changes the cycle length as well.
         */
        override fun getItemCount(): Int = 3

        override fun createFragment(position: Int): Fragment {
            return LoginSlideFragment.newInstance(position)
        }
    }

    /**
     * Holds the extra keys readIntentExtras looks for and the intents other screens use to reach
     * this one.
     */
    companion object LoginLandingLauncher {
        const val PARAM_EXIT_APP: String = "PARAM_EXIT_APP"
        const val PARAM_LOGIN_TYPE = "param_login_type"
        const val PARAM_TO_SHOW_ALTERNATE_OPTIONS = "param_to_show_alternate_options"
        const val PARAM_IS_RETRY_VIA_CALL_ENABLED = "param_is_retry_via_call_enabled"
        const val PARAM_IS_MOBILE_VERIFICATION_REQUIRED = "param_is_mobile_verification_required"
        const val PARAM_IS_PARENT_LOGIN_AVAILABLE = "param_is_parent_login_available"
        const val PARAM_COUNTRY_CODE = "param_country_code"
        const val PARAM_IS_FROM_SPLASH_LAUNCH = "param_is_from_splash_launch"
        const val PARAM_OTP_MANDATE = "param_otp_mandate"
        const val PARAM_GUEST_LOGIN_ENABLED = "param_guest_login_enabled"

        /**
         * PARAM_EXIT_APP set to 1 makes setupScreen skip the home navigation and finish this
         * activity right away; CLEAR_TOP removes the activities above an existing instance in the
         * task.
         */
        fun getExitAppIntent(activity: BaseActivity): Intent {
            val intent = Intent(activity, LoginLandingActivity::class.java)
            intent.putExtra(PARAM_EXIT_APP, 1)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            return intent
        }
        /**
         * Points at the splash screen rather than this activity, replacing the whole task.
         */
        fun getSplashIntent(activity: BaseActivity): Intent  {
            val intent = Intent(activity, KSplashActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            return intent
        }

        /**
         * The landing screen afresh, on a task of its own: it takes a logged-in user to their home.
         */
        fun newIntent(context: Context): Intent {
            val intent = Intent(context, LoginLandingActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            return intent
        }

        /**
         * Builds the same intent as newIntent, but takes a BaseActivity.
         */
        fun getClearTaskIntent(activity: BaseActivity): Intent  {
            val intent = Intent(activity, LoginLandingActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            return intent
        }

        /**
         * Every flag travels as an Int extra. readIntentExtras reads the values only when seven
         * particular keys are all present, and this method sets each of them, so a launch from
         * here always gets its values applied.
         */
        fun startLogin(context: Context,
                       loginType: Int,
                       showAlternateOptions: Int,
                       retryViaCallEnabled: Int,
                       mobileVerificationRequired: Int,
                       parentLoginAvailable: Int,
                       countryCode: String?,
                       otpMandate: Int,
                       guestLoginEnabled: Int) {
            val intent = Intent(context, LoginLandingActivity::class.java)
            intent.putExtra(PARAM_LOGIN_TYPE, loginType)
            intent.putExtra(PARAM_TO_SHOW_ALTERNATE_OPTIONS, showAlternateOptions)
            intent.putExtra(PARAM_IS_RETRY_VIA_CALL_ENABLED, retryViaCallEnabled)
            intent.putExtra(PARAM_IS_MOBILE_VERIFICATION_REQUIRED, mobileVerificationRequired)
            intent.putExtra(PARAM_IS_PARENT_LOGIN_AVAILABLE, parentLoginAvailable)
            intent.putExtra(PARAM_OTP_MANDATE, otpMandate)
            intent.putExtra(PARAM_GUEST_LOGIN_ENABLED, guestLoginEnabled)
            // Always true here, so a launch through startLogin counts as coming from the splash.
            intent.putExtra(PARAM_IS_FROM_SPLASH_LAUNCH, true)
            // A null or blank country code falls back to "IN"; readIntentExtras applies the same
            // fallback when it reads the extra.
            if (countryCode.hasText()) {
                intent.putExtra(PARAM_COUNTRY_CODE, countryCode)
            } else {
                intent.putExtra(PARAM_COUNTRY_CODE, "IN")
            }
            context.startActivity(intent)
        }
    }

    /**
     * The order matters: readIntentExtras needs the view model's data manager, the observers are
     * attached before any fetch so its LOADING and SUCCESS states are delivered, and the
     * Truecaller SDK is initialised before its profile request below.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginLandingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel = androidx.lifecycle.ViewModelProvider(this, viewModelFactory).get(LoginViewModel::class.java)

        readIntentExtras()
        observeViewModel()
        initTruecaller()
        googleApiClient = com.google.android.gms.common.api.GoogleApiClient.Builder(this).addApi(com.google.android.gms.auth.api.Auth.CREDENTIALS_API).build()

        // A logged-out user with no stored org settings gets a fetch instead of a screen; the org
        // settings observer builds the screen once the fetch reports SUCCESS. Any other case
        // builds the screen at once.
        if (!viewModel.isLoggedIn()) {
            if (viewModel.getDataManager().getOrgSettings() == null) {
                // The detected country code and the device's time-zone id are the inputs to the
                // org settings request.
                val ccpId = detectCountryCode()
                val timeZoneId = TimeZone.getDefault().id
                viewModel.fetchOrgSettings(ccpId, timeZoneId)
            } else {
                setupScreen()
                setupViewPager()
            }
        } else {
            setupScreen()
            setupViewPager()
        }

        // Only a plain launch (no intent action, so not an app link) by a logged-out user asks
        // Truecaller for a profile. While org settings are still being fetched, loadOrgSettings
        // has not run, truecallerEnabled is still NO and this block is skipped. The content is
        // hidden until one of the Truecaller callbacks shows it again.
        if (intent.action == null && !viewModel.isLoggedIn() && isTruecallerUsable()) {
            TruecallerSDK.getInstance().getUserProfile(this)
            binding.contentLayout.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        // The pending slide callback is removed first so the runnable cannot touch binding after
        // the activity is destroyed.
        binding.slidesPager.removeCallbacks(slideRunnable)
        appUpdateManager?.unregisterListener(installStateListener)
        super.onDestroy()
        // Truecaller state is cleared after the superclass teardown.
        TruecallerSDK.clear()
    }

    override fun onResume() {
        super.onResume()
        // The manager is created only once, so later resumes do not repeat this update check.
        if (appUpdateManager == null) {
            val manager = com.google.android.play.core.appupdate.AppUpdateManagerFactory.create(this)
            appUpdateManager = manager
            manager?.appUpdateInfo?.addOnSuccessListener { appUpdateInfo ->
                if (appUpdateInfo.updateAvailability() == 3) {
                    (application as ValmeraApplication).isUpdateDialogEnabled = false
                    try {
                        appUpdateManager?.startUpdateFlowForResult(appUpdateInfo, 1, this, 70)
                    } catch (e: IntentSender.SendIntentException) {
                        ErrorLogger.log(e)
                    }
                } else if (appUpdateInfo.installStatus() == 11) {
                    showUpdateDownloadedDialog()
                }
            }
        }
        // The force-update check only runs while the application's first-launch flag is set;
        // handleForceUpdate clears it once a result arrives.
        if (ValmeraApplication.isFirstLaunch) {
            viewModel.checkForceUpdate(getString(R.string.valmera_org_code), "1.4.63.5")
        }
    }

    /**
     * Three request codes are handled: 100 is passed to the Truecaller SDK, 70 is the forced
     * update flow, and 200 is the hint picker that requestPhoneHint starts.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            TruecallerSDK.getInstance().onActivityResultObtained(this, requestCode, resultCode, data)
        }
        if (requestCode == 70) {
            // Cancelling or failing the forced update flow starts it again, so backing out of it
            // leads straight back into the update.
            if (resultCode != Activity.RESULT_OK) {
                startInAppUpdate(true)
            }
        }
        // submit runs even when no credential came back or it failed the checks below;
        // enteredCredential then keeps its earlier value, or stays null, which submit turns into a
        // single space that then has to pass validation.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            val myCredential = data?.getParcelableExtra<Credential>("com.google.android.gms.credentials.Credential")
            myCredential?.let {
                if (loginType == 0) {
                    var mobile = it.id
                    if (mobile.hasText()) {
                        // drop a leading zero or country prefix from the picked number
                        val mobileRegex = viewModel.getDataManager().getOrgSettings()?.data?.mobileRegex
                        val regex = mobileRegex?.let { pattern -> Regex(pattern) }
                        // Worked example with countryIso "91": "09812345678" loses the zero,
                        // "+919812345678" drops three characters to "9812345678", and
                        // "919812345678" drops two only when the whole string does not already
                        // match the mobile regex, so a valid number that merely starts with those
                        // digits is kept intact.
                        if (mobile.startsWith("0")) {
                            mobile = mobile.substring(1)
                        } else if (countryIso.hasText() && mobile.startsWith("+$countryIso")) {
                            mobile = mobile.substring(countryIso.length + 1)
                        } else if (countryIso.hasText() && mobile.startsWith(countryIso) && !mobile.matchesMobileRegex(regex)) {
                            mobile = mobile.substring(countryIso.length)
                        }
                        // The cleaned number is stored only if it passes the org's mobile regex;
                        // otherwise enteredCredential is left as it was.
                        if (mobile.matchesMobileRegex(regex)) {
                            enteredCredential = mobile
                        }
                    }
                } else {
                    // In e-mail mode the picked id is kept only when it is a valid e-mail address.
                    if (it.id.isValidEmail()) {
                        enteredCredential = it.id
                    }
                }
            }
            submit()
        }
    }

    /**
     * Registers the three observers onCreate relies on: force update, guest login and org
     * settings. Each reacts only to the states it handles and ignores the rest.
     */
    fun observeViewModel() {
        viewModel.getForceUpdateLiveData().observe(this) { event ->
            if (event.isSuccess()) {
                val forceUpdate = event.getData() as ForceUpdateModel.ForceUpdate?
                forceUpdate?.let {
                    handleForceUpdate(it)
                }
            }
        }

        viewModel.getGuestLoginLiveData().observe(this) { resource ->
            when (resource.status) {
                ResourceStatus.LOADING -> {
                    showLoading()
                }
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    // navigateToHome itself returns without doing anything unless the view model
                    // reports a logged-in user.
                    navigateToHome()
                }
                ResourceStatus.ERROR -> {
                    hideLoading()
                    showError(resource.error?.localizedMessage)
                }
                else -> {
                }
            }
        }

        viewModel.getOrgSettingsLiveData().observe(this) { resource ->
            when (resource.status) {
                ResourceStatus.LOADING -> {
                    showLoading()
                }
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    // The same pair onCreate calls when settings are already stored, so the screen
                    // is built exactly once on either path.
                    setupScreen()
                    setupViewPager()
                }
                ResourceStatus.ERROR -> {
                    hideLoading()
                    showError(resource.error?.localizedMessage)
                }
                else -> {
                }
            }
        }
    }

    /**
     * The launch values apply only when seven keys are all present; if any one is missing, every
     * field keeps its declared default. PARAM_IS_FROM_SPLASH_LAUNCH is read inside the same block.
     */
    fun readIntentExtras() {
        if (intent.hasExtra(PARAM_LOGIN_TYPE) && intent.hasExtra(PARAM_TO_SHOW_ALTERNATE_OPTIONS)
            && intent.hasExtra(PARAM_IS_RETRY_VIA_CALL_ENABLED) && intent.hasExtra(PARAM_IS_MOBILE_VERIFICATION_REQUIRED)
            && intent.hasExtra(PARAM_IS_PARENT_LOGIN_AVAILABLE) && intent.hasExtra(PARAM_COUNTRY_CODE)
            && intent.hasExtra(PARAM_GUEST_LOGIN_ENABLED)) {

            loginType = intent.getIntExtra(PARAM_LOGIN_TYPE, 0)
            showAlternateOptions =
                intent.getIntExtra(PARAM_TO_SHOW_ALTERNATE_OPTIONS, AppConstants.YesNoFlag.YES.value)
            retryViaCallEnabled =
                intent.getIntExtra(PARAM_IS_RETRY_VIA_CALL_ENABLED, AppConstants.YesNoFlag.YES.value)
            mobileVerificationRequired =
                intent.getIntExtra(PARAM_IS_MOBILE_VERIFICATION_REQUIRED, AppConstants.YesNoFlag.YES.value)
            parentLoginAvailable =
                intent.getIntExtra(PARAM_IS_PARENT_LOGIN_AVAILABLE, AppConstants.YesNoFlag.YES.value)
            guestLoginEnabled =
                intent.getIntExtra(PARAM_GUEST_LOGIN_ENABLED, AppConstants.YesNoFlag.NO.value)
            countryCode = intent.getStringExtra(PARAM_COUNTRY_CODE) ?: "IN"
            fromSplash = intent.getBooleanExtra(PARAM_IS_FROM_SPLASH_LAUNCH, false)
        }

        // Always starts from the stored login mobile; loadSavedContact replaces it with the e-mail
        // when no mobile is stored, but only on the saved-contact branch of setupScreen.
        savedContact = viewModel.getDataManager().getLoginMobile()
    }

    fun showUpdateDownloadedDialog() {
        // The install-state listener can call this before any manager has been created in this
        // activity, so one is made on demand.
        if (appUpdateManager == null) {
            appUpdateManager = com.google.android.play.core.appupdate.AppUpdateManagerFactory.create(this)
        }

        try {
            // The listener is detached before the dialog is shown, so no further install-state
            // events raise another copy of it.
            appUpdateManager?.unregisterListener(installStateListener)
            val dialog: Dialog = androidx.appcompat.app.AlertDialog.Builder(this@LoginLandingActivity)
                .setTitle(getString(R.string.update_downloaded))
                .setMessage(getString(R.string.please_restart_app_to_update))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.restart)) { _, _ ->
                    appUpdateManager?.completeUpdate()
                }
                .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                    dialog.dismiss()
                }.create()
            dialog.show()
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    /**
     * Reads the partner key and registers three callbacks. Failure and verification-required both
     * bring the hidden content back and fall back to the Google hint picker for the current
     * loginType; success hands the profile to OtpHelper.
     */
    fun initTruecaller() {
        partnerKey = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            .metaData.getString("com.truecaller.android.sdk.PartnerKey")
        val trueScope = TruecallerSdkScope.Builder(this, object : ITrueCallback {
            override fun onFailureProfileShared(error: TrueError) {
                val analyticsParams = HashMap<String, Any>()
                partnerKey?.let {
                    analyticsParams["partner_key"] = it
                }
                analyticsParams["error_code"] = error.errorType
                Analytics.logEvent("truecaller_failure", analyticsParams, this@LoginLandingActivity)

                // onCreate hid the content when it requested the profile, so each callback must
                // make it visible again.
                binding.contentLayout.visibility = View.VISIBLE
                requestPhoneHint(loginType)

                // Three error types get no toast; every other type shows the same Truecaller error
                // message.
                if (error.errorType != 2 && error.errorType != 13 && error.errorType != 14) {
                    if (error.errorType == 3) {
                        showToast(getString(R.string.truecaller_error))
                    } else {
                        showToast(getString(R.string.truecaller_error))
                    }
                }
            }

            override fun onSuccessProfileShared(profile: TrueProfile) {
                val analyticsParams = HashMap<String, Any>()
                partnerKey?.let {
                    analyticsParams["partner_key"] = it
                }
                Analytics.logEvent("truecaller_success", analyticsParams, this@LoginLandingActivity)
                binding.contentLayout.visibility = View.VISIBLE
                // The Truecaller profile goes straight into the OTP helper's submission, together
                // with the current loginType.
                getOtpFragmentHelper().submitWithDefaults(loginType = loginType, trueProfile = profile)
            }

            override fun onVerificationRequired(error: TrueError?) {
                val analyticsParams = HashMap<String, Any>()
                partnerKey?.let {
                    analyticsParams["partner_key"] = it
                }
                error?.let {
                    analyticsParams["error_code"] = it.errorType
                }
                Analytics.logEvent("truecaller_failure", analyticsParams, this@LoginLandingActivity)
                binding.contentLayout.visibility = View.VISIBLE
                requestPhoneHint(loginType)
                showToast(getString(R.string.truecaller_error))
            }
        })
            .consentMode(128)
            .loginTextPrefix(0)
            .loginTextSuffix(0)
            .ctaTextPrefix(0)
            .buttonShapeOptions(1024)
            .footerType(256)
            .consentTitleOption(0)
            .sdkOptions(16)
            .build()

        // Must run before the getUserProfile call in onCreate, which is why onCreate calls
        // initTruecaller first.
        TruecallerSDK.init(trueScope)
    }

    /**
     * Copies stored org settings over the fields that readIntentExtras filled. When no settings or
     * no data are stored, nothing changes and the intent values or declared defaults remain.
     */
    fun loadOrgSettings() {
        val orgSettingsResponse = viewModel.getDataManager().getOrgSettings()
        if (orgSettingsResponse != null && orgSettingsResponse.data != null) {
            val orgSettings = orgSettingsResponse.data
            showAlternateOptions = orgSettings.toShowAlternateOption
            countryIso = orgSettings.countryISO ?: ""
            mobileVerificationRequired = orgSettings.isMobileVerificationRequired
            retryViaCallEnabled = orgSettings.isRetryViaCallEnabled
            parentLoginAvailable = orgSettings.isParentLoginAvailable
            loginType = orgSettings.loginType
            guestLoginEnabled = orgSettings.guestLoginEnabled
            truecallerEnabled = orgSettings.isTruecallerEnabled
        }
    }

    /**
     * Every later step depends on loadOrgSettings running first, because guestLoginEnabled,
     * loginType and countryIso come from it. After that the method shows either the saved-contact
     * view or the input field, shows any snack-bar message, honours the exit flag, routes app
     * links, and finally sends any remaining logged-in user home.
     */
    fun setupScreen() {
        loadOrgSettings()

        bindClickListeners()
        updateViewVisibility()

        if (viewModel.isLoggedIn()) {
            // A logged-in user goes home straight away unless this is an app link or an exit
            // request; those cases are handled further down.
            if (intent.action != Intent.ACTION_VIEW && intent.getIntExtra(PARAM_EXIT_APP, 0) != 1) {
                navigateToHome()
            }
        } else {
            // Logged-out users get the view model set to the current app URLs before any login
            // step begins.
            viewModel.applyEnvironment(AppUrls.current())
        }

        when {
            shouldShowSavedContact() -> {
                loadSavedContact()
                // A saved e-mail is shown in full, while a saved mobile shows only its last 10
                // characters; for example "919812345678" becomes "9812345678".
                if (savedContact.hasText() && savedContact!!.isValidEmail()) {
                    binding.continueButton.text = String.format(
                        getString(R.string.continue_with_lastSavedNumberOrEmail),
                        savedContact
                    )
                } else {
                    binding.continueButton.text = String.format(
                        getString(R.string.continue_with_lastSavedNumberOrEmail),
                        savedContact?.takeLast(10)
                    )
                }

                val displayName = viewModel.getDataManager().getUserName()
                // The greeting with the name is used only when a user name is stored; otherwise
                // the layout's title stays as it is.
                if (displayName != null) {
                    binding.titleText.text = getString(R.string.hello_user, displayName)
                }
                binding.subtitleText.text = getString(R.string.glad_to_have_you_back_login_to_continue)
            }
            else -> {
                updateInputField(loginType)
            }
        }

        // The message becomes a toast on a plain launch where Truecaller is usable, which is close
        // to the condition under which onCreate hides the content; in every other case it is a
        // snackbar.
        if (intent.hasExtra("PARAM_SNACK_BAR")) {
            if (intent.action == null && isTruecallerUsable()) {
                showToast(intent.getStringExtra("PARAM_SNACK_BAR"))
            } else {
                showSnackbar(intent.getStringExtra("PARAM_SNACK_BAR"), true)
            }
        }

        // An exit request ends the activity before any app-link routing; the home navigation above
        // was already skipped for this flag.
        if (intent != null && intent.getIntExtra(PARAM_EXIT_APP, 0) == 1) {
            finish()
            return
        }

        // Links are routed by path segment count. More than four segments are checked for batch or
        // material, three or four segments for the named routes below, and at most two map the
        // second segment to a home tab. Routes that set extras then call navigateToHome, which
        // copies those extras forward; a segment count whose names match nothing falls through to
        // the logged-in check at the end of this method.
        if (intent != null && intent.action != null && intent.action == Intent.ACTION_VIEW) {
            try {
                fromSplash = true
                val appLinkSegments = intent?.data?.pathSegments
                if (appLinkSegments != null && appLinkSegments.size > 4) {
                    // For example, the path /x/batch/B12/notes/77 has segments [x, batch, B12,
                    // notes, 77], so B12 becomes the batch code, notes the batch tab and 77 the
                    // video id.
                    if (appLinkSegments[1] == "batch") {
                        getIntent().putExtra("PARAM_TAB_NAME", "SCREEN_BATCHES")
                        getIntent().putExtra("PARAM_BATCH_CODE", appLinkSegments[2])
                        getIntent().putExtra("PARAM_BATCH_TAB_NAME", appLinkSegments[3])
                        getIntent().putExtra("PARAM_VIDEO_ID", appLinkSegments[4])
                        navigateToHome()
                        return
                    }
                    if (appLinkSegments[1] == "material") {
                        getIntent().putExtra("PARAM_ACTIVITY_NAME", "SCREEN_MATERIAL")
                        getIntent().putExtra("PARAM_TAB_NAME", appLinkSegments[2])
                        getIntent().putExtra("PARAM_VIDEO_ID", appLinkSegments[3])
                        navigateToHome()
                        return
                    }
                } else if (appLinkSegments != null && appLinkSegments.size > 2) {
                    // A present batch request code is stored as an extra; the user is sent home
                    // either way.
                    if (appLinkSegments[1] == "br") {
                        println(appLinkSegments)
                        val batchRequestCode = appLinkSegments[2]
                        if (!TextUtils.isEmpty(batchRequestCode)) {
                            getIntent().putExtra("OPEN_BATCH_REQUEST", batchRequestCode)
                        }
                        navigateToHome()
                        return
                    }
                    if (appLinkSegments[1] == "store") {
                        getIntent().putExtra("PARAM_TAB_NAME", "SCREEN_STORE")
                        getIntent().putExtra("PARAM_TAB_ID", appLinkSegments[2])
                        getIntent().putExtra("LAST_FUNNEL_ACTION", "onAppLink")
                        navigateToHome()
                        return
                    }
                    // The third segment is Base64-decoded as UTF-8 and opened in the in-app
                    // browser screen; bad Base64 throws, which the catch below logs before sending
                    // the user home.
                    if (appLinkSegments[1] == "browser") {
                        val id = String(
                            Base64.decode(appLinkSegments[2], Base64.DEFAULT),
                            Charsets.UTF_8
                        )
                        if (!TextUtils.isEmpty(id)) {
                            val deeplinkModel = DeeplinkModel()
                            deeplinkModel.setScreen("UTIL_BROWSER")
                            deeplinkModel.setParamOne(id)
                            DeeplinkHelper.openDeeplink(this, deeplinkModel, null)
                            finish()
                            return
                        }
                    }

                    // Checked against the third segment, not the second, so any path whose third
                    // segment is chat ends up here. Tutors get the message composer, prefilled
                    // with the fourth segment when one exists; everyone else goes home.
                    if (appLinkSegments[2] == "chat") {
                        if (viewModel.isTutor()) {
                            if (appLinkSegments.size > 3) {
                                Intercom.client().displayMessageComposer(appLinkSegments[3])
                                finish()
                                return
                            } else {
                                Intercom.client().displayMessageComposer("")
                                finish()
                                return
                            }
                        } else {
                            navigateToHome()
                            return
                        }
                    }

                    if (appLinkSegments[1] == "grow" && appLinkSegments[2] == "videos") {
                        // A logged-out user matches neither branch and falls through to the checks
                        // that follow.
                        if (viewModel.isLoggedIn()) {
                            if (viewModel.isTutor() && viewModel.hasMarketingAccess()) {
                                val deepLinkModel = DeeplinkModel()
                                deepLinkModel.setScreen("SCREEN_MARKETING_COLLATERAL")
                                deepLinkModel.setParamOne("1")
                                deepLinkModel.setParamTwo(intent?.data?.getQueryParameter("category"))
                                DeeplinkHelper.openDeeplink(this, deepLinkModel)
                                finish()
                                return
                            } else {
                                navigateToHome()
                                return
                            }
                        }
                    }

                    if (appLinkSegments[1] == "conversation") {
                        val deepLinkModel = DeeplinkModel()
                        deepLinkModel.setScreen("CHAT_DETAILS")
                        deepLinkModel.setParamFour(appLinkSegments[2])
                        deepLinkModel.setParamSource("PARAM_IS_FROM_ON_APP_LINK")
                        DeeplinkHelper.openDeeplink(this, deepLinkModel, null)
                        finish()
                        return
                    }
                    // Only reached when every named route above failed to match.
                    when (appLinkSegments[1]) {
                        "oc" -> {
                            // Users who are neither student nor tutor go home; others open course
                            // details, with the tab number taken from the fourth segment when
                            // present ("1" otherwise) and the raw segment also passed as
                            // PARAM_TAB.
                            if (!viewModel.isStudent() && !viewModel.isTutor()) {
                                navigateToHome()
                                return
                            } else {
                                val deepLinkModel = DeeplinkModel()
                                deepLinkModel.setScreen("COURSE_DETAILS")
                                deepLinkModel.setParamOne(appLinkSegments[2])
                                deepLinkModel.setParamSource("onAppLink")
                                deepLinkModel.setParamFive(
                                    if (appLinkSegments.size > 3)
                                        resolveTabPosition(appLinkSegments[3])
                                    else "1"
                                )
                                val intentOne = DeeplinkHelper.getDeeplinkIntent(
                                    this,
                                    deepLinkModel)
                                if (appLinkSegments.size > 3) {
                                    intentOne?.putExtra("PARAM_TAB", appLinkSegments[3])
                                }
                                startActivity(intentOne)
                                finish()
                                return
                            }
                        }
                        "content" -> {
                            // Needs the fourth segment, so in this branch it only matches paths
                            // with exactly four segments.
                            if (appLinkSegments.size > 3) {
                                val deepLinkModel = DeeplinkModel()
                                deepLinkModel.setScreen("CONTENT_DETAILS")
                                deepLinkModel.setParamOne(appLinkSegments[2])
                                deepLinkModel.setParamTwo(appLinkSegments[3])
                                DeeplinkHelper.openDeeplink(this, deepLinkModel)
                                finish()
                                return
                            }
                        }
                    }
                } else {
                    // This branch covers at most two segments; with none or one there is no route
                    // name, so the user just goes home.
                    if (appLinkSegments == null || appLinkSegments.size <= 1) {
                        navigateToHome()
                        return
                    }

                    val deepLinkTargetRoute = appLinkSegments.get(1)

                    // Each recognised name sets the home tab extra that navigateToHome forwards.
                    // The faq, help, chat_br, posters and create_coupon routes instead open their
                    // own screen and finish when the role checks pass; otherwise they fall through
                    // to navigateToHome like the rest.
                    if (!TextUtils.isEmpty(deepLinkTargetRoute)) {
                        when (deepLinkTargetRoute) {
                            "home" -> {
                                getIntent().putExtra("PARAM_TAB_NAME", "SCREEN_HOME")
                            }
                            "batch", "batches" -> {
                                getIntent().putExtra("PARAM_TAB_NAME", "SCREEN_BATCHES")
                            }
                            "chat", "chats" -> {
                                getIntent().putExtra("PARAM_TAB_NAME", "SCREEN_CHATS")
                            }
                            "grow" -> {
                                getIntent().putExtra("PARAM_TAB_NAME", "SCREEN_GROW")
                            }
                            "timetable" -> {
                                getIntent().putExtra("PARAM_TAB_NAME", "SCREEN_TIMETABLE")
                            }
                            "report", "reports" -> {
                                getIntent().putExtra("PARAM_TAB_NAME", "SCREEN_REPORTS")
                            }
                            "store" -> {
                                getIntent().putExtra("PARAM_TAB_NAME", "SCREEN_STORE")
                                getIntent().putExtra("LAST_FUNNEL_ACTION", "onAppLink")
                            }
                            "faq" -> {
                                if (viewModel.isTutor() || viewModel.isStudent()) {
                                    val deepLinkModel = DeeplinkModel()
                                    deepLinkModel.setScreen("SCREEN_HOW")
                                    DeeplinkHelper.openDeeplink(this, deepLinkModel)
                                    finish()
                                    return
                                }
                            }
                            "help" -> {
                                if (viewModel.isTutor()) {
                                    Intercom.client().displayMessenger()
                                    finish()
                                    return
                                }
                            }
                            "chat_br" -> {
                                if (viewModel.isLoggedIn()) {
                                    if (viewModel.isTutor()) {
                                        val deepLinkModel = DeeplinkModel()
                                        deepLinkModel.setScreen("SCREEN_START_BROADCAST")
                                        DeeplinkHelper.openDeeplink(this, deepLinkModel)
                                        finish()
                                        return
                                    } else {
                                        navigateToHome()
                                        return
                                    }
                                }
                            }
                            "posters" -> {
                                if (viewModel.isTutor() && viewModel.hasMarketingAccess()) {
                                    val deepLinkModel = DeeplinkModel()
                                    deepLinkModel.setScreen("SCREEN_MARKETING_COLLATERAL")
                                    deepLinkModel.setParamOne("0")
                                    deepLinkModel.setParamTwo(intent?.data?.getQueryParameter("categoryId"))
                                    DeeplinkHelper.openDeeplink(this, deepLinkModel)
                                    finish()
                                    return
                                }
                            }
                            "create_coupon" -> {
                                if (viewModel.isTutor()) {
                                    val deepLinkModel = DeeplinkModel()
                                    deepLinkModel.setScreen("COUPON_CREATE")
                                    DeeplinkHelper.openDeeplink(this, deepLinkModel, null)
                                    finish()
                                    return
                                }
                            }
                        }
                        navigateToHome()
                    }
                }
            } catch (e: Exception) {
                // Any failure during routing, such as an index or decoding error, is logged and
                // treated as a plain trip home.
                ErrorLogger.log(e)
                navigateToHome()
            }
        }

        // Catch-all for logged-in users whom no branch above has sent away; isFinishing stops a
        // second home launch after a branch that already called finish.
        if (viewModel.isLoggedIn() && !isFinishing) {
            navigateToHome()
        }
    }

    /**
     * True until the user switches account, as long as a login mobile or e-mail is stored.
     */
    fun shouldShowSavedContact(): Boolean {
        return !loginOrSignupMode && (viewModel.getDataManager().getLoginMobile().hasText()
                || viewModel.getDataManager().getLoginEmail().hasText())
    }

    fun loadSavedContact() {
        // A stored mobile is preferred over a stored e-mail.
        savedContact = if (viewModel.getDataManager().getLoginMobile().hasText()) {
            viewModel.getDataManager().getLoginMobile()
        } else {
            viewModel.getDataManager().getLoginEmail()
        }
    }

    fun isTruecallerUsable(): Boolean {
        // Both the SDK and the org's Truecaller flag must agree; truecallerEnabled is NO until
        // loadOrgSettings has seen settings.
        return TruecallerSDK.getInstance().isUsable && truecallerEnabled == AppConstants.YesNoFlag.YES.value
    }

    /**
     * Tapping the input area or the continue button leaves through the login deeplink, while guest
     * login stays on this screen until its observer reports a result. Switch account rebuilds the
     * view for typed entry.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun bindClickListeners() {
        binding.inputLayout.setOnClickListener {
            openLoginDeeplink(savedContact, loginType)
        }

        binding.exploreAsGuestButton.setOnClickListener {
            try {
                val analyticsData = HashMap<String, Any>()
                analyticsData["screen_name"] = "login_screen"
                Analytics.logEvent("guest_exploreasguest_click", analyticsData, this@LoginLandingActivity)
            } catch (e: java.lang.Exception) {
                ErrorLogger.log(e)
            }

            // The result arrives through the guest login observer, which shows loading and
            // navigates home on success.
            viewModel.loginAsGuest(organizationId.toInt())
        }

        binding.switchAccountButton.setOnClickListener {
            // Clearing the contact and setting the mode must happen before updateViewVisibility,
            // which reads both through shouldShowSavedContact.
            savedContact = ""
            loginOrSignupMode = true
            updateViewVisibility()
            binding.titleText.text = getString(R.string.login_or_signup)
            updateInputField(loginType)
        }

        binding.continueButton.setOnClickListener {
            openLoginDeeplink(
                savedContact,
                loginType,
                actionType = "continue_with_prefilled"
            )
        }

        binding.credentialInput.setOnClickListener {
            // Forwards to the input layout so both views share one tap path.
            binding.inputLayout.callOnClick()
        }

        // the icon takes the tap without any action
        binding.environmentIcon.setOnClickListener {
        }
    }

    /**
     * paramTwo carries the contact when there is text; otherwise it carries the login type as a
     * string, for example "0", and a null loginType becomes the string "null".
     */
    fun openLoginDeeplink(
        contact: String?,
        loginType: Int?,
        actionType: String = "level_1"
    ) {
        val deepLinkModel = DeeplinkModel()
        deepLinkModel.setScreen("UTIL_LOGIN_REGISTRATION")
        deepLinkModel.setParamOne(actionType)

        if (contact.hasText()) {
            deepLinkModel.setParamTwo(contact)
        } else {
            deepLinkModel.setParamTwo(loginType.toString())
        }
        DeeplinkHelper.openDeeplink(this, deepLinkModel)
    }

    /**
     * In saved-contact mode, continue and switch-account are shown and the input is hidden;
     * otherwise the reverse. With guest login on, the guest button appears only outside
     * saved-contact mode. With it off and no saved contact, the separator and guest button are
     * hidden; with a saved contact they keep their earlier state.
     */
    fun updateViewVisibility() {
        binding.continueButton.visibility = shouldShowSavedContact().toInt()
        binding.inputLayout.visibility = (!shouldShowSavedContact()).toInt()
        binding.switchAccountButton.visibility = shouldShowSavedContact().toInt()
        if (guestLoginEnabled.isYes()) {
            showExploreAsGuest = !shouldShowSavedContact()
        } else {
            if (savedContact.isNullOrEmpty()) {
                binding.orSeparator.visibility = View.GONE
                showExploreAsGuest = false
            }
        }
        binding.exploreAsGuestButton.visibility = showExploreAsGuest.toInt()
        // The separator is forced visible whenever one of the two alternative buttons shows;
        // otherwise it keeps whatever an earlier step left.
        if (binding.exploreAsGuestButton.visibility == View.VISIBLE || binding.switchAccountButton.visibility == View.VISIBLE) {
            binding.orSeparator.visibility = View.VISIBLE
        }
        // The environment icon is shown only when build environment switching is enabled for this
        // application.
        binding.environmentIcon.visibility = BuildEnvironment.isEnabled(application).toInt()
    }

    fun setupViewPager() {
        val pager = binding.slidesPager
        pagerAdapter = LoginSlidesAdapter(this)
        pager.adapter = pagerAdapter
        pager.setPageTransformer(SlidePageTransformer())
        (pager.getChildAt(0) as? RecyclerView)?.overScrollMode = View.OVER_SCROLL_NEVER
        // The mediator only links the dots to the pager; its tab configuration does nothing.
        com.google.android.material.tabs.TabLayoutMediator(binding.tabLayout, binding.slidesPager) { _, _ -> }.attach()
        scheduleSlideAdvance()
    }

    fun scheduleSlideAdvance() {
        // Each run of the runnable calls this again, so a single call keeps the cycle going.
        binding.slidesPager.postDelayed(slideRunnable, 3000L)
    }

    fun advanceSlide() {
        // Wraps around: with three slides the order is 0, 1, 2, then back to 0.
        if (binding.slidesPager.currentItem < pagerAdapter?.itemCount?.minus(1)!!) {
            binding.slidesPager.setCurrentItem(binding.slidesPager.currentItem + 1, true)
        } else {
            binding.slidesPager.setCurrentItem(0, true)
        }
    }

    fun startSubscriberService() {
        val intent = Intent(this, SubscriberUpdateService::class.java)
        intent.putExtra("PARAM_TYPE", 4)
        startService(intent)
    }

    /**
     * When alternate options are allowed, the subtitle becomes a clickable hint whose link
     * switches modes; otherwise it is a plain prompt for the current mode.
     */
    fun updateLoginHint(loginType: Int) {
        val clickableHintText = if (loginType == 0) {
            if (!showAlternateOptions.isNo()) {
                buildClickableHint(false)
            } else {
                binding.subtitleText.text = getString(R.string.enter_your_mobile_number)
                null
            }
        } else {
            if (!showAlternateOptions.isNo()) {
                buildClickableHint(true)
            } else {
                binding.subtitleText.text = getString(R.string.enter_your_email_address)
                null
            }
        }
        if (clickableHintText != null) {
            binding.subtitleText.text = clickableHintText
        }
        // A LinkMovementMethod is what passes taps to the ClickableSpan; the transparent highlight
        // keeps a coloured box from appearing on press.
        binding.subtitleText.movementMethod = LinkMovementMethod.getInstance()
        binding.subtitleText.setHighlightColor(Color.TRANSPARENT)
    }

    /**
     * Mobile mode shows the "+countryIso" prefix, allows at most 10 digits and sets digit-only
     * keys; e-mail mode allows 50 characters with an e-mail input type. When Truecaller is
     * unusable, the Google hint picker opens for the field value, which each caller in this class
     * also passes as the argument.
     */
    private fun updateInputField(loginType: Int) {
        binding.countryCodeText.visibility = (loginType == 0).toInt()
        binding.countryCodeDivider.visibility = (loginType == 0).toInt()
        binding.countryCodeText.text = "+$countryIso"
        if (loginType == 0) {
            binding.credentialInput.setText("")
            binding.credentialInput.filters = arrayOf(InputFilter.LengthFilter(10))
            binding.credentialInput.inputType = InputType.TYPE_CLASS_PHONE
            binding.credentialInput.keyListener = DigitsKeyListener.getInstance("0123456789")
            binding.credentialInput.hint = getString(R.string.label_mobile_number_hint)
            updateLoginHint(loginType)
        } else {
            updateLoginHint(loginType)
            binding.credentialInput.setText("")
            binding.credentialInput.filters = arrayOf(InputFilter.LengthFilter(50))
            binding.credentialInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            binding.credentialInput.hint = getString(R.string.email_id_hint)
        }
        if (!isTruecallerUsable()) {
            requestPhoneHint(this.loginType)
        }
    }

    fun isVersionDifferent(currentVersion: String, newVersion: String): Boolean {
        return !currentVersion.contentEquals(newVersion)
    }

    /**
     * Asks for phone numbers in mobile mode, or for e-mail addresses limited to Google accounts
     * otherwise; the chosen credential returns with request code 200 to onActivityResult.
     */
    private fun requestPhoneHint(loginType: Int) {
        val hintRequestBuilder: HintRequest.Builder = HintRequest.Builder()
            .setHintPickerConfig(CredentialPickerConfig.Builder().setShowCancelButton(true).build())
        if (loginType == 0) {
            hintRequestBuilder.setPhoneNumberIdentifierSupported(true);
        } else {
            hintRequestBuilder.setEmailAddressIdentifierSupported(true);
            hintRequestBuilder.setAccountTypes("https://accounts.google.com");
        }
        val hintRequest = hintRequestBuilder.build()
        val intent = googleApiClient?.let { com.google.android.gms.auth.api.Auth.CredentialsApi.getHintPickerIntent(it, hintRequest) }
        try {
            startIntentSenderForResult(intent?.intentSender, 200, null, 0, 0, 0)
        } catch (e: IntentSender.SendIntentException) {
            e.printStackTrace()
        }
    }

    /**
     * The first call constructs the OtpHelper with this activity and the view model.
     */
    private fun getOtpFragmentHelper() = otpHelperLazy.value

    /**
     * getText keeps the styling of the string resource, so its annotation spans can be read. Each
     * annotation keyed "click" gets a LoginModeSpan over the same range, and the other annotations
     * are ignored.
     */
    fun buildClickableHint(isEmail: Boolean): SpannableStringBuilder {
        val s = getText(if (isEmail) R.string.please_enter_your_email_address else R.string.please_enter_your_mobile_number) as SpannedString
        val ssb = SpannableStringBuilder(s)
        val annotation: Array<out Annotation>? = s.getSpans(0, s.length, Annotation::class.java)
        if (annotation != null && annotation.isNotEmpty()) {
            for (annot in annotation) {
                if (annot.key == "click") {
                    ssb.setSpan(
                        LoginModeSpan(isEmail, this), s.getSpanStart(annot),
                        s.getSpanEnd(annot), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }
        return ssb
    }

    /**
     * A null credential becomes a single space and is then validated like any other input.
     * loginType 1 is checked as an e-mail, and every other value as a mobile number.
     */
    fun submit() {
        val loginCredential = enteredCredential?.trim()?.toString() ?: " "
        if (loginType == 1) {
            if (loginCredential.isValidEmail()) {
                openLoginDeeplink(loginCredential, loginType)
            } else {
                showMessage(getString(R.string.check_entered_email))
            }
        } else {
            if (loginCredential.isValidMobile()) {
                openLoginDeeplink(loginCredential, loginType)
            } else {
                showMessage(getString(R.string.check_entered_number))
            }
        }
    }

    fun navigateToHome() {
        // Logged-out users are left on this screen; that is why app-link branches that call this
        // do nothing visible for them.
        if (!viewModel.isLoggedIn()) {
            return
        }

        try {
            val orgData = viewModel.getDataManager().getOrgData()
            if (orgData != null) {
                // Org data, when stored, is handed to the deeplink helper before any home screen
                // opens; a failure here is printed and does not stop navigation.
                DeeplinkHelper.setOrgData(orgData)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        startSubscriberService()
        val intent: Intent
        when {
            // Students log an app-launch event before their home opens; parents are routed through
            // openParentHome, and every other role goes to HomeActivity.
            viewModel.isStudent() -> {
                viewModel.logEvent(AnalyticsEvent.APP_LAUNCH.eventId, null, null, null, null)
                intent = Intent(this, StudentHomeActivity::class.java)
            }
            viewModel.isParent() -> {
                openParentHome()
                return
            }
            else -> {
                intent = Intent(this, HomeActivity::class.java)
            }
        }

        // Forwards the routing extras that the app-link handling put on this activity's intent.
        // PARAM_TAB_NAME is copied even when it is absent, and then carries null.
        if (getIntent().hasExtra("PARAM_TAB_ID")) {
            intent.putExtra("PARAM_TAB_ID", getIntent().getStringExtra("PARAM_TAB_ID"))
        }
        if (getIntent().hasExtra("LAST_FUNNEL_ACTION")) {
            intent.putExtra("LAST_FUNNEL_ACTION", getIntent().getStringExtra("LAST_FUNNEL_ACTION"))
        }
        intent.putExtra("PARAM_TAB_NAME", getIntent().getStringExtra("PARAM_TAB_NAME"))
        if (getIntent().hasExtra("PARAM_BATCH_CODE")) {
            intent.putExtra("PARAM_BATCH_CODE", getIntent().getStringExtra("PARAM_BATCH_CODE"))
        }
        if (getIntent().hasExtra("PARAM_BATCH_TAB_NAME")) {
            intent.putExtra("PARAM_BATCH_TAB_NAME", getIntent().getStringExtra("PARAM_BATCH_TAB_NAME"))
        }
        if (getIntent().hasExtra("PARAM_SURVEY_HASH")) {
            intent.putExtra("PARAM_SURVEY_HASH", getIntent().getStringExtra("PARAM_SURVEY_HASH"))
        }
        if (getIntent().hasExtra("PARAM_ACTIVITY_NAME")) {
            intent.putExtra("PARAM_ACTIVITY_NAME", getIntent().getStringExtra("PARAM_ACTIVITY_NAME"))
        }
        if (getIntent().hasExtra("PARAM_VIDEO_ID")) {
            intent.putExtra("PARAM_VIDEO_ID", getIntent().getStringExtra("PARAM_VIDEO_ID"))
        }
        if (getIntent().hasExtra("OPEN_BATCH_REQUEST")) {
            intent.putExtra("OPEN_BATCH_REQUEST", getIntent().getStringExtra("OPEN_BATCH_REQUEST"))
        }
        // The home is started in a new task with the activities above it cleared, and this screen
        // finishes behind it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    fun openPlayStore() {
        // The store URI is the app_link_header string followed by the package name, and it is only
        // launched when some activity can handle it.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_link_header) + packageName))
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
    }

    /**
     * Forwards a smaller set of extras than navigateToHome: tab name, batch code, activity name,
     * video id and batch tab name.
     */
    fun openParentHome() {
        val intent = Intent(this, ParentHomeActivity::class.java)
        intent.putExtra("PARAM_TAB_NAME", getIntent().getStringExtra("PARAM_TAB_NAME"))
        if (getIntent().hasExtra("PARAM_BATCH_CODE")) {
            intent.putExtra("PARAM_BATCH_CODE", getIntent().getStringExtra("PARAM_BATCH_CODE"))
        }
        if (getIntent().hasExtra("PARAM_ACTIVITY_NAME")) {
            intent.putExtra("PARAM_ACTIVITY_NAME", getIntent().getStringExtra("PARAM_ACTIVITY_NAME"))
        }
        if (getIntent().hasExtra("PARAM_VIDEO_ID")) {
            intent.putExtra("PARAM_VIDEO_ID", getIntent().getStringExtra("PARAM_VIDEO_ID"))
        }
        if (getIntent().hasExtra("PARAM_BATCH_TAB_NAME")) {
            intent.putExtra("PARAM_BATCH_TAB_NAME", getIntent().getStringExtra("PARAM_BATCH_TAB_NAME"))
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    /** Switches between mobile and e-mail input when the link in the hint text is tapped. */
    private class LoginModeSpan(private val isEmail: Boolean, private val activity: LoginLandingActivity) : ClickableSpan() {
        /**
         * isEmail means the hint belonged to e-mail mode, so the tap switches to mobile entry, and
         * the reverse. After flipping loginType, updateInputField sets every input property again
         * for the new mode, so its values are the ones that remain, and it may open the hint
         * picker.
         */
        override fun onClick(widget: View) {
            if (isEmail) {
                activity.binding.countryCodeText.visibility = View.VISIBLE
                activity.findViewById<View>(R.id.divider).visibility = View.VISIBLE
                activity.binding.credentialInput.setText("")
                activity.binding.credentialInput.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10))
                activity.binding.credentialInput.inputType = InputType.TYPE_CLASS_PHONE
                activity.binding.credentialInput.keyListener = DigitsKeyListener.getInstance("0123456789")
                activity.binding.credentialInput.hint = activity.getString(R.string.label_mobile_number_hint)
                activity.loginType = 1 - activity.loginType
                activity.updateInputField(activity.loginType)
            } else {
                activity.binding.countryCodeText.visibility = View.GONE
                activity.binding.countryCodeDivider.visibility = View.GONE
                activity.binding.credentialInput.setText("")
                activity.binding.credentialInput.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
                activity.binding.credentialInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                activity.binding.credentialInput.hint = activity.getString(R.string.label_email_id_hint)
                activity.loginType = 1 - activity.loginType
                activity.updateInputField(activity.loginType)
            }
        }

        /**
         * Draws the link underlined in the accent colour.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = true
            ds.color = androidx.core.content.ContextCompat.getColor(activity, R.color.colorAccent)
        }
    }

    /**
     * Tabs are tried in order (overview, content, live, announcements, updates) and the first
     * whose value contains the segment wins; a segment that matches none maps to "1".
     */
    fun resolveTabPosition(tabPosition: String): String {
        return when {
            AppConstants.CourseTab.OVERVIEW.value.contains(tabPosition) -> {
                "1"
            }
            AppConstants.CourseTab.CONTENT.value.contains(tabPosition) -> {
                "2"
            }
            AppConstants.CourseTab.LIVE.value.contains(tabPosition) -> {
                "3"
            }
            AppConstants.CourseTab.ANNOUNCEMENTS.value.contains(tabPosition) -> {
                "4"
            }
            AppConstants.CourseTab.UPDATES.value.contains(tabPosition) -> {
                "5"
            }
            else -> "1"
        }
    }

    /**
     * A new manager replaces the field on every call. Only non-forced updates register the install
     * listener; forced ones also switch off the application's update dialog flag. The update flow
     * starts only when the reported availability and the requested type are allowed. Its result
     * arrives with request code 70 when forced, which onActivityResult restarts on failure, or 69
     * otherwise.
     */
    fun startInAppUpdate(isForceUpdate: Boolean) {
        try {
            val manager = com.google.android.play.core.appupdate.AppUpdateManagerFactory.create(this)
            appUpdateManager = manager
            if (!isForceUpdate && manager != null) {
                manager.registerListener(installStateListener)
            }
            appUpdateManager?.appUpdateInfo?.addOnSuccessListener { appUpdateInfo ->
                if (appUpdateInfo.updateAvailability() == 2 && appUpdateInfo.isUpdateTypeAllowed(if (isForceUpdate) 1 else 0)) {
                    try {
                        if (isForceUpdate) {
                            (application as ValmeraApplication).isUpdateDialogEnabled = false
                        }
                        appUpdateManager?.startUpdateFlowForResult(
                            appUpdateInfo,
                            if (isForceUpdate) 1 else 0,
                            this,
                            if (isForceUpdate) 70 else 69
                        )
                    } catch (e: IntentSender.SendIntentException) {
                        ErrorLogger.log(e)
                    }
                }
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    /**
     * A forced update gives a dialog that cannot be cancelled and has only the Update button,
     * which opens the store page.
     */
    fun showUpdateDialog(forceUpdate: ForceUpdateModel.ForceUpdate) {
        val dialog = androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle(forceUpdate.title)
            .setMessage(forceUpdate.message)
            .setCancelable(!forceUpdate.isForceUpdate)
            .setPositiveButton(
                getString(R.string.update)
            ) { _, _ ->
                openPlayStore()
            }
            .create()
        dialog.show()
    }

    /**
     * Acts only when toUpdate is YES. Below Lollipop, or when in-app updates are disabled, it
     * shows the dialog if the fixed version string differs from the server's. Otherwise it starts
     * the in-app flow, forced or not as the server says.
     */
    fun handleForceUpdate(forceUpdate: ForceUpdateModel.ForceUpdate) {
        if (forceUpdate.toUpdate == AppConstants.YesNoFlag.YES.value) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (isVersionDifferent("1.4.63.5", forceUpdate.versionName)) {
                    showUpdateDialog(forceUpdate)
                }
            } else {
                if (forceUpdate.isEnableInAppUpdate) {
                    try {
                        startInAppUpdate(forceUpdate.isForceUpdate)
                    } catch (e: Exception) {
                        ErrorLogger.log(e)
                    }
                } else {
                    if (isVersionDifferent("1.4.63.5", forceUpdate.versionName)) {
                        showUpdateDialog(forceUpdate)
                    }
                }
            }
        }
        // Runs whatever the outcome, so later onResume calls skip checkForceUpdate while the flag
        // stays false.
        ValmeraApplication.isFirstLaunch = false
    }
}
