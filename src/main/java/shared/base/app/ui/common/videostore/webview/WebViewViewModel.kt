/*
 * Download state reaches the page two ways. Socket download events become progress JSON on
 * downloadProgress as they arrive, and getDownloadStatus answers for one id from the download
 * tracker, falling back to ids marked here. offlineList is filled only by selectCourse, and
 * accessToken only when a refresh finishes. The socket subscription and the token refresh are held
 * in the shared CompositeDisposable, which onCleared clears.
 */
package shared.base.app.ui.common.videostore.webview

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.chatV2.events.DownloadSocketEvent
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import lib.app.core.data.model.offline.DownloadItem

/**
 * What a store page asks of the app beside the screens it opens: its address ("{hash}" filled in
 * with the user's), whether it handles back itself, a fresh access token, and the course items kept
 * on the device for offline use (the download tracker's), with each one's download state (the
 * player's Download.STATE_*, -1 for none).
 */
class WebViewViewModel(
    val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider,
    private val compositeDisposable: CompositeDisposable
) : ViewModel() {

    private val downloadProgress = MutableLiveData<JsonObject?>()
    private val offlineList = MutableLiveData<JsonArray?>()
    private val accessToken = MutableLiveData<String?>()
    /**
     * Ids marked as downloading here, with the value 0, until the tracker reports a status of its
     * own; the map lasts as long as the view model.
     */
    private val marked = HashMap<String, Int>()
    private var handlesBack = false
    /**
     * Read anew on each use and cast to the app class, for its socket bus and its download
     * tracker.
     */
    private val app get() = ValmeraApplication.appContext as ValmeraApplication

    init {
        // The event's id text becomes an Int, or -1 when it is not numeric, and is sent with no
        // url and progress -1. postValue lets the bus emit on any thread.
        compositeDisposable.add(app.socketRxBus.toObservable().ofType(DownloadSocketEvent::class.java)
            .subscribe { downloadProgress.postValue(buildDownloadProgress(it.id.toIntOrNull() ?: -1, null, it.status, -1)) })
    }

    fun getDownloadProgressData(): LiveData<JsonObject?> = downloadProgress

    fun getOfflineListData(): LiveData<JsonArray?> = offlineList

    fun getAccessTokenData(): LiveData<String?> = accessToken

    /**
     * Null gives "", and a url without "{hash}" comes back unchanged. For example, "a/{hash}/b"
     * with hash "x1" gives "a/x1/b", and with no hash it gives "a//b".
     */
    fun resolveUrl(url: String?): String =
        if (url != null && url.contains("{hash}")) url.replace("{hash}", dataManager.hash ?: "") else url ?: ""

    fun setBackEvent(handlesBack: Boolean) {
        this.handlesBack = handlesBack
    }

    fun shouldHandleBack(): Boolean = handlesBack

    fun getAccessToken(): String? = dataManager.accessToken

    fun refreshAccessToken() {
        val body = JsonObject()
        body.addProperty("refreshToken", dataManager.refreshToken)
        body.addProperty("orgId", dataManager.organizationId)
        // The request runs on the io scheduler and reports on the main thread, where setting a
        // LiveData value directly is allowed.
        compositeDisposable.add(dataManager.refreshAuthToken(body)
            .subscribeOn(schedulerProvider.ioThread())
            .observeOn(schedulerProvider.mainThread())
            .subscribe({
                dataManager.setAuthToken(it.authToken.token)
                dataManager.setTokenExpiryTime(it.authToken.tokenExpiryTime)
                // The new token and its expiry are stored before observers hear of the token; a
                // failure publishes null instead.
                accessToken.value = it.authToken.token
            }, { accessToken.value = null }))
    }

    /**
     * The tracker's status comes first unless it is -1, then the local mark, then -1. For example,
     * an id that is only marked gives 0, and a tracker item with status 3 gives 3 whatever the
     * mark.
     */
    fun getDownloadStatus(id: String): Int =
        app.downloadTracker.getItems().firstOrNull { it.id == id }?.status?.takeIf { it != -1 } ?: marked[id] ?: -1

    fun markDownloading(id: String) {
        marked[id] = 0
    }

    fun addToDownloads(content: ContentBaseModel) {
        app.downloadTracker.saveItem(item(content, null))
    }

    fun saveDownloadedFile(content: ContentBaseModel, filePath: String?) {
        app.downloadTracker.saveItem(item(content, filePath))
    }

    /**
     * The content's id becomes the item id as text. A missing status is stored as -1, which
     * getDownloadStatus reads as none.
     */
    private fun item(content: ContentBaseModel, filePath: String?) = DownloadItem(
        id = content.id.toString(), title = content.name, url = content.url, filePath = filePath,
        type = content.format, status = content.status ?: -1, lastSeek = content.lastSeek
    )

    /** The page's list of what is kept offline. */
    fun selectCourse(courseId: String) {
        // Serialises every item the tracker holds into a JSON array with Gson.
        offlineList.value = Gson().toJsonTree(app.downloadTracker.getItems()).asJsonArray
    }

    fun buildDownloadProgress(fileId: Int, fileUrl: String?, downloadState: Int, progress: Int): JsonObject? =
        JsonObject().apply {
            addProperty("id", fileId)
            // A null url is stored as JSON null, so the "url" key is always present.
            addProperty("url", fileUrl)
            addProperty("downloadState", downloadState)
            addProperty("progress", progress)
        }

    override fun onCleared() {
        // Disposes the socket subscription and any pending token refresh together with the view
        // model.
        compositeDisposable.clear()
    }
}
