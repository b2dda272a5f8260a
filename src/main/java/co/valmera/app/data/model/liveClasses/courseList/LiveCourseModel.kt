package co.valmera.app.data.model.liveClasses.courseList

import co.valmera.app.data.model.base.JsonParcelable

/**
 * A course a live class can be held for, with its subscribers; isSelected is 1 when the class is
 * for it.
 */
class LiveCourseModel(
    var courseId: Int? = null,
    var name: String? = null,
    var subscribers: Int? = null,
    var isSelected: Int = 0
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = JsonCreator(LiveCourseModel::class.java)
    }
}
