/*
 * Live class screen. It reads the class setup from intent extras, fills the header, then
 * configures and joins the Agora channel through AgoraBaseActivity and connects the chat session.
 * Three seconds after a successful join, a coroutine on the session scope either logs the
 * participant or refreshes the session id. It also checks installed apps against a blocked list
 * kept in SharedPreferences; on a match it leaves the channel and closes the screen once the user
 * confirms. createPollTimer builds a countdown that writes into the poll layout.
 */
package co.valmera.app.ui.live

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import co.valmera.app.R
import co.valmera.app.ui.live.ui.message.MessageActivity
import co.valmera.app.utils.DateUtils3
import com.google.gson.Gson
import io.agora.rtc.Constants
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import co.valmera.app.utils.HarmfulAppChecker
import timber.log.Timber

open class GoLiveActivity : AgoraBaseActivity() {
    private var isPollActive = false

    /**
     * Joins the class's channel with what the created class brings (AgoraLiveClassesActivity): the
     * tutor broadcasts the camera, anyone else watches; the chat channel is joined with the RTM
     * token. Leaving the screen leaves both (AgoraBaseActivity.onDestroy).
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_go_live)
        val userId = intent.getIntExtra("EXTRA_USER_ID", 0)
        val channelName = intent.getStringExtra("EXTRA_CHANNEL_NAME").orEmpty()
        val isTutor = intent.getBooleanExtra("EXTRA_IS_TUTOR", false)
        findViewById<TextView>(R.id.tv_live_title).text = intent.getStringExtra("EXTRA_TITLE")
        findViewById<TextView>(R.id.tv_live_name).text = intent.getStringExtra("EXTRA_NAME")
        // The end time is now plus EXTRA_DURATION read as seconds. For example, 3600 shows the
        // time one hour from now, and a missing extra shows the current time.
        findViewById<TextView>(R.id.tv_live_ends).text = getString(R.string.label_ends_at_xs,
            DateUtils3.getFormattedDate(System.currentTimeMillis() + intent.getLongExtra("EXTRA_DURATION", 0) * 1000, DateUtils3.TIME_PATTERN))
        // The same session id goes to the DataManager and, as a string, to the shared session. It
        // is -1, or "-1" as a string, when the extra is missing.
        dataManager.setSessionId(intent.getIntExtra("EXTRA_LIVE_SESSION_ID", -1))
        LiveSessionHolder.session.setSessionId(intent.getIntExtra("EXTRA_LIVE_SESSION_ID", -1).toString())
        // High resolution unless EXTRA_LOW_QUALITY is exactly 1. This must be set before
        // initAgora, because its encoder configuration picks the fallback size from it.
        setHighResolution(intent.getIntExtra("EXTRA_LOW_QUALITY", 0) != 1)
        setClientRole(if (isTutor) Constants.CLIENT_ROLE_BROADCASTER else Constants.CLIENT_ROLE_AUDIENCE)

        // Everything after this reads getRtcEngine(), which is null if creation failed, so those
        // engine calls then do nothing.
        initAgora(intent.getStringExtra("EXTRA_APP_ID").orEmpty())
        getRtcEngine()?.setClientRole(getClientRole())
        if (isTutor) {
            // Only the tutor binds and shows the local camera preview, and does so before joining.
            findViewById<FrameLayout>(R.id.fl_live_video).addView(setupVideoView(0, true))
        }
        joinChannel(channelName, intent.getStringExtra("EXTRA_RTC_TOKEN").orEmpty(), userId)
        LiveSessionHolder.connect(intent.getStringExtra("EXTRA_RTM_TOKEN"), userId, channelName, false)

        findViewById<View>(R.id.iv_live_chat).setOnClickListener {
            startActivityForResult(Intent(this, MessageActivity::class.java)
                .putExtra("userId", userId).putExtra("targetName", channelName)
                .putExtra("rtmToken", intent.getStringExtra("EXTRA_RTM_TOKEN")).putExtra("isTutor", isTutor)
                .putExtra("orientationMode", intent.getIntExtra("EXTRA_ORIENTATION_MODE", 0)), REQUEST_CHAT)
        }
        findViewById<View>(R.id.iv_live_end).setOnClickListener { finish() }

        // The blocked list is a JSON string array stored under "packages". A missing key gives an
        // empty list, which is still passed to the checker.
        val blockedPackages: ArrayList<String> = getSharedPreferences("blocked_packages", 0).getString("packages", null)
            ?.let { Gson().fromJson(it, StringListToken().type) } ?: ArrayList()
        HarmfulAppChecker(this).checkHarmfulApps(blockedPackages, createHarmfulAppsCallback(LiveSessionHolder.session.scope))
    }

    override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
        super.onJoinChannelSuccess(channel, uid, elapsed)
        // Runs on the shared session scope rather than on one tied to this activity, and onDestroy
        // cancels that scope.
        LiveSessionHolder.session.scope.launch { delayedActionCoroutine() }
    }

    /**
     * The chat panel closed because the tutor ended the class: so does the class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any cancelled result from the chat screen, including the user just backing out of it,
        // ends this screen.
        if (requestCode == REQUEST_CHAT && resultCode == Activity.RESULT_CANCELED) finish()
    }

    companion object {
        private const val REQUEST_CHAT = 4101
    }

    /**
     * Tells the session's analytics that this participant is connected to the channel.
     */
    private fun sendParticipantConnected() {
        // Logged with uid 0 and the channel name that joinChannel stored.
        logRtcEvent(getStreamSettings().channelName, 0, "participant_connected", Bundle())
    }

    /**
     * Waits 3 s after the join. Low-resolution sessions then log participant_connected, and
     * high-resolution ones copy the DataManager's session id into the shared session again.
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
     * Acts only while the session scope is still active and at least one blocked package was
     * found. It then logs the package names, leaves the RTC channel and shows a dialog that cannot
     * be cancelled, whose OK button finishes the activity.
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
            // Marks the poll inactive. If the poll layout has a timer view, it shows the time-over
            // text in color_FF4058 and switches the icon to the close drawable.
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

            // Shows whole seconds left, rounded down: for example, 4500 ms shows 4.
            override fun onTick(millisUntilFinished: Long) {
                findViewById<View>(R.id.includePollLayout)?.findViewById<AppCompatTextView>(R.id.timer_tv)?.text =
                    getString(R.string.time_left_poll, millisUntilFinished / 1000)
            }
        }

    /**
     * Gives Gson the full ArrayList<String> type, which a plain class literal would lose to type
     * erasure.
     */
    class StringListToken : TypeToken<ArrayList<String>>()
}
