package co.valmera.app.data.model.liveClasses.courseList

/**
 * One page of the courses a live class can be held for.
 */
class CourseListModel(
    var liveCourseListModel: List<LiveCourseModel>? = null,
    var hasMore: Boolean = false
)
