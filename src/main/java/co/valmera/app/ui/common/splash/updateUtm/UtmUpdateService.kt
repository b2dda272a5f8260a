package co.valmera.app.ui.common.splash.updateUtm

import android.app.IntentService
import android.content.Intent
import co.valmera.app.ValmeraApplication

/**
 * Keeps the install referrer that UtmReceiver hands on (ACTION_SAVE_UTM with PARAM_UTM_DATA), for
 * the home screen to report once a user is signed in.
 */
@Suppress("DEPRECATION")
class UtmUpdateService : IntentService("UtmUpdateService") {

    override fun onHandleIntent(intent: Intent?) {
        if (intent?.action == ACTION_SAVE_UTM) {
            val referrer = intent.getStringExtra(PARAM_UTM_DATA) ?: ""
            (application as ValmeraApplication).applicationComponent.getDataManager().setUtmReferrer(referrer)
        }
    }

    companion object {
        const val ACTION_SAVE_UTM = "ACTION_SAVE_UTM"
        const val ACTION_POST_UTM = "ACTION_POST_UTM"
        const val PARAM_UTM_DATA = "PARAM_UTM_DATA"
    }
}
