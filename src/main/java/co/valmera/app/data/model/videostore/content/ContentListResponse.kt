package co.valmera.app.data.model.videostore.content

import com.google.gson.annotations.SerializedName

/**
 * A folder of a course's content as the user may see it: isAccessible when the course is theirs or
 * free.
 */
class ContentListResponse {
    @SerializedName("data")
    var data: Data? = null

    class Data {
        @SerializedName("isAccessible")
        var isAccessible: Int? = null
        @SerializedName("contents")
        var contents: ArrayList<ContentBaseModel>? = null
    }
}
