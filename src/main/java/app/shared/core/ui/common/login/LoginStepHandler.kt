package app.shared.core.ui.common.login

/**
 * A page of the login sheet: what its Continue button and the back key do.
 */
interface LoginStepHandler {
    fun onContinueClicked()
    fun onBackPressed()
}
