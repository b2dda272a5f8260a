package co.valmera.app.data.model.videostore.recommendCourse

import com.google.gson.annotations.SerializedName

/**
 * A page of the students a course can be recommended to, and how many match in all.
 */
class RecommendUserResponseModel {
    @SerializedName("data")
    var data: RecommendUserResponse? = null

    class RecommendUserResponse {
        @SerializedName("list")
        var list: ArrayList<RecommendUser>? = null
        @SerializedName("count")
        var count: Int? = null
    }
}
