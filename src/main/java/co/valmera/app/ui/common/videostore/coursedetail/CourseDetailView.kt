/*
 * Callbacks that Presenter uses to hand over a loaded course, which may be null, a completed
 * purchase or an error message.
 */
package co.valmera.app.ui.common.videostore.coursedetail

import co.valmera.app.data.model.videostore.course.CourseDetailModel
import co.valmera.app.ui.base.ActivityView

/**
 * A store course's details.
 */
interface CourseDetailView : ActivityView {
    fun showCourseDetail(model: CourseDetailModel?)
    fun showPermissionResult(requestCode: Int, isGranted: Boolean)
    override fun showError(message: String)
    fun onCoursePurchased()
}
