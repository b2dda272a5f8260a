package co.valmera.app.ui.common.videostore.recommendCourse

import co.valmera.app.ui.base.ActivityView

/**
 * The screen that sends a course's recommendation.
 */
interface RecommendCourseView : ActivityView {
    fun onSuccess()
    fun onError(errorMessage: String)
}
