package lib.app.core.ui.common.offline.list

import co.valmera.app.ui.base.ActivityView
import lib.app.core.data.model.offline.CourseData2
import lib.app.core.data.model.offline.DownloadItem

/**
 * The downloads screens: the courses with downloads, and one course's items.
 */
interface OfflineView : ActivityView {
    fun showCourses(courses: ArrayList<CourseData2>)

    fun showItems(items: ArrayList<DownloadItem>) {}

    fun showDownloads(list: ArrayList<DownloadItem>) {}

    fun refreshDownloads() {}

    fun showRefreshing()

    fun hideRefreshing()
}
