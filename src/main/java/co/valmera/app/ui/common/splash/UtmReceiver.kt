/*
 * Receives install-referrer broadcasts. When the intent carries extras, it passes the referrer
 * text to UtmUpdateService under the action ACTION_SAVE_UTM. In every case it then hands the same
 * intent to Google Analytics' CampaignTrackingReceiver. Any exception is logged through
 * ErrorLogger and not rethrown.
 */
package co.valmera.app.ui.common.splash

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import co.valmera.app.ui.common.splash.updateUtm.UtmUpdateService

import com.google.android.gms.analytics.CampaignTrackingReceiver

import co.valmera.app.utils.ErrorLogger

class UtmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        try {
            val bundle : Bundle? = intent.extras
            if(bundle != null) {

                // A missing referrer is sent as an empty string, so the service still starts.
                val referrerString = bundle.getString("referrer") ?: ""
                // Start the service only to update UTM
                Intent(context, UtmUpdateService::class.java).also {
                    it.action = "ACTION_SAVE_UTM"
                    it.putExtra("PARAM_UTM_DATA", referrerString)
                }.let { intent ->
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        // From Android O a background app must use startForegroundService, which
                        // expects the service to call startForeground soon after.
                        context.startForegroundService(intent) else context.startService(intent)
                }
            }

            // Forward the referrer to Google Analytics
            val analyticsReceiver = CampaignTrackingReceiver()
            // This runs even when extras are null, because forwarding sits outside the bundle
            // check.
            analyticsReceiver.onReceive(context, intent)
        } catch (e: Exception) {
            ErrorLogger.logError(e)
        }
    }
}
