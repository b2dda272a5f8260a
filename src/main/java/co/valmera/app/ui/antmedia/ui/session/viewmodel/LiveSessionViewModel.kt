package co.valmera.app.ui.antmedia.ui.session.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import live.hms.video.media.tracks.HMSVideoTrack

/**
 * The state of a student's live session screen: the tutor's tracks, the tutor's mic, the network and
 * the messages the screen shows.
 */
class LiveSessionViewModel : ViewModel() {
    @get:JvmName("tutorMicMuted")
    var isTutorMicMuted = false
    var networkConnected = true
    var controlsTouched = false
    var screenTrack: HMSVideoTrack? = null
    var tutorTrack: HMSVideoTrack? = null
    var isWebRtc = false
    var selectedOption: co.valmera.app.data.model.antmedia.OptionData? = null
    val errorMessage = MutableLiveData<String>()
    val displayMessage = MutableLiveData<String>()

    fun isTutorMicMuted() = isTutorMicMuted

    fun isNetworkConnected() = networkConnected

    fun setErrorMessage(message: String) {
        errorMessage.value = message
    }

    fun setDisplayMessage(message: String) {
        displayMessage.value = message
    }

    /**
     * The controls hide by themselves unless the student is using them.
     */
    fun shouldHideControls() = !controlsTouched
}
