package co.valmera.app.ui.common.videostore.courses

import co.valmera.app.data.model.videostore.course.CourseBaseModel

interface CourseClickListener {
    /**
     * Called by CourseAdapter with the course bound to the tapped row.
     */
    fun onCourseClicked(courseBaseModel: CourseBaseModel)
}
