/*
 * Result callback for a role-change request that only logs the outcome under the live session tag,
 * including the error description on failure.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import co.valmera.app.utils.AppLogger
import live.hms.video.error.HMSException
import live.hms.video.sdk.HMSActionResultListener

class RoleChangeListener : HMSActionResultListener {
    override fun onError(error: HMSException) {
        AppLogger.d("@@LiveSessionActivity", "changeRole to student: onError: " + error.description)
    }

    override fun onSuccess() {
        AppLogger.d("@@LiveSessionActivity", "changeRole to student: onSuccess:")
    }
}
