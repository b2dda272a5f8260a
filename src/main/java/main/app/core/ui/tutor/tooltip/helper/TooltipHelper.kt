package main.app.core.ui.tutor.tooltip.helper

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.PopupWindow
import android.widget.TextView
import co.valmera.app.R
import co.valmera.app.data.DataManager
import javax.inject.Inject

/**
 * Shows a coach mark: a small window under a view with its text and a button that closes it.
 */
class TooltipHelper @Inject constructor() {

    /**
     * The callers count the showings (visibilityCount, in dataManager); this only shows the mark.
     */
    fun showTooltip(anchor: View, text: String, ctaText: String, gravity: Int, dataManager: DataManager,
                    visibilityCount: Int, activity: Activity): PopupWindow {
        val content = LayoutInflater.from(activity).inflate(R.layout.view_home_tooltip, null)
        content.findViewById<TextView>(R.id.tv_tooltip_text).text = text
        val popup = PopupWindow(content, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true)
        content.findViewById<Button>(R.id.btn_tooltip_cta).apply {
            this.text = ctaText
            setOnClickListener { popup.dismiss() }
        }
        anchor.post {
            if (!activity.isFinishing && anchor.windowToken != null) {
                popup.showAsDropDown(anchor, 0, 0, gravity)
            }
        }
        return popup
    }
}
