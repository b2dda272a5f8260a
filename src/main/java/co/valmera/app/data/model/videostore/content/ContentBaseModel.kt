package co.valmera.app.data.model.videostore.content

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One item of a course's content: a folder (type "folder") or a file.
 */
class ContentBaseModel : Serializable {
    @SerializedName("id")
    var id: Int = 0
    @SerializedName("name")
    var name: String? = null
    @SerializedName("type")
    var type: String? = null
    @SerializedName("url")
    var url: String? = null
    @SerializedName("format")
    var format: String? = null
    /** 1 while the user may not open it: the course is not theirs and the item is not free. */
    @SerializedName("isLocked")
    var isLocked: Int? = null
    @SerializedName("status")
    var status: Int? = null
}
