/*
 * Shows the given info lines in one alert, each on its own line, under the SMS units title, with
 * an OK button that only dismisses it.
 */
package co.valmera.app.ui.common.notifications.create

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import co.valmera.app.R

/**
 * How the SMS of a notification are counted, one line each.
 */
class SmsInfoDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A null list from newInstance, or missing arguments, gives an empty message.
        val lines = arguments?.getStringArrayList(ARG_INFO_MESSAGES) ?: arrayListOf()
        return AlertDialog.Builder(requireContext())
                .setTitle(R.string.sms_units)
                .setMessage(lines.joinToString("\n"))
                .setPositiveButton(R.string.okay, null)
                .create()
    }

    companion object {
        private const val ARG_INFO_MESSAGES = "ARG_INFO_MESSAGES"

        fun newInstance(infoMessageList: ArrayList<String>?): SmsInfoDialog {
            val dialog = SmsInfoDialog()
            // The lines travel in the arguments Bundle, so the dialog can rebuild them when the
            // fragment is recreated.
            dialog.arguments = Bundle().apply { putStringArrayList(ARG_INFO_MESSAGES, infoMessageList) }
            return dialog
        }
    }
}
