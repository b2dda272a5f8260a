/*
 * Gson-mapped payload of a join-session response, carrying meeting and room identifiers, a stream
 * key and token, and recording flags, plus per-session settings such as hand raising, an HLS URL,
 * the rejoin delay and audio or display switches. The identifiers, token and recording model are
 * read-only, while the later settings are vars, so code holding a parsed instance can change them
 * after parsing.
 */
package co.valmera.app.data.model.hms.responseModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("meetingUrl")
    @Expose
    val meetingUrl: String,
    @SerializedName("roomId")
    @Expose
    val roomId: String,
    @SerializedName("streamKey")
    @Expose
    val streamKey: String,
    @SerializedName("token")
    @Expose
    val token: String,
    @SerializedName("hasRecording")
    @Expose
    val hasRecording: RecordingModel,
    @SerializedName("allowHandraise")
    @Expose
    var allowHandraise: Boolean,
    @SerializedName("hlsUrl")
    @Expose
    var hlsUrl: String,
    @SerializedName("rejoinDelay")
    @Expose
    var rejoinDelay: Int,
    @SerializedName("echoCancellation")
    @Expose
    var echoCancellation: Boolean,
    @SerializedName("screenMirroring")
    @Expose
    var screenMirroring: Boolean,
    @SerializedName("hideStudentCount")
    @Expose
    var hideStudentCount: Boolean,
    @SerializedName("zeroLag")
    @Expose
    var zeroLag: Boolean,
)
