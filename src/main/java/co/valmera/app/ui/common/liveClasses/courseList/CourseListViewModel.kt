package co.valmera.app.ui.common.liveClasses.courseList

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.liveClasses.courseList.CourseListModel
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Resource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The tutor's courses for a live class, page by page, matching the search text; the selected
 * ones come marked. Each page comes with whether it replaces the list (the first page) or adds
 * to it.
 */
class CourseListViewModel(dataManager: DataManager) : BaseViewModel(dataManager) {
    private val courses = MutableLiveData<Resource<Pair<Boolean, CourseListModel>>>()
    private var searchText: String? = null
    private var nextPage = 1
    private var hasMore = true
    private var loading = false

    fun getCoursesLiveData(): LiveData<Resource<Pair<Boolean, CourseListModel>>> = courses

    fun isLoading() = loading

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun hasMorePages() = hasMore

    fun setSearchText(text: String?) {
        searchText = text
    }

    /**
     * force starts again from the first page, as does the first call.
     */
    fun fetchCourseList(force: Boolean, selectedIds: ArrayList<Int>, pageSize: Int) {
        if (force) {
            nextPage = 1
        }
        val page = nextPage
        loading = true
        courses.value = Resource.loading()
        disposables.add(dataManager.getLiveCourses(page, pageSize, searchText, selectedIds.joinToString(","))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                hasMore = it.hasMore
                nextPage = page + 1
                courses.value = Resource.success(Pair(page == 1, it))
            }, {
                loading = false
                courses.value = Resource.error(it)
            }))
    }
}
