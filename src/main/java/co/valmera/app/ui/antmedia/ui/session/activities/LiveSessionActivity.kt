/*
 * Runs a student's live class screen: it builds an ExoPlayer, reads a blocked-package list and
 * starts a harmful-app check, and proceedAfterHarmfulAppCheck joins the session, plays the
 * returned HLS URL and joins the 100ms room with the returned token. RoomUpdates then turns room
 * events into UI changes: track updates, polls, role changes, and error codes mapped in
 * onErrorCoroutine. Shared flags such as mSessionStarted, mVideoEnabled, networkStable and
 * micEnabled record the session state. The view model's errorMessage and displayMessage LiveData
 * put text in the placeholder. onDestroy tears down Rx subscriptions, the room, the coroutines,
 * posted callbacks and the player, in that order.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.DataManager
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.databinding.ActivityLiveSessionBinding
import co.valmera.app.ui.antmedia.ui.session.viewmodel.LiveSessionViewModel
import co.valmera.app.utils.HarmfulAppChecker
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import co.valmera.app.R
import co.valmera.app.data.model.antmedia.OptionData

import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.google.gson.reflect.TypeToken

import co.valmera.app.data.remote.errors.HmsErrorEvent
import co.valmera.app.ui.live.state.ConnectionState
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.utils.AppLogger
import co.valmera.app.ui.base.BaseActivity

import kotlinx.coroutines.delay

import live.hms.video.error.HMSException
import live.hms.video.sdk.HMSActionResultListener
import live.hms.video.media.tracks.HMSTrack
import live.hms.video.media.tracks.HMSVideoTrack
import live.hms.video.sdk.HMSSDK
import live.hms.video.sdk.HMSUpdateListener
import live.hms.video.sdk.models.HMSConfig
import live.hms.video.sdk.models.HMSMessage
import live.hms.video.sdk.models.HMSPeer
import live.hms.video.sdk.models.HMSRoleChangeRequest
import live.hms.video.sdk.models.enums.HMSTrackUpdate
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import android.widget.LinearLayout
import android.widget.TextView

import java.util.ArrayList

class LiveSessionActivity : BaseActivity() {

    /**
     * Maps an HMS error code to flag changes and a message. For example, code 500 picks
     * label_ended_live_error, sets mSessionStarted true, waits a second, then sets the display
     * message. Code 4005 with no network appends the code, as in "...(4005)", to the slow-network
     * text. A terminal error with any other code shows the placeholder.
     */
    private suspend fun onErrorCoroutine(error: HMSException) {
        AppLogger.e("@@LiveSessionActivity", "HMS Session Error ${error.message}")

        handleHmsError(error, HmsErrorEvent.HMS_STANDARD_ERR)
        // Only code 500 uses the ended-session label; every other code gets the connectivity
        // label, filled with the code as a string.
        val errorMessage = if (error.code == 500) {
            getString(R.string.label_ended_live_error, error.code.toString())
        } else {
            getString(R.string.label_live_session_connectivity_error, error.code.toString())
        }
        when (error.code) {
            4005, 1003 -> {
                mSessionStarted = false
                if (isConnectionAvailable()) {
                    mVideoEnabled = true
                    showErrorMessage(errorMessage)
                } else {
                    mVideoEnabled = false
                    // The mic stops until the stream goes idle and the class is joined again
                    // (ReconnectIfIdle).
                    networkStable = false
                    postStudentAudioStatus(false)
                    val errorText = getString(R.string.network_slow_error_student)
                    mLiveSessionViewModel.setErrorMessage(errorText + "(${error.code})")
                }
            }
            500 -> {
                mSessionStarted = true
                mVideoEnabled = false
                // This suspends the main-scope coroutine rather than blocking the thread. The
                // display message observer changes only the placeholder text, not whether the
                // player or placeholder is visible.
                delay(1000)
                mLiveSessionViewModel.setDisplayMessage(errorMessage)
            }
            5001 -> {
                mVideoEnabled = false
                mSessionStarted = false
                showErrorMessage(errorMessage)
            }
            400 -> {
                mVideoEnabled = false
                mSessionStarted = false
                mLiveSessionViewModel.setErrorMessage(errorMessage)
                // For 400, setting the error message already shows the placeholder through the
                // observer; the tagged log and runPf follow.
                handleErrorWithTag(
                    error,
                    HmsErrorEvent.API_ERR,
                    "onError api 400 error"
                )
                runPf()
            }
            else -> {
                when {
                    error.isTerminal -> {
                        mVideoEnabled = false
                        mSessionStarted = false
                        mLiveSessionViewModel.setErrorMessage(errorMessage)
                        runPf()
                    }
                    else -> {
                        mVideoEnabled = false
                        mSessionStarted = false
                        // A non-terminal 3001 resets both flags but shows no message.
                        if (error.code != 3001) {
                            showErrorMessage(errorMessage)
                        }

                    }

                }
            }

        }
    }

    /**
     * Launched on the main scope when the tutor's video track is muted. After 800 ms the player is
     * made invisible and the muted-video text is shown.
     */
    private suspend fun mutedVideoCoroutine() {
        delay(800)
        handleTutorVideoMuted()
        getBinding()?.tutorMutedVideoText?.text = getString(R.string.tutor_muted_video)
        getBinding()?.tutorMutedVideoText?.visibility = View.VISIBLE
    }

    // Hides the player and shows the placeholder image and text instead
    private val showPlayerPlaceholder: () -> Unit = {
        getBinding()?.hlsPlayerView?.let { ViewUtils.hide(it) }
        getBinding()?.playerPlaceholder?.placeholderIv?.let { ViewUtils.show(it) }
        getBinding()?.playerPlaceholder?.placeholderTv?.let { ViewUtils.show(it) }
        resetPlayerState()
    }

    /**
     * Acts only when the view model allows it. mControlsState 1 marks the controls as hidden, and
     * GONE removes both views from the layout.
     */
    private val hideControlsAction: () -> Unit = {
        if (mLiveSessionViewModel.shouldHideControls()) {
            mControlsState = 1
            getBinding()?.controlsLayout?.visibility = View.GONE
            getBinding()?.controlsLabelTv?.visibility = View.GONE
        }
    }

    /**
     * Shows a follow-up snackbar when one is dismissed. A network error comes first if
     * mShowNetworkError is set and there is no network. Otherwise the tutor-muted notice shows if
     * it is not the last text.
     */
    inner class SnackbarCallback : BaseTransientBottomBar.BaseCallback<Snackbar>() {
        override fun onDismissed(snackbar: Snackbar?, event: Int) {
            super.onDismissed(snackbar, event)
            // A consecutive dismissal means another snackbar replaced this one, so nothing is
            // re-shown. Without this check, each new snackbar would trigger another.
            if (event != BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_CONSECUTIVE) {
                if (mShowNetworkError) {
                    if (!mLiveSessionViewModel.isNetworkConnected()) {
                        showSnackbar(getString(R.string.no_internet_error), Snackbar.LENGTH_INDEFINITE, ConnectionState.NETWORK_DISCONNECTED.ordinal)
                        return
                    }
                }
                if (mLiveSessionViewModel.isTutorMicMuted() && mSnackBarText != getString(R.string.tutor_muted_mic)) {
                    val info = infoSnackbar
                    // A null infoSnackbar makes this comparison false, so nothing is shown.
                    if (info?.isShown == false) {
                        if (isConnectionAvailable()) {
                            showSnackbar(getString(R.string.tutor_muted_mic), Snackbar.LENGTH_INDEFINITE, 108)
                        }
                    }
                }
            }
        }

        override fun onShown(snackbar: Snackbar?) {
            super.onShown(snackbar)
        }
    }

    /**
     * Ticks once a second. onTick shows whole seconds left by integer division, so 29,999 ms shows
     * 29.
     */
    private inner class PollCountDownTimer(timeInMilli: Long) :
        CountDownTimer(timeInMilli, 1000) {
        override fun onFinish() {
            // On finish, mPollEnded is set false and mPollActive true. The title, timer text,
            // colour and close icon change only when the poll layout has a timer_tv view.
            mPollEnded = false
            val timeCount = getBinding()?.pollBinding?.root?.findViewById<AppCompatTextView>(R.id.timer_tv)
            if (timeCount != null) {
                getBinding()?.pollBinding?.root?.findViewById<AppCompatTextView>(R.id.title_tv)?.text = getString(R.string.poll_result)
                mPollActive = true
                timeCount.text = getString(R.string.time_over_poll)
                timeCount.setTextColor(
                    ContextCompat.getColor(
                        this@LiveSessionActivity,
                        R.color.color_FF4058
                    )
                )
                getBinding()?.pollBinding?.root?.findViewById<AppCompatImageView>(R.id.close_iv)?.setImageResource(R.drawable.ic_close)
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            val timeCount = getBinding()?.pollBinding?.root?.findViewById<AppCompatTextView>(R.id.timer_tv)
            timeCount?.text =
                getString(R.string.time_left_poll, (millisUntilFinished / 1000))
        }
    }

    /**
     * A function object that forwards a tapped poll option to onOptionSelected. It lets
     * showPollOptions call it like a lambda.
     */
    inner class OptionSelectedReference : Function1<OptionData, Unit> {
        override fun invoke(option: OptionData) {
            onOptionSelected(option)
        }
    }

    // The session screen around the handlers above: a student joins the live class by its id,
    // once no harmful app is found, and watches the tutor's stream.

    companion object {
        private const val TAG = "@@LiveSessionActivity"

        /**
         * Packs the launch arguments as extras. Of these, only liveSessionId is read by this
         * activity's shown code, when joining; courseId may be null.
         */
        fun createIntent(context: Context, isStudent: Boolean, liveSessionId: String, fromNotification: Boolean,
                         startTime: String, whoCalledMe: String, courseId: String?, isAgora: Int): Intent =
            Intent(context, LiveSessionActivity::class.java)
                .putExtra("isStudent", isStudent)
                .putExtra("liveSessionId", liveSessionId)
                .putExtra("fromNotification", fromNotification)
                .putExtra("startTime", startTime)
                .putExtra("whoCalledMe", whoCalledMe)
                .putExtra("courseId", courseId)
                .putExtra("isAgora", isAgora)
    }

    /**
     * The JVM names keep this property's getter and getBinding() from both taking the JVM name
     * getBinding().
     */
    @get:JvmName("sessionBinding")
    var binding: ActivityLiveSessionBinding? = null
    lateinit var simpleExoplayer: SimpleExoPlayer
    lateinit var mLiveSessionViewModel: LiveSessionViewModel
    /**
     * Looked up from the application component on every access, not cached.
     */
    val dataManager: DataManager
        get() = (application as ValmeraApplication).applicationComponent.dataManager
    var mSessionStarted = false
    var mVideoEnabled = false
    var mControlsState = 0
    var mShowNetworkError = true
    var mSnackBarText: String? = null
    /**
     * A read-only view of the last text passed to showSnackbar.
     */
    val currentSnackbarMessage get() = mSnackBarText
    var infoSnackbar: Snackbar? = null
    var mPollEnded = false
    var mPollActive = false
    var alertDialog: AlertDialog? = null
    var micEnabled = true
    var networkStable = true
    /**
     * Created at most once per activity; a later rejoin keeps the existing instance.
     */
    var hmsSDK: HMSSDK? = null
    /**
     * Bound to the main looper for runDelayed; its callbacks are removed in onDestroy.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val disposables = CompositeDisposable()
    /**
     * SupervisorJob keeps one failed child from cancelling the others. Dispatchers.Main lets the
     * coroutines touch views. The scope is cancelled in onDestroy.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before the observers and player setup below, because both write
        // into it.
        binding = ActivityLiveSessionBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        mLiveSessionViewModel = ViewModelProvider(this).get(LiveSessionViewModel::class.java)
        mLiveSessionViewModel.errorMessage.observe(this) {
            showPlayerPlaceholder()
            binding?.playerPlaceholder?.placeholderTv?.text = it
        }
        mLiveSessionViewModel.displayMessage.observe(this) { binding?.playerPlaceholder?.placeholderTv?.text = it }
        simpleExoplayer = SimpleExoPlayer.Builder(this).build()
        binding!!.hlsPlayerView.player = simpleExoplayer
        simpleExoplayer.addListener(object : Player.EventListener {
            override fun onPlayerError(error: ExoPlaybackException) {
                scope.launch { PlayerErrorRecovery(this@LiveSessionActivity)() }
            }

            // A stream gone idle after the network faltered joins the class again.
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState == Player.STATE_IDLE) ReconnectIfIdle(this@LiveSessionActivity)()
            }
        })
        findViewById<View>(R.id.tv_live_quality).setOnClickListener { showQualityMenu() }
        findViewById<View>(R.id.playerPlaceholder).setOnClickListener { ReplayPlayerAction(this)() }
        // The stored value is a JSON string array under "packages" in the "blocked_packages"
        // preferences; mode 0 is private. A missing entry gives an empty list. The type token
        // supplies the generic type that Gson cannot read from ArrayList at runtime.
        val blockedPackages: ArrayList<String> = getSharedPreferences("blocked_packages", 0).getString("packages", null)
            ?.let { Gson().fromJson(it, StringListTypeToken().type) } ?: ArrayList()
        HarmfulAppChecker(this).findHarmfulPackages(blockedPackages, HarmfulPackageCallback(scope, this))
    }

    @JvmName("getSessionBinding")
    fun getBinding() = binding

    /**
     * Joins the session and plays its stream; a session the server refuses (one that has ended)
     * shows why in place of the player.
     */
    fun proceedAfterHarmfulAppCheck() {
        // The join request runs on the io scheduler and its result is handled on the main thread.
        // The disposable is kept so onDestroy can drop a late result.
        disposables.add(dataManager.joinLiveSession(intent.getStringExtra("liveSessionId"))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ joined ->
                mSessionStarted = true
                mVideoEnabled = true
                // The HLS source uses "live" as the HTTP user agent. prepare resets the position
                // but not the player state, and playWhenReady starts playback once buffered.
                simpleExoplayer.prepare(HlsMediaSource.Factory(DefaultHttpDataSourceFactory("live"))
                    .createMediaSource(Uri.parse(joined.data.hlsUrl)), true, false)
                simpleExoplayer.playWhenReady = true
                invokeResumeSession()
                // On a rejoin through reconnect, the player is prepared again but the room is not
                // joined twice.
                if (hmsSDK == null) hmsSDK = HMSSDK(this).also { it.join(HMSConfig(dataManager.selfId.toString(), joined.data.token), RoomUpdates()) }
            }, { error ->
                mLiveSessionViewModel.setErrorMessage((error as? RetrofitException)?.errorMessage
                    ?: getString(R.string.label_live_session_connectivity_error, "0"))
            }))
    }

    /**
     * What the room reports: the tutor's tracks and their mute, a poll, a role change asked for, errors.
     */
    inner class RoomUpdates : HMSUpdateListener {
        /**
         * Branch order matters. Added or removed tracks from any peer go to TrackUpdateAction
         * first. The student's own non-video tracks report TRACK_UNMUTED as mic on and any other
         * update as off. Non-tutor peers are then ignored. For the tutor, a video mute hides the
         * player after a delay, and other video updates restore it. Other tracks set
         * isTutorMicMuted, true only for TRACK_MUTED.
         */
        override fun onTrackUpdate(type: HMSTrackUpdate, track: HMSTrack, peer: HMSPeer) {
            when {
                type == HMSTrackUpdate.TRACK_ADDED || type == HMSTrackUpdate.TRACK_REMOVED -> TrackUpdateAction(type, peer, this@LiveSessionActivity, track)()
                peer.isLocal && track !is HMSVideoTrack -> postStudentAudioStatus(type == HMSTrackUpdate.TRACK_UNMUTED)
                peer.hmsRole.name != "tutor" -> Unit
                track is HMSVideoTrack && type == HMSTrackUpdate.TRACK_MUTED -> scope.launch { mutedVideoCoroutine() }
                track is HMSVideoTrack -> { HideLayoutsAction(this@LiveSessionActivity)(); invokeResumeSession() }
                else -> {
                    mLiveSessionViewModel.isTutorMicMuted = type == HMSTrackUpdate.TRACK_MUTED
                    scope.launch { TutorMutedMicNotifier(this@LiveSessionActivity)() }
                }
            }
        }

        override fun onMessageReceived(message: HMSMessage) {
            // Only "poll" messages are handled. The payload is a JSON object with question,
            // options and time in seconds, so a time of 30 starts a 30,000 ms timer. Missing
            // options become an empty list.
            if (message.type != "poll") return
            val poll = JsonParser.parseString(message.message).asJsonObject
            binding?.pollBinding?.root?.visibility = View.VISIBLE
            binding?.pollBinding?.root?.findViewById<AppCompatTextView>(R.id.title_tv)?.text = poll["question"].asString
            showPollOptions(Gson().fromJson(poll["options"] ?: JsonArray(), Array<OptionData>::class.java).sortedWith(OptionIndexComparator2<OptionData>()))
            PollCountDownTimer(poll["time"].asLong * 1000).start()
        }

        override fun onRoleChangeRequest(request: HMSRoleChangeRequest) {
            // Every role change request is accepted without asking the student.
            hmsSDK?.acceptChangeRole(request, RoleChangeListener())
        }

        override fun onError(error: HMSException) {
            scope.launch { onErrorCoroutine(error) }
        }
    }

    /**
     * The poll's answers in their order; a tapped one is the student's answer.
     */
    private fun showPollOptions(options: List<OptionData>) {
        // Earlier options are cleared first, so a new poll replaces the old list. One TextView is
        // added per option, in the order given.
        val container = binding!!.pollBinding.root.findViewById<LinearLayout>(R.id.ll_poll_options)
        container.removeAllViews()
        val select = OptionSelectedReference()
        options.forEach { option ->
            container.addView(TextView(this).apply {
                text = option.text
                setOnClickListener { select(option) }
            })
        }
    }

    /**
     * The student's mic went on or off: kept, and told to the room.
     */
    fun postStudentAudioStatus(enabled: Boolean) {
        // The flag is set even when there is no room yet; the broadcast is sent only if hmsSDK
        // exists. The payload looks like {"peerId":…,"audio":true}, sent with type
        // "student_audio_status".
        micEnabled = enabled
        val status = JsonObject().apply { addProperty("peerId", dataManager.selfId); addProperty("audio", enabled) }
        hmsSDK?.sendBroadcastMessage(status.toString(), "student_audio_status", StudentAudioStatusListener())
    }

    /**
     * The stream's qualities to choose from; the chosen one is kept and the stream restarts in it.
     */
    private fun showQualityMenu() {
        // The last selected quality is preselected by its index. If it is not in the array,
        // indexOf gives -1 and no item is checked.
        val qualities = resources.getStringArray(R.array.live_qualities)
        AlertDialog.Builder(this)
            .setTitle(R.string.live_quality)
            .setSingleChoiceItems(qualities, qualities.indexOf(dataManager.lastSelectedQuality)) { dialog, which ->
                dialog.dismiss()
                QualityChangeHandler(this)(true, qualities[which])
            }
            .show()
    }

    fun handleHmsError(error: HMSException, event: HmsErrorEvent) {
        AppLogger.e(TAG, "${event.name} ${error.code}: ${error.message}")
    }

    fun handleErrorWithTag(error: HMSException, event: HmsErrorEvent, tag: String) {
        AppLogger.e(TAG, "$tag: ${event.name} ${error.code}: ${error.message}")
    }

    /**
     * The session can't go on: the player stops and the placeholder shows.
     */
    fun runPf() {
        showPlayerPlaceholder()
    }

    fun isConnectionAvailable() = isNetworkConnected()

    /**
     * The text is recorded before showing so SnackbarCallback can compare against it. Every call
     * builds a new Snackbar, with the tag stored on its view, for example 108 for the tutor-mic
     * notice.
     */
    fun showSnackbar(text: String, duration: Int, tag: Int) {
        mSnackBarText = text
        infoSnackbar = Snackbar.make(binding!!.root, text, duration).addCallback(SnackbarCallback()).also {
            it.view.tag = tag
            it.show()
        }
    }

    fun invokeShowSnackbar(text: String, duration: Int, tag: Int) = showSnackbar(text, duration, tag)

    fun onOptionSelected(option: OptionData) {
        mLiveSessionViewModel.selectedOption = option
    }

    fun resetPlayerState() {
        mSessionStarted = false
        // The initialization check avoids touching the lateinit player before onCreate has built
        // it.
        if (this::simpleExoplayer.isInitialized) simpleExoplayer.playWhenReady = false
    }

    fun handleTutorVideoMuted() {
        mVideoEnabled = false
        // INVISIBLE keeps the player's space in the layout, unlike GONE.
        binding?.hlsPlayerView?.visibility = View.INVISIBLE
    }

    /**
     * Only builds the dialog without showing it. It cannot be cancelled, and OK closes the
     * activity.
     */
    fun prepareWarningDialog() {
        alertDialog = AlertDialog.Builder(this)
            .setCancelable(false)
            .setPositiveButton(R.string.okay) { dialog, _ ->
                dialog.dismiss()
                finish()
            }
            .create()
    }

    /**
     * The notice under the player follows the tutor's mic.
     */
    fun updatePlayerStateUi() {
        binding?.controlsLabelTv?.text = if (mLiveSessionViewModel.isTutorMicMuted) getString(R.string.tutor_muted_mic) else ""
    }

    /**
     * Joins the session again after the network came back.
     */
    fun reconnect() {
        // The flag is set before rejoining so the rejoin runs with the network marked stable.
        networkStable = true
        proceedAfterHarmfulAppCheck()
    }

    /**
     * The delayed action runs on the main thread and is dropped if the activity is destroyed
     * first.
     */
    fun runDelayed(action: () -> Unit, delay: Long) {
        handler.postDelayed(action, delay)
    }

    fun invokeResumeSession() {
        mSessionStarted = true
        binding?.hlsPlayerView?.let { ViewUtils.show(it) }
    }

    /**
     * The flag in the view model records WebRTC mode. The HLS view is hidden and the local surface
     * shown, if the layout has one.
     */
    fun prepareWebRtcView() {
        mLiveSessionViewModel.isWebRtc = true
        binding?.hlsPlayerView?.let { ViewUtils.hide(it) }
        findViewById<View>(R.id.localGLSurfaceView)?.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        // Subscriptions are disposed first so a late join result cannot touch the destroyed
        // activity. Then the room is left, coroutines and posted callbacks are stopped, and the
        // player is released before super.onDestroy.
        disposables.dispose()
        hmsSDK?.leave()
        scope.cancel()
        handler.removeCallbacksAndMessages(null)
        if (this::simpleExoplayer.isInitialized) simpleExoplayer.release()
        super.onDestroy()
    }

}

/**
 * Only logs whether a change to the student role succeeded or failed.
 */
private class ChangeRoleListener : HMSActionResultListener {
    override fun onError(error: HMSException) {
        AppLogger.d(
            "@@LiveSessionActivity",
            "changeRole to student: onError: " + error.description
        )
    }

    override fun onSuccess() {
        AppLogger.d("@@LiveSessionActivity", "changeRole to student: onSuccess:")
    }
}

private class OptionIndexComparator<T> : Comparator<OptionData> {
    override fun compare(o1: OptionData, o2: OptionData): Int {
        // Orders options by their index as an Int. compareValues puts a null index before any
        // number.
        return compareValues(o1.index?.toInt(), o2.index?.toInt())
    }
}

/**
 * This subclass captures ArrayList<String> so Gson can parse the stored package list into strings.
 */
private class StringListTypeToken : TypeToken<ArrayList<String>>()
