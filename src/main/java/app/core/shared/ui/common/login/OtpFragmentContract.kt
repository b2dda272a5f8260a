package app.core.shared.ui.common.login

import android.view.View

/**
 * The OTP step: set up for the contact it was given, and tell its host how the OTP went.
 */
interface OtpFragmentContract {
    fun setupView(view: View?)
    fun notifyOtpCallback()
}
