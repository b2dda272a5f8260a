package common.app.core.utils

import android.os.Environment
import android.os.StatFs
import java.util.Locale

/** The bytes free for the app's data on the device. */
fun getAvailableSpace(): Long = StatFs(Environment.getDataDirectory().path).availableBytes

/** A byte count in the largest unit that keeps it at 1 or more: 1536 gives "1.5 KB". */
fun formatSize(bytes: Long): String {
    val units = arrayOf("B", "KB", "MB", "GB", "TB")
    var size = bytes.toDouble()
    var unit = 0
    while (size >= 1024 && unit < units.size - 1) {
        size /= 1024
        unit++
    }
    return if (unit == 0) "$bytes B" else String.format(Locale.US, "%.1f %s", size, units[unit])
}
