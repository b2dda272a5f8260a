/*
 * Result callback for sending a student's audio status message. Failures are logged as errors with
 * the exception message, and on success the sent message text is logged under the live session
 * tag.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import co.valmera.app.utils.AppLogger
import live.hms.video.error.HMSException
import live.hms.video.sdk.HMSMessageResultListener
import live.hms.video.sdk.models.HMSMessage

class StudentAudioStatusListener : HMSMessageResultListener {
    override fun onError(error: HMSException) {
        AppLogger.e("@@LiveSessionActivity", "postStudentAudioStatus: Error: " + error.message)
    }

    override fun onSuccess(hmsMessage: HMSMessage) {
        AppLogger.d("@@LiveSessionActivity", hmsMessage.message)
    }
}
