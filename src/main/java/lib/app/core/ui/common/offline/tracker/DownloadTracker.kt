package lib.app.core.ui.common.offline.tracker

import android.content.Context
import android.net.Uri
import androidx.fragment.app.FragmentManager
import co.valmera.app.data.model.chatV2.events.DownloadSocketEvent
import co.valmera.app.data.model.chatV2.events.DownloadUpdateSocketEvent
import co.valmera.app.utils.rx.SocketRxBus
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.gson.Gson
import lib.app.core.data.model.offline.DownloadItem

/**
 * The downloads kept on the device: the player's downloads by URI, and the course items they
 * belong to (kept in the preferences "offline_downloads", one JSON item per content id). Each
 * change of a download's state goes out on the socket bus as a DownloadSocketEvent for its item; a
 * removal as a DownloadUpdateSocketEvent.
 */
class DownloadTracker(
    context: Context,
    private val downloadManager: DownloadManager,
    private val socketRxBus: SocketRxBus
) : DownloadManager.Listener {

    /** Hears that the downloads changed. */
    interface Listener {
        fun refreshDownloads()
    }

    private val store = context.getSharedPreferences("offline_downloads", Context.MODE_PRIVATE)
    private val gson = Gson()

    val downloads = HashMap<Uri, Download>()

    init {
        downloadManager.currentDownloads.forEach { downloads[it.request.uri] = it }
        downloadManager.addListener(this)
    }

    fun getDownloadRequest(uri: Uri): DownloadRequest? = downloads[uri]?.request

    fun isDownloaded(uri: Uri): Boolean = downloads[uri]?.state == Download.STATE_COMPLETED

    /**
     * Downloads uri again (or for the first time) for the item of content id; the player's
     * download is keyed by the URI.
     */
    fun startPlayback(
        fragmentManager: FragmentManager, title: String?, uri: Uri, extension: String,
        renderersFactory: RenderersFactory, isDownloadAllowed: Boolean, host: Int, id: String
    ) {
        downloadManager.addDownload(DownloadRequest(uri.toString(), uri))
    }

    fun getItems(): List<DownloadItem> =
        store.all.values.mapNotNull { gson.fromJson(it.toString(), DownloadItem::class.java) }

    /** Keeps item (first kept: now is its download time), with its download's state. */
    fun saveItem(item: DownloadItem) {
        if (item.downloadedAt == 0L) item.downloadedAt = System.currentTimeMillis()
        downloads[Uri.parse(item.url ?: "")]?.let { item.status = it.state }
        store.edit().putString(item.id, gson.toJson(item)).apply()
    }

    fun removeItem(id: String) {
        store.edit().remove(id).apply()
    }

    /** Removes the download of uri and its kept item. */
    fun removeDownload(uri: Uri, id: String) {
        downloadManager.removeDownload(uri.toString())
        removeItem(id)
    }

    fun markOpened(id: String) {
        getItems().firstOrNull { it.id == id }?.let {
            it.openedAt = System.currentTimeMillis()
            saveItem(it)
        }
    }

    override fun onDownloadChanged(downloadManager: DownloadManager, download: Download, finalException: Exception?) {
        downloads[download.request.uri] = download
        getItems().filter { it.url == download.request.uri.toString() }.forEach {
            saveItem(it)
            socketRxBus.send(DownloadSocketEvent(it.id, download.state))
        }
    }

    override fun onDownloadRemoved(downloadManager: DownloadManager, download: Download) {
        downloads.remove(download.request.uri)
        socketRxBus.send(DownloadUpdateSocketEvent())
    }

    // The store web view: offline downloads a store page asks for

    private var callback: (() -> Unit)? = null

    /** Hears once a download asked for through startDownload is handed to the download manager. */
    fun setCallback(callback: (() -> Unit)?) {
        this.callback = callback
    }

    fun startDownload(
        fragmentManager: FragmentManager, title: String?, uri: Uri, extension: String,
        renderersFactory: RenderersFactory, isDownloadAllowed: Boolean, host: Boolean?, id: String
    ) {
        startPlayback(fragmentManager, title, uri, extension, renderersFactory, isDownloadAllowed, if (host == true) 1 else 0, id)
        callback?.invoke()
    }
}
