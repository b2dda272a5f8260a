/*
 * Holds one study-material level for a screen and exposes each kind of result as its own LiveData
 * of Resource, going from loading to success or error. The screen first sets resourceType, batchId
 * and folderId, which loads and saves read. loadStudyMaterial pages through the level while
 * tracking page, loading and nextPageAvailable, and the editor actions all go through run.
 * Retrofit errors are wrapped as ApiException before they reach the LiveData.
 */
package edu.app.core.ui.common.resources.studymaterial

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.freeresources.MultilevelFolderResponse
import co.valmera.app.data.model.freeresources.TagsListModel
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.model.resources.ResourceRenameModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Resource
import co.valmera.app.utils.AppConstants
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import lib.app.core.ui.base.ApiException

/**
 * One study-material level (free or a batch's, at the top or in a folder), loaded page by page,
 * and the changes an editor makes to it.
 */
class StudyMaterialViewModel(dataManager: DataManager) : BaseViewModel(dataManager) {

    private val folder = MutableLiveData<Resource<Pair<MultilevelFolderResponse.MultilevelFolder?, Boolean>>>()
    private val externalLink = MutableLiveData<Resource<Pair<String?, Boolean>>>()
    /**
     * Shared by deleteAttachment and deleteFolder, so an observer cannot tell from this stream
     * which kind was deleted.
     */
    private val delete = MutableLiveData<Resource<BaseResponseModel>>()
    private val update = MutableLiveData<Resource<BaseResponseModel>>()
    private val refresh = MutableLiveData<Resource<BaseResponseModel>>()
    private val tags = MutableLiveData<Resource<TagsListModel.TagsList>>()
    private val rename = MutableLiveData<Resource<ResourceRenameModel>>()

    private var batchId = 0
    private var resourceType = 0
    private var folderId = 0
    /**
     * Last page loaded; 0 means none yet, and each request asks for page + 1.
     */
    private var page = 0
    private var loading = false
    private var nextPageAvailable = true

    fun getFolderLiveData(): LiveData<Resource<Pair<MultilevelFolderResponse.MultilevelFolder?, Boolean>>> = folder
    fun getExternalLinkLiveData(): LiveData<Resource<Pair<String?, Boolean>>> = externalLink
    fun getDeleteLiveData(): LiveData<Resource<BaseResponseModel>> = delete
    fun getUpdateLiveData(): LiveData<Resource<BaseResponseModel>> = update
    fun getRefreshLiveData(): LiveData<Resource<BaseResponseModel>> = refresh
    fun getTagsLiveData(): LiveData<Resource<TagsListModel.TagsList>> = tags
    fun getRenameLiveData(): LiveData<Resource<ResourceRenameModel>> = rename

    fun setBatchId(batchId: Int) {
        this.batchId = batchId
    }

    /** 0 free, 1 a batch's. */
    fun setResourceType(resourceType: Int) {
        this.resourceType = resourceType
    }

    fun setFolderId(folderId: Int) {
        this.folderId = folderId
    }

    fun isTutor(): Boolean = tutorSignedIn()

    fun isParent(): Boolean = dataManager.userType == AppConstants.UserType2.PARENT.value

    fun isGuest(): Boolean = dataManager.userType == AppConstants.UserType2.GUEST.value

    /** A tutor on a faculty plan sees the material but does not change it. */
    fun canManageResources(): Boolean = "faculty" != dataManager.planType

    /** The batch's own tutor edits its material; a co-owner only looks. */
    fun hasEditAccess(batch: BatchList, coownerSettings: BatchCoownerSettings?): Boolean =
        tutorSignedIn() && coownerSettings == null

    /**
     * Built anew on each call from the stored session values.
     */
    fun getCurrentUser(): UserBaseModel = UserBaseModel().apply {
        id = dataManager.userRecordId
        name = dataManager.userName
        type = dataManager.userType
    }

    fun getPermissions(vararg permissions: String): Array<String> = arrayOf(*permissions)

    fun isLoading(): Boolean = loading

    fun isNextPageAvailable(): Boolean = nextPageAvailable

    /**
     * The first page again when reset, else the next one; the pair's second value tells the
     * screen to clear what it shows.
     */
    fun loadStudyMaterial(reset: Boolean, tagIds: String?, query: String?, sortBy: String?) {
        if (reset) {
            // A reset also reopens paging, so a list that had ended can load again under a new
            // filter or search.
            page = 0
            nextPageAvailable = true
        }
        // page moves to next only on success, so a failed request retries the same page. Example:
        // after page 2, next is 3.
        val next = page + 1
        loading = true
        folder.value = Resource.loading()
        disposables.add(dataManager.getStudyMaterial(resourceType, batchId, folderId, next, tagIds, query, sortBy)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                loading = false
                page = next
                val data = response.data
                nextPageAvailable = data != null &&
                    next * PAGE_SIZE < data.foldersCount + data.attachmentsCount
                // Success is posted even when data is null, so observers receive a null level in
                // that case.
                folder.value = Resource.success(Pair(data, reset))
            }, {
                loading = false
                folder.value = Resource.error(error(it))
            }))
    }

    fun fetchTagsList(batchCode: String) =
        run(tags, dataManager.folderTags.map { TagsListModel.TagsList(it) })

    /** An empty link removes the batch's link. */
    fun updateExternalLink(batchCode: String?, link: String, isEdit: Boolean) =
        run(externalLink, dataManager.updateStudyMaterialLink(batchCode, link).map { Pair<String?, Boolean>(link, isEdit) })

    fun renameAttachment(id: Int, name: String, position: Int) =
        run(rename, dataManager.renameStudyMaterialAttachment(id, name)
            .map { ResourceRenameModel(name, position, it.message) })

    fun deleteAttachment(attachment: Attachment) = run(delete, dataManager.deleteStudyMaterialAttachment(attachment.id))

    fun deleteFolder(id: Int) = run(delete, dataManager.deleteFolder(id))

    fun saveAttachments(attachments: ArrayList<Attachment>) =
        run(update, dataManager.saveStudyMaterialAttachments(resourceType, batchId, folderId, attachments))

    private fun <T> run(target: MutableLiveData<Resource<T>>, call: Observable<T>) {
        // Loading is posted synchronously before subscribing, so observers see loading followed by
        // a single success or error. setValue must run on the main thread, so these methods need
        // to be called from it.
        target.value = Resource.loading()
        disposables.add(call.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ target.value = Resource.success(it) }, { target.value = Resource.error(error(it)) }))
    }

    /**
     * Only Retrofit failures are wrapped; anything else passes through unchanged.
     */
    private fun error(throwable: Throwable): Throwable =
        if (throwable is RetrofitException) ApiException(throwable) else throwable

    companion object {
        /**
         * Used only to compare loaded items with the totals; it is not passed to getStudyMaterial.
         */
        const val PAGE_SIZE = 20
    }
}
