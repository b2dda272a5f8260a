package lib.app.core.data.model.offline

import com.google.android.exoplayer2.offline.Download
import java.io.Serializable

/**
 * One downloaded piece of a course (a video or a document), as the download tracker keeps it on
 * the device. status is the player's download state (Download.STATE_*), -1 while unknown; url is
 * the key of the player's download. The watch limits travel with the item to the offline player.
 */
data class DownloadItem(
    var id: String = "",
    var courseName: String? = null,
    var title: String? = null,
    var description: String? = null,
    var filePath: String? = null,
    var mimeType: String? = null,
    var url: String? = null,
    var host: String = "0",
    var type: String? = null,
    var status: Int = -1,
    var durationRestricted: Int = 0,
    var countRestricted: Int = 0,
    var durationLimit: Long? = null,
    var remainingCount: Int? = null,
    var lastSeek: Long? = null,
    var magicSuffix: String? = null,
    var pendingIndex: Int? = null,
    var encryptionMode: Int? = null,
    var downloadedAt: Long = 0,
    var openedAt: Long = 0
) : Serializable {
    /** The player's download of url, found by the screen; not kept. */
    @Transient
    var download: Download? = null
}
