/*
 * Runs a three-page login pager with a start page at index 0, a credentials page at 1 and an OTP
 * page at 2. onCreate first gets organisation settings, either saved or fetched, and only then
 * builds the pager. The optional deeplink's parameters pick which OTP event to use and which page
 * to open first. Fragment callbacks and activity results all move between pages through
 * navigateToLevel, passing values as Bundle extras that later prefill fragments. OTP submission
 * goes on to a lazily built presenter, and back presses go first to whichever visible page
 * implements LoginStepHandler.
 */
package co.valmera.app.ui.common.loginV2

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.utils.AppConstants
import co.valmera.app.databinding.PollViewState
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.base.ResourceStatus
import app.shared.core.ui.common.login.LoginActivityViewModel
import app.shared.core.ui.common.login.LoginCredentialsFragment
import app.shared.core.ui.common.login.LoginOtpPresenter
import app.shared.core.ui.common.login.LoginStartFragment
import app.shared.core.ui.common.login.LoginStepHandler
import app.shared.core.ui.common.utils.DeviceUtils
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.adapter.TabPagerAdapter
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.ui.base.BaseActivity
import com.truecaller.android.sdk.TrueProfile
import java.util.TimeZone

class LoginBottomSheetActivity : BaseActivity(), LoginStartFragment.Callback, LoginCredentialsFragment.Callback, OtpFragment.OtpResultListener, OtpFragment.OtpSubmitListener {

    fun onKeyboardDismissClicked(view: View) {
        hideKeyboard()
    }
    /**
     * Does nothing when the visible page is not a LoginStepHandler, including when the pager has
     * no adapter yet.
     */
    fun onContinueClicked(view: View){
        currentFragment?.onContinueClicked()
    }

    /**
     * Reads the page at the pager's current index from the adapter, so its result changes whenever
     * navigateToLevel moves the pager. Any exception thrown by the lookup gives null instead,
     * which makes onBackPressed fall back to the default activity behaviour.
     */
    private val currentFragment: LoginStepHandler?
        get() {
            return try {
                val pagerAdapter = binding.viewPager.adapter as? TabPagerAdapter
                when (val fragment = pagerAdapter?.getItem(binding.viewPager.currentItem)) {
                    is LoginStepHandler -> fragment
                    else -> null
                }
            } catch (e: Exception) {
                null
            }
        }



    private lateinit var binding: PollViewState
    private lateinit var viewModel: LoginActivityViewModel
    private var orgSettingsResponse: OrgSettingsResponse? = null
    /**
     * Written only by showOtpWithCredentials and readable from outside; it stays null on every
     * other path.
     */
    var pendingCredentials: String? = null
        private set

    // Initialize event handler
    private val presenter: LoginOtpPresenter by lazy {
        // Built on first access through otpCallback, so it needs viewModel to be assigned in
        // onCreate before any OTP is submitted.
        LoginOtpPresenter(this, viewModel, null)
    }

    // Get OTP callback
    val otpCallback: OtpFragment.OtpSubmitListener
        get() = presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PollViewState.inflate(layoutInflater)
        setContentView(binding.root)

        getActivityComponent().inject(this)
        viewModel = ViewModelProvider(this, viewModelFactory)[LoginActivityViewModel::class.java]
        binding.continueButton.setOnClickListener {
            onContinueClicked(it)
        }
        binding.keyboardDismiss.setOnClickListener {
            onKeyboardDismissClicked(it)
        }

        // Locks portrait on every Android version except API 26 (O).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Get deeplink data if available
        val deeplinkModel = intent?.extras?.getParcelable<DeeplinkModel>("DEEPLINK_MODEL")

        // Load org settings and setup pager
        loadOrgSettings(deeplinkModel)
    }

    /**
     * setupPagerWithDeeplink runs only after orgSettingsResponse is decided, because the
     * credentials and OTP pages are built from those settings.
     */
    private fun loadOrgSettings(deeplinkModel: DeeplinkModel?) {
        val savedOrgSetting = viewModel.getSavedOrgSettings()

        if (savedOrgSetting != null) {
            timber.log.Timber.d("OrgSettingsResponse found saved!!")
            orgSettingsResponse = savedOrgSetting
            setupPagerWithDeeplink(deeplinkModel)
        } else {
            timber.log.Timber.i("OrgSettingsResponse not found saved. Making API call!!")
            val deviceId = DeviceUtils.getDeviceId(this)
            val timeZone = TimeZone.getDefault().id

            viewModel.fetchOrgSettings(deviceId, timeZone).observe(this) { response ->
                val resource = response as Resource<*>
                when (resource.status) {
                    ResourceStatus.LOADING -> viewModel.getLoadingState().setLoading(true)
                    // An error also builds the pager. Its data may then be null, so the fallbacks
                    // in setupPagerWithDeeplink apply. Statuses other than the three listed are
                    // ignored.
                    ResourceStatus.SUCCESS, ResourceStatus.ERROR -> {
                        viewModel.getLoadingState().setLoading(false)
                        orgSettingsResponse = resource.data as OrgSettingsResponse?
                        setupPagerWithDeeplink(deeplinkModel)
                    }
                    else -> { }
                }
            }
        }
    }

    /**
     * For example, with paramOne absent and paramTwo "1", level becomes "level_1",
     * landingLoginType becomes 1 and data1 stays null. With paramTwo set to some contact string,
     * landingLoginType is null and data1 holds that string for prefilling.
     */
    private fun setupPagerWithDeeplink(deeplinkModel: DeeplinkModel?) {
        // Extract deeplink data
        val level = deeplinkModel?.paramOne ?: "level_1"
        // With no contact to prefill, the landing hands its login type (0 mobile, 1 email) instead.
        val landingLoginType = deeplinkModel?.paramTwo?.takeIf { level == "level_1" && (it == "0" || it == "1") }?.toInt()
        // The two values exclude each other: paramTwo is used either as a login type or as a
        // credential, never as both.
        val data1 = deeplinkModel?.paramTwo?.takeIf { landingLoginType == null }
        val entryPt = deeplinkModel?.paramThree

        // Store deeplink data for later use
        val deeplinkExtras = Bundle().apply {
            putString("data1", data1)
            putString("entryPt", entryPt)
        }

        // Create fragments
        val adapter = TabPagerAdapter(supportFragmentManager)

        adapter.addFragment(LoginStartFragment())

        // The fallback settings switch every yes/no option off and use login type 0. A landing
        // login type then overrides loginType on whichever settings object is used, including the
        // stored orgSettingsResponse.data.
        adapter.addFragment(
            LoginCredentialsFragment.newInstance(
                (orgSettingsResponse?.data ?: OrgSettingsResponse.OrgSettings().apply {
                    toShowAlternateOption = AppConstants.YesNoFlag.NO.value
                    guestLoginEnabled = AppConstants.YesNoFlag.NO.value
                    parentLoginAvailable = AppConstants.YesNoFlag.NO.value
                    loginType = 0
                    retryViaCallEnabled = AppConstants.YesNoFlag.NO.value
                    mobileVerificationRequired = AppConstants.YesNoFlag.NO.value
                    deviceCountry = null
                }).apply { landingLoginType?.let { loginType = it } }
            )
        )

        // OTP Fragment
        if (entryPt == "search_student_screen") {
            // The search-student entry point links a student instead of logging in. If settings
            // are missing, manual OTP entry defaults to YES.
            adapter.addFragment(
                OtpFragment.newInstance(
                    orgSettingsResponse?.data?.isManualOTP ?: AppConstants.YesNoFlag.YES.value,
                    AppConstants.OtpEvent.LINK_STUDENT_EVENT
                )
            )
        } else {
            adapter.addFragment(
                OtpFragment.newInstance(
                    orgSettingsResponse?.data?.isManualOTP ?: AppConstants.YesNoFlag.YES.value,
                    AppConstants.OtpEvent.LOGIN_EVENT
                )
            )
        }

        // The adapter has to be set before navigateToLevel, because every branch there sets
        // currentItem and reads pages back from this adapter.
        binding.viewPager.adapter = adapter

        // Navigate to the specified level
        navigateToLevel(level, deeplinkExtras)
    }

    /**
     * A level that matches no branch changes nothing, so the pager stays on its first page. The
     * 200 ms posts let the pager settle before a page is touched, and each delayed action checks
     * isFinishing first.
     */
    private fun navigateToLevel(level: String, extras: Bundle) {
        when (level) {
            "level_0" -> {
                binding.viewPager.currentItem = 0
                Handler().postDelayed({
                    showSignInStep()
                }, 200)
            }

            "level_1" -> {
                binding.viewPager.currentItem = 1
                // An explicit prefill from a callback or activity result wins over deeplink data1.
                // If both are absent, the pager only moves to page 1.
                val prefilledCred = extras.getString("param_prefilled_cred")
                    ?: extras.getString("data1")

                if (ViewUtils.hasText(prefilledCred)) {
                    Handler().postDelayed({
                        applyPrefilledCredentials(extras, prefilledCred)
                    }, 200)
                }
            }

            "level_2" -> {
                // Unlike the other branches, the OTP page gets the credentials right away, with no
                // delay.
                binding.viewPager.currentItem = 2
                val receivedCred = extras.getString("received")
                if (ViewUtils.hasText(receivedCred)) {
                    (binding.viewPager.adapter as? TabPagerAdapter)?.let { adapter ->
                        (adapter.getItem(2) as? OtpFragment)?.let { otpFragment ->
                            otpFragment.receivedCredentials = receivedCred
                        }
                    }
                }
            }

            "verification_only" -> {
                binding.viewPager.currentItem = 2
                val cred = extras.getString("data1")
                val entryPt = extras.getString("entryPt")

                if (ViewUtils.hasText(cred)) {
                    Handler().postDelayed({
                        showOtpWithCredentials(cred, entryPt)
                    }, 200)
                }
            }

            "continue_with_prefilled" -> {
                binding.viewPager.currentItem = 2
                val cred = extras.getString("data1")

                if (ViewUtils.hasText(cred)) {
                    Handler().postDelayed({
                        applyContinueWithPrefilled(extras, cred)
                    }, 200)
                }
            }
        }
    }

    private fun showSignInStep() {
        if (!isFinishing) {
            (binding.viewPager.adapter as? TabPagerAdapter)?.let { adapter ->
                (adapter.getItem(0) as? LoginStartFragment)?.updateVisibility(true)
            }
        }
    }

    private fun applyPrefilledCredentials(navigationExtras: Bundle, credentials: String?) {
        if (!isFinishing) {
            // Flow defaults to 100 when the extras lack it. That is always the case for deeplink
            // and fragment-callback prefills, while onActivityResult supplies 101.
            val paramNavigationFlow = navigationExtras.getInt("param_navigation_flow", 100)

            (binding.viewPager.adapter as? TabPagerAdapter)?.let { adapter ->
                (adapter.getItem(1) as? LoginCredentialsFragment)?.prefillCredentials(Pair(paramNavigationFlow, credentials))
            }
        }
    }

    /**
     * Turns manual entry on for the OTP page and also records the credentials in
     * pendingCredentials.
     */
    private fun showOtpWithCredentials(credentials: String?, entryPt: String?) {
        if (!isFinishing) {
            (binding.viewPager.adapter as? TabPagerAdapter)?.let { adapter ->
                (adapter.getItem(2) as? OtpFragment)?.apply {
                    updateManualEntry(true)
                    receivedCredentials = credentials
                }
            }
            // A verification only: the OTP goes back to the caller instead of logging in.
            pendingCredentials = credentials
        }
    }

    private fun applyContinueWithPrefilled(navigationExtras: Bundle, credentials: String?) {
        if (!isFinishing) {
            // Defaults to 101 here, unlike the 100 in applyPrefilledCredentials. The same
            // credential prefills both the credentials page and the OTP page, with manual entry
            // turned off.
            val paramNavigationFlow = navigationExtras.getInt("param_navigation_flow", 101)

            (binding.viewPager.adapter as? TabPagerAdapter)?.let { adapter ->
                (adapter.getItem(1) as? LoginCredentialsFragment)?.prefillCredentials(Pair(paramNavigationFlow, credentials))
                (adapter.getItem(2) as? OtpFragment)?.apply {
                    updateManualEntry(false)
                    receivedCredentials = credentials
                }
            }
        }
    }

    // Interface implementations
    override fun onCredentialsEntered(credentials: String?) {
        onPrefilledCredentials(credentials)
    }

    /**
     * A null credential leaves the bundle empty, so level_1 falls back to data1, which is also
     * absent here, and only switches pages.
     */
    override fun onPrefilledCredentials(credentials: String?) {
        val extras = Bundle().apply {
            credentials?.let { putString("param_prefilled_cred", it) }
        }
        navigateToLevel("level_1", extras)
    }

    /**
     * The OTP page receives the credential directly in the level_2 branch, without the delay used
     * elsewhere.
     */
    override fun onCredentialsReceived(credentials: String) {
        val extras = Bundle().apply {
            putString("received", credentials)
        }
        navigateToLevel("level_2", extras)
    }

    // OTP callbacks
    override fun onOTPSubmit(
        contact: String,
        otp: String,
        otpType: Int,
        sessionId: Long,
        manualEntry: Boolean,
        profile: TrueProfile?
    ) {
        // Forwarded to the presenter; the profile is not passed on.
        otpCallback.onOTPSubmit(contact, otp, otpType, sessionId, manualEntry)
    }

    /**
     * Calls the base back handling directly, skipping this class's override, so the current page's
     * own back handling is bypassed.
     */
    override fun onOtpSucceeded() {
        super.onBackPressed()
    }

    /**
     * An empty bundle returns to the credentials page without prefilling anything.
     */
    override fun onOtpFailed() {
        navigateToLevel("level_1", Bundle())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // For request code 1378 with an OK result, a returned "param_email_num" value reopens the
        // credentials page prefilled with flow 101. If that value is missing, nothing happens, and
        // the result is not passed to super either.
        if (requestCode == 1378 && resultCode == Activity.RESULT_OK) {
            data?.getStringExtra("param_email_num")?.let { credentials ->
                val extras = Bundle().apply {
                    putString("param_prefilled_cred", credentials)
                    putInt("param_navigation_flow", 101)
                }
                navigateToLevel("level_1", extras)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // First check if current fragment handles the back press
        val currentFragment = currentFragment
        // Once a page implements LoginStepHandler it fully owns the back press; the activity's
        // default is used only when there is no such page.
        if (currentFragment != null) {
           currentFragment.onBackPressed()
        }
        else {
            super.onBackPressed()
        }

    }

    companion object
}
