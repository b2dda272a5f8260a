package co.valmera.app.data.model.videostore.content

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * An item of a course's content as the server lists it: a folder (type [TYPE_FOLDER]) or a file
 * (type one of AppConstants.ContentType); a video carries its stream and its watch limits (a null
 * or -1 limit is none; the available duration in ms).
 */
class ContentBaseModel : Serializable {
    var id: Int = 0
    var courseId: Int? = null
    var name: String? = null
    var type: Int? = null
    var sourceType: Int? = null
    var url: String? = null
    var host: Boolean? = null
    var watermarkUrl: String? = null
    var lastSeek: Long? = null
    var videoMaxCount: Int? = null
    var videoMaxDuration: Long? = null
    var videoDurationAvailable: Long? = null
    @SerializedName("format")
    var format: String? = null
    /** 1 while the user may not open it: the course is not theirs and the item is not free. */
    @SerializedName("isLocked")
    var isLocked: Int? = null
    @SerializedName("status")
    var status: Int? = null

    // What a store page hands on: the sampling of a video, offline and PDF downloads, a test
    var securedDownloads: Int? = null
    var isSamplingEnabled: Int? = null
    var samplingDuration: Long = 0
    var durationInMiliSecond: Long? = null
    var isAllowOutSideAppPdfDownload: Int? = null
    var isTestNative: Int? = null
    var testId: Int? = null
    var cmsAccessToken: String? = null
    var typeOfTest: Int? = null
    var numberOfAttemptsRemaining: Int? = null
    var testUrl: String? = null
    var solutionUrl: String? = null

    companion object {
        /** The type of a folder of content. */
        const val TYPE_FOLDER = 3
    }
}
