/*
 * Two recording flags, hls and video, both false by default, that Gson fills by reflection; their
 * private setters leave outside code only able to read them.
 */
package co.valmera.app.data.model.hms.responseModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RecordingModel {
    @SerializedName("hls")
    @Expose
    var hls = false
        private set

    @SerializedName("video")
    @Expose
    var video = false
        private set
}
