/*
 * Pages through the tutor's videos for a course id read once at construction, posting loading and
 * then success or error into videoListLiveData. The next page and whether more pages exist are
 * kept here between calls. Deletion goes through the base load, and a tag without a storage entry
 * reads as 0.
 */
package co.valmera.app.ui.tutor.grow.videos.viewmodel

import androidx.lifecycle.MutableLiveData
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.grow.videos.MyVideosTemplatesModel
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Resource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The tutor's videos, page by page, for the selected course (the organisation the tutor works
 * in); and, per download tag, which numbered file name its download is at.
 */
class MyVideosViewModel(dataManager: DataManager) : BaseViewModel(dataManager) {
    class SelectedCourse(val id: Int)

    val selectedCourse = SelectedCourse(dataManager.selectedOrgId)
    val videoListLiveData = MutableLiveData<Resource<MyVideosTemplatesModel>>()
    val deleteLiveData = MutableLiveData<Resource<BaseResponseModel>>()
    private val storageTypes = HashMap<String, Int>()
    private var nextPage = 1
    private var hasMore = true
    private var loading = false

    /**
     * An id of 0 or less means that no course is selected.
     */
    fun hasSelectedCourse(): Boolean = selectedCourse.id > 0

    fun isLoading(): Boolean = loading

    fun hasNextPage(): Boolean = hasMore

    /**
     * reset loads the first page again; its rows replace the list's.
     */
    fun loadVideos(reset: Boolean) {
        if (reset) {
            nextPage = 1
        }
        // The page is captured before the request so the result is judged by the page actually
        // asked for: page 1 marks the result toClear and sets nextPage to 2.
        val page = nextPage
        loading = true
        videoListLiveData.value = Resource.loading()
        disposables.add(dataManager.getMyVideos(selectedCourse.id, page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                loading = false
                it.toClear = page == 1
                // A missing list or flag counts as no more pages.
                hasMore = it.list?.hasNextPage == true
                nextPage = page + 1
                videoListLiveData.value = Resource.success(it)
            }, {
                // On error nextPage is left as it was, so the next call asks for the same page
                // again.
                loading = false
                videoListLiveData.value = Resource.error(it)
            }))
    }

    fun removeVideo(videoId: String) = load(deleteLiveData, dataManager.deleteVideo(videoId))

    fun permissionsFor(permission: String): Array<String> = arrayOf(permission)

    fun getStorageType(tag: String): Int = storageTypes[tag] ?: 0

    fun clearDownloadState(tag: String) {
        storageTypes.remove(tag)
    }
}
