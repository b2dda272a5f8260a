package co.valmera.app.data.model.videostore.course

/**
 * A store course as lists show it.
 */
class CourseBaseModel(
    var id: Int = 0,
    var name: String? = null,
    var price: Float = 0f,
    var discountedPrice: Float? = null
)

/**
 * One page of store courses.
 */
class CourseListModel(var courseList: CourseList = CourseList()) {
    class CourseList(
        var courses: ArrayList<CourseBaseModel>? = null,
        var totalCount: Int = 0,
        var categoryIdHeader: String? = null
    )
}
