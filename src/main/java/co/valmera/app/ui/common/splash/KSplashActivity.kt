/*
 * Splash screen that decides where the app goes at launch. onCreate injects dependencies, attaches
 * the presenter, logs a domain-verification failure on Android 12 and later, and then either
 * restarts the process when the intent action is ACTION_KILL or checks the package name and asks
 * the presenter to load the org configuration. The presenter answers through the SplashView
 * callbacks: onOrgSettings saves the locale and opens login, either after a delay or at once,
 * while showConnectionFailed offers a retry that repeats the same config request. A delayed post
 * is kept in handler so onDestroy can cancel it.
 */
package co.valmera.app.ui.common.splash

import android.content.Context
import android.content.Intent
import android.content.pm.verify.domain.DomainVerificationManager
import android.content.pm.verify.domain.DomainVerificationUserState
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.appcompat.app.AlertDialog

import co.valmera.app.R
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.loginV2.LoginLandingActivity

import co.valmera.app.data.DataManager
import co.valmera.app.data.analytics.events.Analytics2
import co.valmera.app.data.network.config.AppUrls
import core.app.main.ui.common.splash.SplashPresenter
import core.app.main.ui.common.splash.SplashView
import co.valmera.app.utils.AppConstants
import core.app.shared.utils.LocaleUtils
import core.app.shared.utils.LocalePrefs

import java.util.TimeZone

import javax.inject.Inject

class KSplashActivity : BaseActivity(), SplashView {

    @Inject
    lateinit var presenter: SplashPresenter<SplashView>

    /**
     * Set only when onOrgSettings posts the delayed login; it stays null otherwise.
     */
    private var handler: Handler? = null

    @Inject
    lateinit var dataManager: DataManager

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Injection must come before presenter.onAttach, because presenter is a lateinit field
        // filled by this call.
        getActivityComponent().inject(this)
        presenter.onAttach(this)

        // DomainVerificationManager exists only from API 31, so the check is skipped on older
        // devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // This runs before isLaunchBlocked, so the failure event is logged even when launch is
            // blocked.
            checkDomainVerification()
        }

        if (isLaunchBlocked()) {
            return
        }
        // An intent with action ACTION_KILL restarts the whole process instead of loading config.
        if (intent.action == "ACTION_KILL") {
            restartApp()
        } else {
            verifyPackageName()
        }
    }

    fun checkDomainVerification() {
        val domainVerificationManager: DomainVerificationManager =
            getSystemService(DomainVerificationManager::class.java)!!

        val domainVerificationUserState: DomainVerificationUserState? =
            domainVerificationManager.getDomainVerificationUserState(packageName)

        val verifiedDomainsMap: Map<String, Int>? =
            domainVerificationUserState?.hostToStateMap?.filterValues { it == DomainVerificationUserState.DOMAIN_STATE_VERIFIED }

        val verifiedDomains: Set<String>? = verifiedDomainsMap?.keys

        val isVerified: Boolean =
            verifiedDomains != null && verifiedDomains.contains(getString(R.string.deeplink_base_url))

        if (!isVerified) { // Event if verification fails
            Analytics2.AnalyticsClasses.logEvent("domain_verification_failure", HashMap(), this)
        }
    }

    /**
     * Release the handler object
     */
    override fun onDestroy() {
        if (handler != null) {
            // Removes every pending callback, including the delayed navigateToLogin, so it cannot
            // start login after this activity is destroyed.
            handler?.removeCallbacksAndMessages(null)
        }
        super.onDestroy()
    }

    fun verifyPackageName() {
        val packageName = "com.example.tutorapp"
        // Takes the text after the first dot, e.g. "x.test" gives "test".
        val flavourName = packageName.substring(packageName.indexOf(".") + 1)
        // The activity closes only when all three hold: the name differs from AppUrls' package and
        // the part after the first dot is neither "test" nor "app".
        if (packageName != AppUrls.Instance.appPackage() && flavourName != "test" && flavourName != "app") {
            showToast(R.string.cloning_is_restricted)
            finish()
        } else {
            val appUrls = AppUrls.Instance
            // appId() is parsed with toInt(), which throws NumberFormatException if it is not
            // numeric.
            presenter.loadAppConfig(appUrls.appId().toInt(), appUrls.appKey())
        }
    }

    companion object {}

    override fun deviceCountry(): String {
        val telephonyManager    = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Prefers the network country, then the SIM country, and falls back to the fixed code "IN"
        // when both are empty.
        return if (TextUtils.isEmpty(telephonyManager.networkCountryIso)) {
            if (TextUtils.isEmpty(telephonyManager.simCountryIso)) "IN" else {
                telephonyManager.simCountryIso
            }
        } else {
            telephonyManager.networkCountryIso
        }
    }


    override fun onOrgSettings(orgSettings: OrgSettingsResponse.OrgSettings?) {
        // A null orgSettings skips this block and shows the connection-failed path through the
        // elvis operator.
        orgSettings?.apply {
            // Language is lowercased and country uppercased before saving, e.g. "EN" and "in"
            // become "en" and "IN".
            saveCountryAndLanguage(defaultLanguage.lowercase(), countryCode.uppercase())

            if (presenter.isNetworkAvailable()) {
                // With a network, login opens after 1500 ms through navigateToLogin, which passes
                // fixed flags rather than these org settings.
                handler = Handler(Looper.getMainLooper())
                handler?.postDelayed({ navigateToLogin() }, 1500)
            } else {
                val deviceCountry = if (TextUtils.isEmpty(orgSettings.deviceCountry))
                    // An empty org-supplied country falls back to the SIM or network lookup in
                    // deviceCountry().
                    this@KSplashActivity.deviceCountry() else orgSettings.deviceCountry

                // Start Login Activity
                LoginLandingActivity.startLogin(this@KSplashActivity,
                    if (orgSettings.loginType == 1) 1 else 0,
                    orgSettings.toShowAlternateOption, orgSettings.isRetryViaCallEnabled,
                    orgSettings.isMobileVerificationRequired, orgSettings.isParentLoginAvailable,
                    deviceCountry,
                    orgSettings.isManualOTP,
                    orgSettings.guestLoginEnabled)
                finish()
            }
        } ?: showConnectionFailed()
    }

    /**
     * Save the country and language prefs
     */
    fun saveCountryAndLanguage(language: String, country: String) {
        // Both prefs are written through separate LocalePrefs instances before LocaleUtils stores
        // the locale for the application context.
        LocalePrefs(this).setLanguage(language)
        LocalePrefs(this).setCountry(country)
        LocaleUtils.saveLocale(applicationContext, language, country)
    }


    override fun navigateToLogin(loginType: Int) {
        // The login type comes from the caller, while every other option is a fixed YES or NO
        // flag.
        LoginLandingActivity.startLogin(this@KSplashActivity, loginType,
            AppConstants.YesNoFlag.NO.value, AppConstants.YesNoFlag.NO.value,
            AppConstants.YesNoFlag.NO.value, AppConstants.YesNoFlag.YES.value,
            deviceCountry(), AppConstants.YesNoFlag.YES.value,
            AppConstants.YesNoFlag.NO.value)
        finish()
    }

    override fun timeZoneId(): String = TimeZone.getDefault().id

    /**
     * To show connection fail popup
     */
    override fun showConnectionFailed() {
        // Check network availability
        if (presenter.isNetworkAvailable()) {
            // With a network, a failed config load still goes on to login with default flags, so
            // the dialog appears only when offline.
            navigateToLogin()
        } else {
            // The dialog cannot be cancelled, so the user must choose between retrying and
            // exiting.
            val dialogBuilder = AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.network_connection_failed)
                .setPositiveButton(R.string.retry) { dialog, _ ->
                    dialog.dismiss()
                    val appUrls = AppUrls.Instance
                    // Retry sends the same request as verifyPackageName, so the presenter answers
                    // again through onOrgSettings or showConnectionFailed.
                    presenter.loadAppConfig(appUrls.appId().toInt(), appUrls.appKey())
                }
                .setNegativeButton(R.string.exit) { dialog, _ ->
                    dialog.dismiss()
                    finish()
                }

            dialogBuilder.create().show()
        }
    }

    /**
     * Restart the app
     */
    fun restartApp() {
        showMessage(getString(R.string.attempting_restart))
        val packageManager = packageManager
        val intent =
            Intent.makeRestartActivityTask(packageManager.getLaunchIntentForPackage(packageName)?.component)
        startActivity(intent)
        // The process exits with status 0 right after startActivity, so nothing after this line in
        // the current process runs.
        Runtime.getRuntime().exit(0)
    }



}
