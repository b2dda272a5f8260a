package app.shared.core.ui.common.login

import android.app.Activity
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.common.loginV2.OtpFragment
import co.valmera.app.utils.DeeplinkNavigator
import com.truecaller.android.sdk.TrueProfile

/**
 * Logs in with a number or address the user did not type (a Truecaller profile): it opens the
 * login sheet straight at the OTP for it.
 */
class OtpHelper(
    private val activity: Activity,
    private val unused: Any?,
    private val viewModel: LoginViewModel
) : OtpFragment.OtpSubmitListener {

    /**
     * loginType 0 logs in with the profile's phone number, 1 with its email address.
     */
    fun submitWithDefaults(loginType: Int, trueProfile: TrueProfile) {
        val contact = if (loginType == 1) trueProfile.email else trueProfile.phoneNumber?.takeLast(10)
        onOTPSubmit(contact = contact ?: "", otpType = loginType, profile = trueProfile)
    }

    override fun onOTPSubmit(contact: String, otp: String, otpType: Int, sessionId: Long, manualEntry: Boolean, profile: TrueProfile?) {
        val deeplink = DeeplinkModel()
        deeplink.screen = "UTIL_LOGIN_REGISTRATION"
        deeplink.paramOne = "continue_with_prefilled"
        deeplink.paramTwo = contact
        DeeplinkNavigator.openDeeplink(activity, deeplink)
    }
}
