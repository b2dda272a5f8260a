package co.valmera.app.data.model.videostore.course

import com.google.gson.annotations.SerializedName

/**
 * One page of the store's courses (under courseList in the coupons' list of courses).
 */
class CourseListModel {
    @SerializedName("data", alternate = ["courseList"])
    var courseList: CourseList = CourseList()

    class CourseList {
        @SerializedName("courses")
        var courses: ArrayList<CourseBaseModel> = arrayListOf()
        @SerializedName("totalCount")
        var totalCount: Int = 0
        @SerializedName("categoryIdHeader")
        var categoryIdHeader: String? = null
    }
}
