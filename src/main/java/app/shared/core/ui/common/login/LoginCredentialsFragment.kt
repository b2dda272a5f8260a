/*
 * Reads the login type and the organisation's mobile pattern from its arguments in onAttach.
 * onCreateView uses them to set the title, hint and keyboard for email or phone input. Credentials
 * passed in through prefillCredentials are kept until the input view exists. On Continue, the
 * trimmed text is checked for emptiness and then for format, and only input that passes reaches
 * the host activity's callback.
 */
package app.shared.core.ui.common.login

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.shared.core.ui.common.utils.hasText
import app.shared.core.ui.common.utils.isValidEmail
import app.shared.core.ui.common.utils.matchesMobileRegex
import co.valmera.app.R
import co.valmera.app.data.model.splash.OrgSettingsResponse

/**
 * The login sheet's second step: the mobile number (loginType 0) or email address (1) to send
 * the OTP to. Continue checks it and hands it on; an empty or malformed one shows why.
 */
class LoginCredentialsFragment : Fragment(), LoginStepHandler {

    /**
     * This only re-exposes LoginStartFragment.Callback under this fragment's name.
     */
    interface Callback : LoginStartFragment.Callback

    private var callback: LoginStartFragment.Callback? = null
    private var loginType = 0
    private var mobileRegex: String? = null
    /**
     * Holds prefilled text that arrived before the view existed, and it is reapplied whenever the
     * view is created again.
     */
    private var pendingCredentials: String? = null
    private lateinit var input: EditText
    private lateinit var error: TextView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement the callback. If it does not, callback stays null and
        // valid input goes nowhere.
        callback = context as? LoginStartFragment.Callback
        // requireArguments throws if the fragment was built without arguments, as happens when
        // newInstance is not used.
        loginType = requireArguments().getInt(ARG_LOGIN_TYPE)
        mobileRegex = requireArguments().getString(ARG_MOBILE_REGEX)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_login_credentials, container, false)
        input = view.findViewById(R.id.et_credentials)!!
        error = view.findViewById(R.id.tv_error)!!
        val title = view.findViewById<TextView>(R.id.tv_title)!!
        // Only a loginType of 1 means email, so any other value takes the mobile branch.
        if (loginType == 1) {
            title.setText(R.string.enter_your_email_address)
            input.setHint(R.string.label_email_id_hint)
            input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        } else {
            title.setText(R.string.enter_your_mobile_number)
            input.setHint(R.string.label_mobile_number_hint)
            input.inputType = InputType.TYPE_CLASS_PHONE
        }
        pendingCredentials?.let { input.setText(it) }
        return view
    }

    /**
     * first is the navigation flow the credentials came by, second the credentials.
     */
    fun prefillCredentials(credentials: Pair<Int, String?>) {
        pendingCredentials = credentials.second
        // input is lateinit and exists only after onCreateView, so it is touched only while a view
        // is present.
        if (view != null) {
            input.setText(credentials.second)
        }
    }

    override fun onContinueClicked() {
        val credentials = input.text.toString().trim()
        val valid = if (loginType == 1) credentials.isValidEmail()
        else credentials.matchesMobileRegex(mobileRegex?.let { Regex(it) })
        // Emptiness is tested first, so blank input shows field_cant_be_empty rather than the
        // invalid-format message.
        when {
            !credentials.hasText() -> showError(R.string.field_cant_be_empty)
            !valid -> showError(if (loginType == 1) R.string.enter_valid_email else R.string.enter_valid_mobile)
            else -> {
                // Any error shown for an earlier attempt is hidden before the input is handed on.
                error.visibility = View.GONE
                callback?.onCredentialsReceived(credentials)
            }
        }
    }

    private fun showError(message: Int) {
        error.setText(message)
        error.visibility = View.VISIBLE
    }

    override fun onBackPressed() {
        // Back on this step closes the whole activity rather than returning to an earlier step.
        activity?.finish()
    }

    companion object {
        private const val ARG_LOGIN_TYPE = "login_type"
        private const val ARG_MOBILE_REGEX = "mobile_regex"

        @JvmStatic
        fun newInstance(orgSettings: OrgSettingsResponse.OrgSettings): LoginCredentialsFragment =
            LoginCredentialsFragment().apply {
                arguments = Bundle().apply {
                    // The organisation's settings decide both the kind of input and the mobile
                    // pattern.
                    putInt(ARG_LOGIN_TYPE, orgSettings.loginType)
                    putString(ARG_MOBILE_REGEX, orgSettings.mobileRegex)
                }
            }
    }
}
