/*
 * Reads the device's ANDROID_ID from secure settings, giving an empty string when absent.
 */
package app.shared.core.ui.common.utils

import android.content.Context
import android.provider.Settings

object DeviceUtils {

    @JvmStatic
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
