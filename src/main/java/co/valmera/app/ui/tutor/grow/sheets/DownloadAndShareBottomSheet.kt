/*
 * A bottom sheet of share and download rows that passes each tap to the host activity, which must
 * implement Listener. The download row is shown only when the listener's isOwner returns true.
 */
package co.valmera.app.ui.tutor.grow.sheets

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import co.valmera.app.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Shares a poster to WhatsApp, Facebook or another app, or (for its owner) downloads it; the
 * screen that shows the sheet is its Listener.
 */
class DownloadAndShareBottomSheet : BottomSheetDialogFragment() {

    interface Listener {
        fun onWhatsappShareClicked()

        fun onFacebookShareClicked()

        fun onMoreShareClicked()

        fun onDownloadClicked()

        fun isOwner(): Boolean
    }

    /**
     * The activity must be a FragmentActivity or the cast fails; the sheet is added to its support
     * fragment manager under tag.
     */
    fun show(tag: String, activity: Activity) {
        show((activity as FragmentActivity).supportFragmentManager, tag)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.layout_bottom_sheet_download_share, container, false)
        // The listener is read from the current host activity each time the view is made, so a
        // sheet that the system recreates talks to the new activity. A host that is not a Listener
        // fails this cast.
        val listener = activity as Listener
        val actions = mapOf<Int, () -> Unit>(
            R.id.tv_share_whatsapp to listener::onWhatsappShareClicked,
            R.id.tv_share_facebook to listener::onFacebookShareClicked,
            R.id.tv_share_more to listener::onMoreShareClicked,
            R.id.tv_download to listener::onDownloadClicked
        )
        actions.forEach { (id, action) ->
            view.findViewById<View>(id).setOnClickListener {
                // For each of the four rows, the sheet is asked to dismiss before the listener's
                // action runs.
                dismiss()
                action()
            }
        }
        view.findViewById<View>(R.id.tv_download).visibility = if (listener.isOwner()) View.VISIBLE else View.GONE
        return view
    }

    companion object {
        fun newInstance() = DownloadAndShareBottomSheet()
    }
}
