/*
 * Holds the add-video form's state and runs its requests. fetchVideoDetails looks a video up by id
 * and keeps the result. addResource then posts that video with the link, title, free flag,
 * optional batch and folder, and the selected tag ids. The details must arrive first, because
 * addResource does nothing while youtubeItem is null. Tags come from fetchTags and are marked
 * through setTags, and each request's outcome goes out through its own LiveData as a Resource.
 */
package co.valmera.app.ui.tutor.batchdetails.resources.addresource

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.resources.YoutubeItem
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import co.valmera.app.utils.DateUtils2
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.Duration

/**
 * Adds a video by its link: its details first, then the video with its title and tags, to a
 * batch's resources or to the free ones (under a folder when given).
 */
class AddResourceViewModel(dataManager: DataManager) : BaseViewModel(dataManager) {
    private val videoDetails = MutableLiveData<Resource<YoutubeItem>>()
    private val addResource = MutableLiveData<Resource<AppSharingData>>()
    private val tagsLiveData = MutableLiveData<Resource<ArrayList<NameId>>>()
    /**
     * The screen's whole tag list; selection lives on each item's isSelected flag, which
     * getTagsText and addResource both read.
     */
    private var tags = ArrayList<NameId>()
    private var youtubeItem: YoutubeItem? = null
    private var freeResource = false
    private var batch: BatchBaseModel? = null
    /**
     * Stays null until setParentFolderId is called, and while null addResource leaves
     * parentFolderId out of the body.
     */
    private var parentFolderId: Int? = null

    fun getVideoDetailsLiveData(): LiveData<Resource<YoutubeItem>> = videoDetails
    fun getAddResourceLiveData(): LiveData<Resource<AppSharingData>> = addResource
    fun getTagsLiveData(): LiveData<Resource<ArrayList<NameId>>> = tagsLiveData

    fun setTags(tags: ArrayList<NameId>) {
        this.tags = tags
    }

    fun getTags() = tags

    /** The picked tags' names, comma separated. */
    fun getTagsText(): String = DateUtils2.getTagsText(ArrayList(tags.filter { it.isSelected }))

    fun setYoutubeItem(item: YoutubeItem?) {
        youtubeItem = item
    }

    fun getYoutubeItem() = youtubeItem

    fun setFreeResource(free: Boolean) {
        freeResource = free
    }

    fun isFreeResource() = freeResource

    fun setBatch(batch: BatchBaseModel?) {
        this.batch = batch
    }

    fun getBatch() = batch

    fun setParentFolderId(folderId: Int) {
        parentFolderId = folderId
    }

    /** Batch events are for tutors' batches only. */
    fun shouldTrackBatchEvents() = !freeResource && tutorSignedIn()

    fun fetchTags() = load(tagsLiveData, dataManager.getFolderTags())

    fun fetchVideoDetails(videoId: String) {
        videoDetails.value = Resource.loading()
        disposables.add(dataManager.getYoutubeVideo(videoId)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({
                // Kept here so that addResource has the id and title without the screen passing
                // them back.
                youtubeItem = it.data
                videoDetails.value = Resource.success(it.data)
            }, { videoDetails.value = Resource.error(it) }))
    }

    fun addResource(link: String) {
        // Without details there is no id or title to send, so the call returns without a request
        // or any LiveData update.
        val item = youtubeItem ?: return
        val body = JsonObject()
        body.addProperty("link", link)
        body.addProperty("videoId", item.id)
        body.addProperty("title", item.snippet.title)
        body.addProperty("isFree", freeResource)
        // batchId is sent only when a batch is set, so a free video with no batch has no batchId
        // key.
        batch?.let { body.addProperty("batchId", it.batchId) }
        parentFolderId?.let { body.addProperty("parentFolderId", it) }
        val tagIds = JsonArray()
        // Only selected tags are sent; with none selected, the body still carries an empty tagIds
        // array.
        tags.filter { it.isSelected }.forEach { tagIds.add(it.id) }
        body.add("tagIds", tagIds)
        // The addResource LiveData carries the response's data payload, not the whole response.
        load(addResource, dataManager.addVideoResource(body).map { it.data })
    }

    /** An ISO 8601 length as the screen shows it: 4:13, or 1:02:05 with hours. */
    fun formatDuration(duration: String?): String {
        val seconds = try {
            // A null or malformed duration makes parse throw, and the method then returns an empty
            // string.
            Duration.parse(duration ?: "").seconds
        } catch (e: Exception) {
            return ""
        }
        // Example: PT1H2M5S is 3725 seconds, so h = 1, m = 125 / 60 = 2 and s = 5, giving 1:02:05;
        // PT4M13S is 253 seconds, so h = 0 and the result is 4:13.
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        return if (h > 0) String.format("%d:%02d:%02d", h, m, s) else String.format("%d:%02d", m, s)
    }
}
