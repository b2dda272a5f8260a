package app.shared.core.ui.common.login

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import co.valmera.app.R

/**
 * The login sheet's first step: log in or sign up; Continue goes on to the credentials.
 */
class LoginStartFragment : Fragment(), LoginStepHandler {

    /**
     * The steps' host: where each step hands what the user entered.
     */
    interface Callback {
        fun onCredentialsEntered(credentials: String?)
        fun onPrefilledCredentials(credentials: String?)
        fun onCredentialsReceived(credentials: String)
    }

    private var callback: Callback? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        callback = context as? Callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_login_start, container, false)

    fun updateVisibility(visible: Boolean) {
        view?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    override fun onContinueClicked() {
        callback?.onCredentialsEntered(null)
    }

    override fun onBackPressed() {
        activity?.finish()
    }
}
