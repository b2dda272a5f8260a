/*
 * Adds hide(), which sets GONE so the view takes no layout space.
 */
package co.valmera.app.ui.common.views

import android.view.View

fun View.hide() {
    visibility = View.GONE
}
