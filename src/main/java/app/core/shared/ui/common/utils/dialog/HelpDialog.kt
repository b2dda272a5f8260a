package app.core.shared.ui.common.utils.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog
import co.valmera.app.R

/**
 * The organisation's help for a screen; its own texts when it set them, else the app's.
 */
class HelpDialog(private val context: Context, private val description: String?, private val heading: String?) {

    fun show(): AlertDialog = AlertDialog.Builder(context)
        .setTitle(heading ?: context.getString(R.string.otp_help_heading))
        .setMessage(description ?: context.getString(R.string.otp_help_description))
        .setPositiveButton(R.string.done, null)
        .show()
}
