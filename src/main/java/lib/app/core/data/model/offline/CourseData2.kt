package lib.app.core.data.model.offline

/**
 * A course with downloads on the device, and how many.
 */
data class CourseData2(private val courseName: String?, private val downloadCount: Int) {
    fun getCourseName(): String? = courseName

    fun getDownloadCount(): Int = downloadCount
}
