/*
 * Builds, but does not show, an alert dialog for one piece of shared content. The text joins the
 * template's two titles and the share text with spaces and skips nulls; for example, "Top", null
 * and "score 90" give "Top score 90". The positive button sends that text through the system
 * chooser and then tells the listener, if there is one. Cancel only closes the dialog.
 */
package main.app.core.ui.common.sharing.dialog

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import co.valmera.app.R
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import main.app.core.ui.common.sharing.SharingListener

/**
 * The "share your achievement" dialog: the achievement's text, and a button that hands it to the
 * apps that share text.
 */
object ShareUtils {

    @JvmStatic
    fun create(activity: Activity, data: AppSharingData, listener: SharingListener?): AlertDialog {
        val text = listOfNotNull(data.templateData?.title1, data.templateData?.title2, data.shareText)
            .joinToString(" ")
        return AlertDialog.Builder(activity)
            .setTitle(data.featureName)
            .setMessage(text)
            .setPositiveButton(R.string.home_share) { _, _ ->
                val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                activity.startActivity(Intent.createChooser(send, activity.getString(R.string.home_share)))
                listener?.onShared(data.featureName)
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }
}
