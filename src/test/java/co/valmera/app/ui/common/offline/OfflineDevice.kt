package co.valmera.app.ui.common.offline

import android.net.Uri
import android.os.Looper
import co.valmera.app.ValmeraApplication
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadRequest
import lib.app.core.data.model.offline.DownloadItem
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The downloads on the test's device: items that the tracker keeps, and files the player's
 * download manager fetches.
 */
object OfflineDevice {
    val app get() = RuntimeEnvironment.getApplication() as ValmeraApplication

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun item(id: String, course: String, title: String, type: String = "1") =
        DownloadItem(id = id, courseName = course, title = title, type = type, url = "file:///missing/$id.m3u8")

    fun keep(vararg items: DownloadItem) = items.forEach { app.downloadTracker.saveItem(it) }

    /** Downloads a small file for item (or a missing one, which fails) and keeps the item. */
    fun download(item: DownloadItem, exists: Boolean = true): DownloadItem {
        val source = File(app.cacheDir, "${item.id}.m3u8")
        if (exists) source.writeText("#EXTM3U\n") else source.delete()
        item.url = Uri.fromFile(source).toString()
        val tracker = app.downloadTracker
        app.downloadManager.addDownload(DownloadRequest(item.url, Uri.parse(item.url)))
        repeat(200) {
            idle()
            val state = tracker.downloads[Uri.parse(item.url)]?.state
            if (state == Download.STATE_COMPLETED || state == Download.STATE_FAILED) {
                keep(item)
                return item
            }
            Thread.sleep(10)
        }
        throw AssertionError("the download of ${item.url} did not end")
    }
}
