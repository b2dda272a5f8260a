package app.shared.core.ui.common.login

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import android.content.Intent
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.signup.onboarding.RevampOnBoardingActivity
import co.valmera.app.utils.AppConstants
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.common.loginV2.OtpFragment
import com.truecaller.android.sdk.TrueProfile

/**
 * Logs in with the OTP the user typed. A verified OTP keeps the session and opens the login
 * landing screen afresh, which takes the user to their home; an OTP for a contact with no account
 * opens the onboarding pages and sign-up with it; another refusal shows the server's reason and
 * leaves the OTP to be typed again.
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
                    if ((resource.error?.cause as? RetrofitException)?.errorCode == 404) {
                        openSignUp(contact, otp, otpType, sessionId)
                    } else {
                        baseActivity?.showError(resource.error?.message)
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * The OTP verified a contact that has no account yet: the new user signs up with it, after the
     * onboarding pages.
     */
    private fun openSignUp(contact: String, otp: String, otpType: Int, sessionId: Long) {
        val settings = viewModel.getSavedOrgSettings()?.data ?: OrgSettingsResponse.OrgSettings()
        val user = UserBaseModel()
        // A guest has explored the tutor's home (the landing's "Explore as guest"): they sign up as a tutor.
        val guest = viewModel.getDataManager().userType == AppConstants.UserType.GUEST.value
        user.type = if (guest) AppConstants.UserType.TUTOR.value
        else if (settings.isParentLoginAvailable() == AppConstants.YesNoFlag.YES.value) AppConstants.UserType.PARENT.value
        else AppConstants.UserType.STUDENT.value
        val intent = Intent(activity, RevampOnBoardingActivity::class.java)
            .putExtra("param_type", user.type)
            .putExtra("param_mobile_number_or_email", contact)
            .putExtra("param_details", user)
            .putExtra("param_country_code", settings.countryCode)
            .putParcelableArrayListExtra("param_country", settings.countryResponse)
            .putExtra("param_otp_token", otp)
            .putExtra("param_session_id", sessionId)
            .putExtra("param_login_type", otpType)
            .putExtra("param_is_mobile_verification_required", settings.isMobileVerificationRequired())
            .putExtra("param_is_retry_via_call_enabled", settings.isRetryViaCallEnabled())
            .putExtra("param_parent_login_available", settings.isParentLoginAvailable())
        activity.startActivity(intent)
        activity.finish()
    }
}
