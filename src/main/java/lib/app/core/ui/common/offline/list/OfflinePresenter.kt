package lib.app.core.ui.common.offline.list

import androidx.appcompat.app.AppCompatActivity
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import lib.app.core.data.model.offline.CourseData2
import lib.app.core.data.model.offline.DownloadItem
import javax.inject.Inject

/**
 * Reads the downloads that the tracker keeps on the device; nothing goes to the server.
 */
class OfflinePresenter<V : OfflineView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable,
    activity: AppCompatActivity
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    private val tracker = (activity.application as ValmeraApplication).downloadTracker

    /** The courses with downloads, by name, each with its number of items. */
    fun fetchCourses() {
        mvpView?.showRefreshing()
        val courses = tracker.getItems().groupBy { it.courseName }
            .map { (name, items) -> CourseData2(name, items.size) }
            .sortedBy { it.getCourseName() ?: "" }
        mvpView?.showCourses(ArrayList(courses))
        mvpView?.hideRefreshing()
    }

    /** The items of courseName, or of every course when it is null. */
    fun loadDownloads(courseName: String?) {
        val items = tracker.getItems().filter { courseName == null || it.courseName == courseName }
        mvpView?.showDownloads(ArrayList(items))
    }

    fun removeContent(id: String, courseName: String?) {
        tracker.removeItem(id)
        loadDownloads(courseName)
    }

    fun onContentOpened(item: DownloadItem) {
        tracker.markOpened(item.id)
    }
}
