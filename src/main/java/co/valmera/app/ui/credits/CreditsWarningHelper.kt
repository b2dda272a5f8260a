package co.valmera.app.ui.credits

import android.content.Context
import android.view.View
import android.widget.TextView
import co.valmera.app.data.model.liveClasses.CreditsExhaustedMessage

/**
 * Shows the warning that the tutor's credit has run out.
 */
object CreditsWarningHelper {
    @JvmStatic
    fun showCreditsWarning(view: TextView, message: CreditsExhaustedMessage, context: Context) {
        view.text = listOfNotNull(message.title, message.message).joinToString("\n")
        view.visibility = View.VISIBLE
    }
}
