package co.valmera.app.ui.live

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import co.valmera.app.R
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import co.valmera.app.utils.HarmfulAppChecker
import timber.log.Timber

open class GoLiveActivity : AgoraBaseActivity() {
    private var isPollActive = false

    /**
     * Tells the session's analytics that this participant is connected to the channel.
     */
    private fun sendParticipantConnected() {
        logRtcEvent(getStreamSettings().channelName, 0, "participant_connected", Bundle())
    }

    /**
     * Waits 3 s, then low-resolution sessions send participant connected and high-resolution ones
     * store the session id. Cancelling the calling coroutine skips both.
     */
    private suspend fun delayedActionCoroutine() {
        delay(3000)
        if (!isHighResolution()) {
            sendParticipantConnected()
        } else {
            LiveSessionHolder.session.setSessionId(dataManager.getSessionId().toString())
        }
    }

    /**
     * Acts only while the scope is active and packages were found. It logs them, leaves the
     * channel and shows a dialog that can't be dismissed by back or outside touch, whose OK
     * finishes the activity. An inactive scope goes to the log branch.
     */
    private fun createHarmfulAppsCallback(scope: CoroutineScope) = object : HarmfulAppChecker.Callback {
        override fun onHarmfulAppsChecked(harmfulPackageNames: List<String>) {
            if (scope.isActive && harmfulPackageNames.isNotEmpty()) {
                FirebaseAnalytics.getInstance(this@GoLiveActivity).logEvent("recording", Bundle().apply {
                    putString("app_name", harmfulPackageNames.joinToString())
                })
                getRtcEngine()?.leaveChannel()
                AlertDialog.Builder(this@GoLiveActivity)
                    .setTitle(R.string.warning)
                    .setMessage(getString(R.string.please_uninstall_following_apps) + harmfulPackageNames.joinToString("\n"))
                    .setCancelable(false)
                    .setPositiveButton(R.string.okay) { dialog, _ ->
                        dialog?.dismiss()
                        finish()
                    }
                    .show()
            } else {
                Timber.i("No harmful Package Found!")
            }
        }
    }

    // Counts the poll down in one-second steps and shows the remaining time
    private fun createPollTimer(millisInFuture: Long): CountDownTimer =
        object : CountDownTimer(millisInFuture, 1000L) {
            // The close icon changes only when the timer view was found.
            override fun onFinish() {
                isPollActive = false
                val timerView = findViewById<View>(R.id.includePollLayout).findViewById<AppCompatTextView>(R.id.timer_tv)
                if (timerView != null) {
                    timerView.text = getString(R.string.time_over_poll)
                    timerView.setTextColor(ContextCompat.getColor(this@GoLiveActivity, R.color.color_FF4058))
                    findViewById<View>(R.id.includePollLayout).findViewById<AppCompatImageView>(R.id.close_iv)
                        .setImageResource(R.drawable.ic_close)
                }
            }

            // Seconds are truncated, e.g. 2999 ms shows 2.
            override fun onTick(millisUntilFinished: Long) {
                findViewById<View>(R.id.includePollLayout)?.findViewById<AppCompatTextView>(R.id.timer_tv)?.text =
                    getString(R.string.time_left_poll, millisUntilFinished / 1000)
            }
        }

    class StringListToken : TypeToken<ArrayList<String>>()
}
