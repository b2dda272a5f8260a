/*
 * Keeps the folder form's fields as plain properties the screen sets before calling one of the add
 * or update methods. Each method builds one DataManager request from those fields and passes it to
 * run, which posts loading, then success or a readable error to that method's LiveData. The three
 * add methods build the same create request and differ only in which LiveData reports it; the
 * three update methods all report on folderState. The selected flags in tags decide both the ids
 * sent and selectedTagsText.
 */
package shared.app.core.ui.common.freeresources.studymaterial.newfolder

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Resource
import co.valmera.app.utils.DateUtils2
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * A study-material folder being created (a top folder, a subfolder or a batch's folder) or edited:
 * its name and tags.
 */
class NewFolderViewModel(dataManager: DataManager) : BaseViewModel(dataManager) {

    var type: Int = -1
    var folderName: String? = null
    var folderTags: ArrayList<NameId> = ArrayList()
    /** The tags fetched for the selector, with their selected flags; empty until fetched. */
    var tags: ArrayList<NameId> = ArrayList()
    /**
     * Sent as it stands by every create, -1 included when it was never set.
     */
    var parentFolderId: Int = -1
    /**
     * Read only by the update requests.
     */
    private var folderId: Int = -1
    private var batchResource: String? = null
    /**
     * Sent with every create, along with batchResource.
     */
    private var batchResourceId: Int = -1

    private val batchFolder = MutableLiveData<Resource<BaseResponseModel>>()
    private val videoFolder = MutableLiveData<Resource<BaseResponseModel>>()
    private val subfolder = MutableLiveData<Resource<BaseResponseModel>>()
    private val folder = MutableLiveData<Resource<BaseResponseModel>>()
    private val tagList = MutableLiveData<Resource<ArrayList<NameId>>>()

    /**
     * Read-only views of the LiveData below, for the screen to observe.
     */
    val batchFolderState: LiveData<Resource<BaseResponseModel>> get() = batchFolder
    val videoFolderState: LiveData<Resource<BaseResponseModel>> get() = videoFolder
    val subfolderState: LiveData<Resource<BaseResponseModel>> get() = subfolder
    val folderState: LiveData<Resource<BaseResponseModel>> get() = folder
    val tagsState: LiveData<Resource<ArrayList<NameId>>> get() = tagList

    /** The names of the tags ticked in the selector. */
    val selectedTagsText: String
        get() = DateUtils2.getTagsText(ArrayList(tags.filter { it.isSelected() }))

    fun setFolderId(id: Int) {
        folderId = id
    }

    fun setBatchResource(code: String?) {
        batchResource = code
    }

    fun setBatchResourceId(id: Int) {
        batchResourceId = id
    }

    /**
     * Posts the fetched tags to tagsState only; tags, which the selection methods read, is not
     * filled here, so the screen must set it.
     */
    fun fetchTags() = run(tagList, dataManager.folderTags)

    /**
     * All three add methods send the same request; only the LiveData that reports back differs.
     */
    fun addFolder() = run(videoFolder, create())

    fun addSubfolder() = run(subfolder, create())

    fun addBatchFolder() = run(batchFolder, create())

    /**
     * The update methods, this and the two after it, all report on folderState.
     */
    fun updateFolder(tagsLoaded: Boolean) = run(folder, update(tagsLoaded))

    fun updateSubfolder(tagsLoaded: Boolean) = run(folder, update(tagsLoaded))

    fun updateBatchFolder(tagsLoaded: Boolean) = run(folder, update(tagsLoaded))

    /**
     * E.g. selected tags with ids 4 and 9 give "4,9"; none selected gives an empty string.
     */
    private fun selectedTagIds(): String = tags.filter { it.isSelected() }.joinToString(",") { it.id.toString() }

    /**
     * The fields are read when the add method is called, so they must be set before it.
     */
    private fun create() = dataManager.createFolder(folderName, selectedTagIds(), parentFolderId, batchResource, batchResourceId)

    /** Until the tags are loaded the folder keeps the ones it has. */
    private fun update(tagsLoaded: Boolean) =
        dataManager.updateFolder(folderId, folderName, if (tagsLoaded) selectedTagIds() else null)

    /**
     * The request is built before run starts, so its arguments were read at the call.
     */
    private fun <T> run(target: MutableLiveData<Resource<T>>, call: Observable<T>) {
        // Loading is posted on the calling thread before subscribing.
        target.value = Resource.loading()
        disposables.add(call.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ target.value = Resource.success(it) }, {
                val message = (it as? RetrofitException)?.errorMessage
                // A server message from RetrofitException, when not empty, becomes the error's
                // message, with the original as its cause; other errors pass unchanged.
                target.value = Resource.error(if (message.isNullOrEmpty()) it else Exception(message, it))
            }))
    }
}
