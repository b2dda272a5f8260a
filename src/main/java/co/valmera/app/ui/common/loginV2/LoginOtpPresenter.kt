package app.shared.core.ui.common.login

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.common.loginV2.OtpFragment
import com.truecaller.android.sdk.TrueProfile

/**
 * Logs in with the OTP the user typed. A verified OTP keeps the session and opens the login
 * landing screen afresh, which takes the user to their home; a refused one shows the server's
 * reason and leaves the OTP to be typed again.
 */
class LoginOtpPresenter(
    private val activity: Activity,
    private val viewModel: LoginActivityViewModel,
    private val profile: TrueProfile?
) : OtpFragment.OtpSubmitListener {

    override fun onOTPSubmit(contact: String, otp: String, otpType: Int, sessionId: Long, manualEntry: Boolean, profile: TrueProfile?) {
        val baseActivity = activity as? BaseActivity
        viewModel.verifyOtp(contact, otp, otpType, sessionId).observe(activity as LifecycleOwner) { resource ->
            when (resource.status) {
                ResourceStatus.LOADING -> viewModel.getLoadingState().setLoading(true)
                ResourceStatus.SUCCESS -> {
                    viewModel.getLoadingState().setLoading(false)
                    activity.startActivity(LoginLandingActivity.getClearTaskIntent(baseActivity ?: return@observe))
                    activity.finish()
                }
                ResourceStatus.ERROR -> {
                    viewModel.getLoadingState().setLoading(false)
                    baseActivity?.showError(resource.error?.message)
                }
                else -> {
                }
            }
        }
    }
}
