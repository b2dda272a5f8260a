/*
 * Extension that shows a short toast with the given text from any Activity.
 */
package co.valmera.app.ui.tutor.createtest.assignTest

import android.app.Activity
import android.widget.Toast

fun Activity.toast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}
