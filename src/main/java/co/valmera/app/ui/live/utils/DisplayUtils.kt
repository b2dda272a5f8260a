package co.valmera.app.ui.live.utils

import android.content.Context

object DisplayUtils {
    /**
     * The status bar's height in pixels, 0 where the system gives none.
     */
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
