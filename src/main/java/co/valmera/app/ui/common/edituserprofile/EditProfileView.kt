/*
 * Screen contract for profile editing: callbacks for a finished update, the OTP step, a saved
 * section, the email check's answer and a resend request.
 */
package co.valmera.app.ui.common.edituserprofile

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.editProfile.VerifyEmailResponseModel
import co.valmera.app.ui.base.ActivityView

interface EditProfileView : ActivityView {
    fun onUpdateSuccess()
    fun onShowOtp()
    fun onProfileUpdated(baseResponseModel: BaseResponseModel)
    fun onEmailVerifyResponse(email: String?, verifyEmailResponseModel: VerifyEmailResponseModel)
    fun onResendRequested()
}
