/*
 * Plays one online video with ExoPlayer and enforces its viewing limits. onCreate or onNewIntent
 * leads to initPlayer, which either plays the content URL as progressive MP4 or HLS, or asks the
 * presenter for DRM URLs and rebuilds a DASH/Widevine player in initPlayerWithDrm. Both paths end
 * in bindViews, setupListeners and startTimer. A one-second Rx tick counts watched seconds against
 * duration and count limits, while a CountDownTimer made on each READY state ends sampled sessions
 * at their sample length. Back, the restriction dialog and onDestroy all go through exitSession,
 * which reports the view, frees the player, cancels the scope and returns the sampling extras.
 */
package co.valmera.app.ui.common.offline.player

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.Settings
import android.util.Base64
import android.util.Rational
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import co.valmera.app.data.analytics.AnalyticsHelper
import app.core.base.ui.common.offline.player.OptionClickListener
import app.core.base.ui.common.offline.player.PlaybackView
import app.core.base.ui.common.offline.player.Presenter
import app.core.base.ui.common.offline.player.QualityOption
import app.core.base.ui.common.offline.player.SpeedOption
import app.core.base.ui.common.offline.tracks.TrackUtils
import co.valmera.app.ui.common.utils.dialogs.ConfirmDialogFragment
import co.valmera.app.ui.common.utils.isNotNullOrEmpty
import co.valmera.app.ui.common.utils.isTrue
import co.valmera.app.ui.common.utils.asBoolean
import co.valmera.app.ui.common.utils.isValid
import co.valmera.app.ui.common.utils.listeners.ConfirmDialogListener
import co.valmera.app.ui.common.utils.toTimeString
import co.valmera.app.ui.common.utils.toVisibility
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.AppLogger
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.HarmfulAppChecker
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.jwplayer.DrmUrls
import co.valmera.app.data.model.jwplayer.SubscriberData
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.utils.RevolveTextView
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector.SelectionOverride
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.trackselection.RandomTrackSelection
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class OnlineExoPlayerActivity : BaseActivity(), Player.Listener, PlaybackView, View.OnTouchListener {

    private var isFullscreen = false
    private var isInPictureInPicture = false
    private var isPlaying = false
    /**
     * Remembers per view id whether an ACTION_DOWN was seen, so onTouch clicks on ACTION_UP only
     * after a matching press.
     */
    private var touchStates: MutableMap<Int, Boolean> = mutableMapOf()
    /**
     * Views found by findChildView, keyed by id and kept for the activity's life.
     */
    private var viewCache: MutableMap<Int, View?> = mutableMapOf()
    /**
     * Set when onResume finds playback blocked; the next unblocked onResume then rebuilds the
     * player from the intent.
     */
    private var pendingReload = false
    private var speedPopup: PopupWindow? = null
    private var qualityPopup: PopupWindow? = null

    /**
     * Recreated on each READY state and cancelled on every player state change; its ticks drive
     * the sampling countdown.
     */
    private var progressTimer: ProgressTimer? = null

    private var playButton: ImageButton? = null
    private var pauseButton: ImageButton? = null
    private var rewindButton: ImageView? = null
    private var fastForwardButton: ImageView? = null
    private var qualityView: View? = null
    private var fullscreenView: View? = null
    private var speedView: View? = null
    private var backView: View? = null
    private var titleView: TextView? = null
    private var speedTextView: TextView? = null
    private var fullscreenTextView: TextView? = null
    private var leftTimeView: TextView? = null
    private var progressBar: DefaultTimeBar? = null
    private var positionView: View? = null
    private var durationView: View? = null

    private var selectedQuality: QualityOption? = null
    private var content: ContentBaseModel? = null
    /**
     * Remaining allowed watch time in milliseconds, compared with elapsedSeconds converted to
     * milliseconds.
     */
    private var availableDuration = 0L
    /**
     * Seconds counted by startTimer while playing, scaled by the integer part of playbackSpeed;
     * reset to 0 after each reportView.
     */
    private var elapsedSeconds = 0L
    private var timerDisposable: Disposable? = null

    /**
     * Set by startTimer from the content's limits; reportView sends a watch time only when the
     * duration limit is on.
     */
    private var isDurationLimited = false
    private var isVideoCountLimited = false

    /**
     * Never below 1, because applySpeed raises slower speeds to 1, so each playing tick adds at
     * least one second.
     */
    private var playbackSpeed: Float = 1F
    private var selectedSpeed: SpeedOption? = null
    private var restrictionDialog: ConfirmDialogFragment? = null

    /**
     * Length of the free sample in player position milliseconds; onSamplingTick compares it with
     * the current position.
     */
    private var samplingDuration: Long = 0

    private var isSamplingEnabled = false

    /**
     * Replaced together with the player in initPlayer and initPlayerWithDrm; quality options read
     * its mapped tracks.
     */
    private var trackSelector: DefaultTrackSelector? = null
    private var player: SimpleExoPlayer? = null
    private var controller: PlayerControlView? = null

    /**
     * Filled from the 'ip' field of the fetched JSON and added to player error reports.
     */
    private var ipAddress: String? = null

    private val TAG = "OnlineExoPlayerActivity"


    /**
     * Called through the activity component in attachPresenter; until then presenter is null and
     * every presenter?. call is skipped.
     */
    @Inject
    fun setPresenter(presenter: Presenter<PlaybackView>) {
        this.presenter = presenter
    }

    private var presenter: Presenter<PlaybackView>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the window out of screenshots and screen recordings and off non-secure
        // displays.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        setContentView(R.layout.exoplayer_activity)
        // Attached before initPlayer, whose DRM branch asks the presenter for URLs.
        attachPresenter()
        // Must run before initPlayer: for a deep link it stores the decoded content and sampling
        // extras on the intent that initPlayer and bindViews read.
        parseDeepLinkIntent()
        showDecoration = intent?.getBooleanExtra(PARAM_SHOW_DECORATION, true) ?: true
        findChildView(R.id.blank_view)?.visibility = View.VISIBLE
        // Built once here and reused; showRestrictionDialog shows it when the allowed duration
        // runs out.
        restrictionDialog = ConfirmDialogFragment.newInstance("", getString(R.string.ok), resources.getString(R.string.video_restriction_title), resources.getString(R.string.video_restriction_text))
        // Sets selectedSpeed to the 1X entry before setupSpeedMenu builds the speed popup.
        initSpeedOptions()
        hideSystemUi()
        // When playback is blocked, only the player waits. It is built later, when onResume finds
        // the block lifted and reloads.
        if (isPlaybackBlocked()) {
            showPlaybackBlocked()
        }else{
            initPlayer(intent)
        }
    }

    private fun attachPresenter() {
        getActivityComponent().inject(this)
        presenter?.onAttach(this)
    }


    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A new intent rebuilds the player from its PARAM_CONTENT extra, after the old one is
        // released and its ticks stopped. It is kept as the activity's intent, so playUrl and
        // bindViews read its format and sampling extras.
        setIntent(intent)
        intervalDispose()
        player?.release()
        initPlayer(intent)
    }

    override fun onBlockedPackagesFetched(blockedPackages: ArrayList<String>) {
        super.onBlockedPackagesFetched(blockedPackages)
        // The callback gets the launched coroutine's own scope, so a result that arrives after
        // exitSession is ignored.
        scope.launch{
            HarmfulAppChecker(this@OnlineExoPlayerActivity).checkHarmfulApps(blockedPackages, HarmfulPackageCallback(this, this@OnlineExoPlayerActivity))
        }
    }


    /**
     * A null URL makes playUrl show an error and finish.
     */
    override fun onVideoUrlFetched(url: String?) {
        playUrl(url)
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // PiP is entered on leaving only on Android O or later, when the device has the feature
        // and the presenter enables it. isInPictureInPicture is set first, so the following
        // onPause keeps playing.
        presenter?.takeIf { Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && packageManager?.hasSystemFeature(
            PackageManager.FEATURE_PICTURE_IN_PICTURE
        ) == true && it.isPictureInPictureEnabled() }?.run {
            val aspectRatio = Rational(2, 1)
            val pictureInPictureParams = PictureInPictureParams.Builder().setAspectRatio(aspectRatio).build()
            isInPictureInPicture = true
            enterPictureInPictureMode(pictureInPictureParams)
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration?) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // Controls are hidden inside the small window and come back when it is left.
        isInPictureInPicture = isInPictureInPictureMode
        (findChildView(R.id.player_view) as PlayerView).useController = !isInPictureInPictureMode
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Landscape means fullscreen and portrait leaves it. setFullscreen also pins the
        // orientation, and the check below releases it when auto-rotate is on.
        isFullscreen = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        setFullscreen(isFullscreen)
        // hand the orientation back to the sensor when auto-rotate is on
        if (Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Loads url into the current player and finishes the same setup that initPlayerWithDrm does. A
     * null url shows an error and closes the screen.
     */
    private fun playUrl(url: String?) {
        url?.let {
            val httpDataSourceFactory = (application as ValmeraApplication).createHttpFactory()
            // PARAM_FORMAT "mp4", in any case, picks a progressive source. Anything else,
            // including a missing extra, is treated as HLS.
            val src = if (intent?.getStringExtra(PARAM_FORMAT).equals("mp4", true)) {
                ProgressiveMediaSource.Factory(httpDataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(Uri.parse(it)))
            } else {
                HlsMediaSource.Factory(httpDataSourceFactory).createMediaSource(
                    MediaItem.fromUri(Uri.parse(it))
                )
            }
            isFullscreen = false
            player?.setMediaSource(src)
            player?.prepare()
            // Starts from the content's lastSeek position, or from 0 when it has none.
            player?.seekTo(content?.lastSeek ?: 0L)
            // bindViews must come first, because setupListeners attaches listeners to the views it
            // looks up.
            bindViews()
            setupListeners()
            startTimer()
        } ?: run {
            showMessage(getString(R.string.error_please_try_again))
            finish()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupListeners() {
        // The activity receives player state, isPlaying and error events.
        player?.addListener(this)

        (findChildView(R.id.player_view) as PlayerView).visibility = View.VISIBLE
        (findChildView(R.id.player_view) as PlayerView).resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT

        setupSpeedMenu()
        qualityView?.setOnClickListener(::onQualityButtonClicked)
        speedView?.setOnClickListener(::onSpeedButtonClicked)
        fullscreenView?.setOnClickListener(::onFullscreenClicked)
        backView?.setOnClickListener(::onBackClicked)
        // Rewind and fast-forward go through onTouch, which animates the tap and then performs the
        // click.
        rewindButton?.setOnTouchListener(this)
        fastForwardButton?.setOnTouchListener(this)
    }

    private fun startTimer() {
        var tick = 0
        // A missing limit, or -1, switches that limit off.
        isVideoCountLimited = content?.videoMaxCount != null && content?.videoMaxCount != -1
        isDurationLimited = content?.videoMaxDuration != null && content?.videoMaxDuration != -1L
        availableDuration = content?.videoDurationAvailable ?: 0L
        // An earlier subscription is stopped first, so a second run never counts seconds twice.
        intervalDispose()
        // timer(1s) emits once and completes, and repeat resubscribes, giving one tick per second.
        // Ticks are handled on the main thread, so player and view state can be touched.
        timerDisposable = io.reactivex.Observable.timer(1L, TimeUnit.SECONDS).repeat()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Checked on every tick, so a block that starts during play pauses playback within
                // about a second.
                if (isPlaybackBlocked()) {
                    pausePlayer()
                }
                if (isPlaying) {
                    // Example: at 1.25x or 1.5x this adds 1 per tick; at 2x, 2.25x or 2.5x it adds
                    // 2.
                    elapsedSeconds += playbackSpeed.toInt()
                    // tick climbs to 6 and stops there; the count goes out once, on the fifth
                    // playing tick.
                    if (tick <= 5) {
                        tick += 1
                    }
                }
                // Example: availableDuration 90000 ms and 90 counted seconds give 90000 - 90000 =
                // 0, so the dialog opens. showRestrictionDialog disposes this subscription, so it
                // does not fire again.
                if (isDurationLimited && availableDuration - TimeUnit.SECONDS.toMillis(elapsedSeconds) <= 0L) {
                    showRestrictionDialog()
                }
                // Incrementing tick past 5 here keeps a later tick from sending the count again.
                if (tick == 5 && isVideoCountLimited) {
                    tick++
                    reportCount()
                }
            }
    }

    /**
     * Stops playback and both timers before the dialog shows; its positive button ends the
     * session. The isVisible check keeps the same fragment from being shown while it is already
     * up.
     */
    private fun showRestrictionDialog() {
        pausePlayer()
        intervalDispose()
        progressTimer?.cancel()
        restrictionDialog?.takeIf { !it.isVisible }?.run {
            setListener(object : ConfirmDialogListener {
                override fun onPositiveClick() {
                    dismiss()
                    exitSession()
                }
                override fun onNegativeClick() {}
            })
            show(supportFragmentManager, ConfirmDialogFragment.TAG)
        }
    }

    /**
     * Rebuilds qualityOptions from the selector's current mapped tracks. Each handled format of a
     * video renderer becomes an option labelled width x height, such as "1280 x 720", with an
     * override for group i, track j. Without mapped track info the list stays empty.
     */
    private fun populateQualityOptions(selector: DefaultTrackSelector) {
        qualityOptions.clear()
        val mappedTrackInfo = selector.currentMappedTrackInfo
        val rendererCount = mappedTrackInfo?.rendererCount ?: 0

        for (rendererIndex in 0 until rendererCount) {
            val rendererExists = mappedTrackInfo != null && TrackUtils.hasSupportedTracks(mappedTrackInfo)
            if (rendererExists) {
                val rendererType = mappedTrackInfo!!.getRendererType(rendererIndex)
                val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)

                if (rendererType == C.TRACK_TYPE_VIDEO) {
                    for (i in 0 until trackGroups.length) {
                        for (j in 0 until trackGroups[i].length) {
                            if (mappedTrackInfo.getTrackSupport(rendererIndex, i, j) == C.FORMAT_HANDLED) {
                                val label = "${trackGroups[i].getFormat(j).width} x ${trackGroups[i].getFormat(j).height}"
                                val override = SelectionOverride(i, j)
                                qualityOptions.add(QualityOption(label, rendererIndex, override, rendererType))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Base id for menu item views, from 7 to 106; each item's id is this base plus its index.
     */
    private fun randomId(): Int = (Math.random() * 100 + 7).toInt()

    /**
     * Returns early when the controller has no speed control. Otherwise it builds a focusable,
     * full-width popup with one item per speed option.
     */
    private fun setupSpeedMenu() {
        speedView ?: return
        val inflater: LayoutInflater = LayoutInflater.from(this)
        val layout: View = inflater.inflate(R.layout.horizontal_popup_menu, null)

        speedPopup = PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        speedPopup?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // The listener gets clickId, a lookup from index into speedOptions, and applySpeed as its
        // action.
        val clickId = randomId()
        val listener = OptionClickListener<SpeedOption>(
            { i: Int -> speedOptions.getOrNull(i) },
            { v: SpeedOption? -> applySpeed(v) },
            clickId,
            speedPopup
        )

        var defaultView: View? = null

        layout.findViewById<LinearLayout>(R.id.menu_container)?.removeAllViews()
        for ((i, v) in speedOptions.withIndex()) {
            val item = inflater.inflate(R.layout.menu_item_simple_tv, layout.findViewById<LinearLayout>(R.id.menu_container), false)
            item.id = clickId + i
            (item as? TextView)?.text = v.label
            item.setOnClickListener(listener)
            layout.findViewById<LinearLayout>(R.id.menu_container)?.addView(item)
            if (v == selectedSpeed) defaultView = item
        }
        // The item matching selectedSpeed, which is 1X after initSpeedOptions, is clicked here, so
        // it goes through the same listener as a tap.
        defaultView?.performClick()
    }

    private fun setupQualityMenu() {
        // The button shows only with at least two quality options and decoration on.
        qualityView?.visibility = (qualityOptions.size > 1 && showDecoration).toVisibility()

        val holder = qualityView
        // Runs on the first READY state, after populateQualityOptions has filled the list.
        if (holder != null && showDecoration) {
            val inflater: LayoutInflater = LayoutInflater.from(this)
            val layout: View = inflater.inflate(R.layout.horizontal_popup_menu, null)

            qualityPopup = PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            qualityPopup?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val clickId = randomId()

            val listener = OptionClickListener<QualityOption>(
                { i: Int -> qualityOptions.getOrNull(i) },
                { v: QualityOption? -> applyQuality(v) },
                clickId,
                qualityPopup
            )

            var defaultView: View? = null
            layout.findViewById<LinearLayout>(R.id.menu_container)?.removeAllViews()
            for ((i, v) in qualityOptions.withIndex()) {
                val item = inflater.inflate(R.layout.menu_item_simple_tv, layout.findViewById<LinearLayout>(R.id.menu_container), false)
                item.id = clickId + i
                (item as? TextView)?.text = v.label
                item.setOnClickListener(listener)
                layout.findViewById<LinearLayout>(R.id.menu_container)?.addView(item)
                // While selectedQuality is still null, no item matches and none is clicked when
                // the menu is built.
                if (v == selectedQuality) defaultView = item
            }
            defaultView?.performClick()
        }
    }

    /**
     * Filled by initSpeedOptions and populateQualityOptions; both menus look options up by
     * position in these lists.
     */
    private val speedOptions = ArrayList<SpeedOption>()
    private val qualityOptions = ArrayList<QualityOption>()

    /**
     * Seven fixed speeds; selectedSpeed starts at index 1, "1X NORMAL".
     */
    private fun initSpeedOptions() {
        speedOptions.clear()
        speedOptions.add(SpeedOption(0.5f, "0.5X"))
        speedOptions.add(SpeedOption(1f, "1X NORMAL"))
        speedOptions.add(SpeedOption(1.25f, "1.25X"))
        speedOptions.add(SpeedOption(1.5f, "1.5X"))
        speedOptions.add(SpeedOption(2f, "2X"))
        speedOptions.add(SpeedOption(2.25f, "2.25X"))
        speedOptions.add(SpeedOption(2.5f, "2.5X"))
        selectedSpeed = speedOptions.getOrNull(1)
    }

    fun onSpeedButtonClicked(view: View?) {
        // Shows the popup at the bottom of the window that holds the time bar and hides the
        // controller underneath it.
        speedPopup?.showAtLocation(controller?.findViewById<DefaultTimeBar>(R.id.exo_progress), Gravity.BOTTOM, 0, 0)
        controller?.hide()
    }

    private fun applySpeed(v: SpeedOption?) {
        v?.let {
            val playbackParams = v.speed?.let { speed -> PlaybackParameters(speed) }
            player?.setPlaybackParameters(playbackParams!!)
            val speed = v.speed ?: 1f
            // Example: 0.5 becomes 1 and 2.25 stays 2.25, so slow playback still counts one second
            // per tick in startTimer.
            playbackSpeed = if (speed <= 1f) 1f else speed
            // "1X NORMAL" shows as "1X", the first space-separated word of the label.
            speedTextView?.text = getString(R.string.speed, v.label?.split(" ")?.getOrNull(0))
            selectedSpeed = v
        }
    }

    private fun onQualityButtonClicked(view: View?) {
        qualityPopup?.showAtLocation(controller?.findViewById<DefaultTimeBar>(R.id.exo_progress), Gravity.BOTTOM, 0, 0)
        controller?.hide()
    }

    private fun applyQuality(v: QualityOption?) {
        v?.let {
            val selector = trackSelector
            val current = selector?.parameters
            val params = current?.buildUpon()
            val mapped = trackSelector?.currentMappedTrackInfo
            val label = v.label
            this.selectedQualityLabel = label

            params?.clearSelectionOverrides(v.rendererIndex)
                ?.setRendererDisabled(v.rendererIndex, false)

            if (mapped != null) {
                val trackGroups = mapped.getTrackGroups(v.rendererIndex)
                if (trackGroups != null) {
                    params?.setSelectionOverride(v.rendererIndex, trackGroups, v.selectionOverride)
                    if (v.selectionOverride == null) {
                        trackSelector?.buildUponParameters()
                            ?.clearSelectionOverride(v.rendererIndex, trackGroups)
                    } else {
                        // A non-null override is written to a fresh copy of the selector's
                        // parameters and set, which pins the video renderer to the chosen group
                        // and track.
                        trackSelector?.buildUponParameters()
                            ?.setSelectionOverride(v.rendererIndex, trackGroups, v.selectionOverride)
                            ?.let { trackSelector?.setParameters(it) }
                    }
                }
            }

            selectedQuality = v
        }
    }

    private fun exitSession() {
        // A session already exited (its scope cancelled) is not exited again.
        if (!scope.isActive) return
        // Pause and report come before release, because reportView reads the player's current
        // position.
        pausePlayer()
        reportView()
        intervalDispose()
        progressTimer?.cancel()
        player?.release()
        // Cancelling the scope marks the session as over for the guard above, for onPlayerError's
        // retry and for the harmful app callback.
        scope.cancel()

        val returnIntent = Intent()
        // Hands the sampling settings back to the activity that started this screen.
        returnIntent.putExtra(PARAM_SAMPLING_DURATION, samplingDuration)
        returnIntent.putExtra(PARAM_SAMPLING_ENABLED, isSamplingEnabled)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    private fun intervalDispose() {
        // Stops startTimer's tick subscription; disposing one that is already disposed, or null,
        // has no effect.
        timerDisposable?.dispose()
    }

    /**
     * Adds to the error props it is given: the 'ip' field when present, a device string such as
     * "Brand_Model_SDK-30" and the device id. It then logs "video_exo_player_error". Any exception
     * here is passed to ErrorLogger instead.
     */
    override fun onIpAddressFetched(json: JsonObject?, props: HashMap<String, Any>) {
        json?.let {
            if (json.has("ip")) {
                ipAddress = json.get("ip").toString()
            }
        }
        try {
            ipAddress?.let { props["ip_address"] = it }
            props["device_details"] = "${Build.BRAND}_${Build.MODEL}_SDK-${Build.VERSION.SDK_INT}"
            props["device_id"] = ValmeraApplication.getDeviceId()
            AnalyticsHelper.logEvent("video_exo_player_error", props, this)
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    private fun setupControllerVisibility() {
        (findChildView(R.id.player_view) as PlayerView).setControllerVisibilityListener {
            // While sampling, the time bar is disabled each time the controller shows or hides, so
            // seeking stays off.
            progressBar?.isEnabled = !isSamplingEnabled
        }
        (findChildView(R.id.player_view) as PlayerView).useController = true
    }

    private fun bindViews() {
        // Sampling settings come from the current intent, which onNewIntent replaces and
        // parseDeepLinkIntent may fill.
        isSamplingEnabled = intent?.getBooleanExtra(PARAM_SAMPLING_ENABLED, false) ?: false
        samplingDuration = intent?.getLongExtra(PARAM_SAMPLING_DURATION, 0L) ?: 0L
        controller = (findChildView(R.id.player_view) as PlayerView).findViewById(R.id.exo_controller)
        playButton = controller?.findViewById(R.id.exo_play)
        pauseButton = controller?.findViewById(R.id.exo_pause)
        rewindButton = controller?.findViewById(R.id.exo_rew)
        fastForwardButton = controller?.findViewById(R.id.exo_ffwd)
        fullscreenView = controller?.findViewById(R.id.ll_fullscreen)
        progressBar = controller?.findViewById(R.id.exo_progress)
        backView = controller?.findViewById(R.id.iv_back)
        qualityView = controller?.findViewById(R.id.ll_quality)
        speedView = controller?.findViewById(R.id.ll_speed)
        titleView = controller?.findViewById(R.id.tv_video_title)
        leftTimeView = controller?.findViewById(R.id.tv_left_time)
        fullscreenTextView = controller?.findViewById(R.id.tv_fullscreen_state)
        speedTextView = controller?.findViewById(R.id.tv_speed)
        positionView = controller?.findViewById(R.id.exo_position)
        durationView = controller?.findViewById(R.id.exo_duration)
        // Once sampling turns decoration off, it stays off for later rebinds; only onCreate sets
        // it from the intent.
        showDecoration = showDecoration && !isSamplingEnabled

        titleView?.text = content?.name
        speedTextView?.text = getString(R.string.speed, "1X")
        leftTimeView?.visibility = isSamplingEnabled.toVisibility()

        if (isSamplingEnabled) {
            // An opaque gray composited over 0 stays that gray; it tints rewind and fast-forward
            // as unavailable.
            val disableColor = androidx.core.graphics.ColorUtils.compositeColors(Color.rgb(160, 160, 160), 0)
            rewindButton?.apply {
                ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(disableColor))
                // The empty handler replaces the button's existing click listener while sampling,
                // and onTouch returns false then, so a tap does nothing.
                setOnClickListener(::onRewindClicked)
            }
            fastForwardButton?.apply {
                ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(disableColor))
                setOnClickListener(::onFastForwardClicked)
            }
        }
        // Position, duration and time bar are hidden while sampling; leftTimeView shows the
        // remaining free time instead.
        positionView?.visibility = (!isSamplingEnabled).toVisibility()
        durationView?.visibility = (!isSamplingEnabled).toVisibility()
        progressBar?.visibility = (!isSamplingEnabled).toVisibility()
        (findChildView(R.id.tv_1) as TextView?)?.visibility = (!isSamplingEnabled).toVisibility()
        qualityView?.visibility = showDecoration.toVisibility()
        speedView?.visibility = showDecoration.toVisibility()
        setupControllerVisibility()
    }

    /**
     * Looks a view up by id and caches it. A missing view is not cached, so it is searched for
     * again next time. Callers that cast the result assume the view exists.
     */
    private fun findChildView(i: Int): View? {
        return viewCache[i] ?: findViewById<View?>(i)?.also {
            viewCache[i] = it
        }
    }

    private fun onRewindClicked(view: View) {}

    private fun onFastForwardClicked(view: View) {}

    override fun onStop() {
        super.onStop()
        // In picture-in-picture, onPause left playback running, so the watch is also reported
        // here.
        pausePlayer()
        if (isInPictureInPicture) {
            reportView()
        }
    }

    /**
     * Runs from startTimer on the fifth playing tick when a count limit is set, and only when both
     * course and video ids are valid. An unknown player position is sent as 0.
     */
    private fun reportCount() {
        val courseVal = content?.courseId ?: AppConstants.Validity.INVALID.value
        val videoVal = content?.id ?: AppConstants.Validity.INVALID.value
        if (courseVal.isValid() && videoVal.isValid()) {
            val lastPosition = if (player?.currentPosition == AppConstants.PLAYER_POSITION_UNKNOWN) 0L else player?.currentPosition ?: 0L
            presenter?.apply {
                updateVideoStats(videoVal.toString(), -1L, 1, lastPosition, 1)
                sendSubscriberData(SubscriberData(
                    courseVal,
                    videoVal,
                    content?.type ?: -1,
                    AppConstants.VideoStatType.COUNT.value,
                    content?.sourceType
                ))
            }
        }
    }

    private fun reportView() {
        val courseVal = content?.courseId ?: AppConstants.Validity.INVALID.value
        val videoVal = content?.id ?: AppConstants.Validity.INVALID.value
        if (courseVal.isValid() && videoVal.isValid()) {
            val lastPosition = if (player?.currentPosition == AppConstants.PLAYER_POSITION_UNKNOWN) 0L else player?.currentPosition ?: 0L
            // Example: 45 counted seconds give 45000 ms; without a duration limit, -1 is sent.
            val watchTime = if (isDurationLimited) TimeUnit.SECONDS.toMillis(elapsedSeconds) else -1L
            presenter?.apply {
                updateVideoStats(videoVal.toString(), watchTime, -1, lastPosition, 2)
                sendSubscriberData(SubscriberData(
                    content?.courseId!!,
                    content?.id!!,
                    content?.type ?: -1,
                    AppConstants.VideoStatType.VIEW.value,
                    content?.sourceType,
                    TimeUnit.SECONDS.toMillis(elapsedSeconds),
                    lastPosition,
                    !isDurationLimited
                ))
            }
            // Reset so a later report, such as exitSession after onStop in PiP, sends only seconds
            // counted since.
            elapsedSeconds = 0L
        }
    }

    override fun onDestroy() {
        // Going through exitSession also sets the result and releases the player when the system
        // destroys the activity, unless the session was exited already.
        exitSession()
        super.onDestroy()
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun setImmersiveFlags() {
        // Hides the status and navigation bars in sticky immersive mode, so they reappear only
        // briefly after a swipe.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
    }

    private fun hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setImmersiveFlags()
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Reapplies immersive mode whenever focus returns, for example after a dialog or popup
            // closes.
            hideSystemUi()
        }
    }

    override fun onPause() {
        super.onPause()
        // In picture-in-picture the video keeps playing in the small window.
        if (!isInPictureInPicture) {
            pausePlayer()
        }
    }

    /**
     * Public so HarmfulPackageCallback can stop playback. It also pauses the rotationView
     * animation; the cast assumes the layout has that view. isPlaying is set at once, so the next
     * startTimer tick stops counting before onIsPlayingChanged arrives.
     */
    fun pausePlayer() {
        (findChildView(R.id.rotationView) as RevolveTextView).pauseRevolving()
        player?.playWhenReady = false
        isPlaying = false
    }

    private fun resumePlayer() {
        (findChildView(R.id.rotationView) as RevolveTextView).startRevolving()
        player?.playWhenReady = true
        // isPlaying is set here too, so counting resumes on the next tick.
        isPlaying = true
    }

    private fun parseDeepLinkIntent() {
        // For a VIEW intent, at least three path segments are needed. Segment 2 is the Base64
        // content URL decoded as UTF-8, segment 3 the name, and segment 4 an optional sample
        // length that turns sampling on when above 0. The model is stored as PARAM_CONTENT for
        // initPlayer. Too few segments, bad Base64 or a non-numeric segment 4 show a load error
        // and finish.
        if (intent?.action == Intent.ACTION_VIEW) {
            try {
                val data = intent.data
                val segments = data?.pathSegments
                if (segments != null && segments.size > 2) {
                    ContentBaseModel().apply {
                        url = String(Base64.decode(segments[2], Base64.DEFAULT), Charset.forName("UTF-8"))
                        if (segments.size > 3) {
                            name = segments[3]
                        }
                        if (segments.size > 4) {
                            segments[4]?.toLong()?.takeIf { it > 0 }?.run {
                                intent.putExtra(PARAM_SAMPLING_DURATION, this)
                                intent.putExtra(PARAM_SAMPLING_ENABLED, true)
                            }
                        }
                        intent.putExtra(PARAM_CONTENT, this)
                    }
                } else {
                    showLoadError()
                }
            } catch (e: Exception) {
                ErrorLogger.logException(e)
                showLoadError()
            }
        }
    }

    private fun showLoadError() {
        showToast(R.string.error_loading)
        finish()
    }

    private fun onFullscreenClicked(view: View?) {
        setFullscreen(!isFullscreen)
    }

    private fun onBackClicked(view: View?) {
        exitSession()
    }

    @Suppress("DEPRECATION")
    @SuppressLint("SourceLockedOrientationActivity")
    private fun setFullscreen(fullscreen: Boolean) {
        // Fullscreen hides the action bar, sets the window fullscreen and locks landscape. Leaving
        // it forces a non-fullscreen window, shows the action bar and locks portrait. In both
        // cases the player view gets match-parent params.
        isFullscreen = fullscreen
        val fullscreenImageView = controller?.findViewById<ImageView>(R.id.iv_fullscreen)
        if (isFullscreen) {
            fullscreenImageView?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exo_controls_fullscreen_exit))
            val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
            supportActionBar?.hide()
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            (findChildView(R.id.player_view) as PlayerView).layoutParams = params
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            fullscreenTextView?.text = getString(R.string.exit_fullscreen)
        } else {
            fullscreenImageView?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exo_controls_fullscreen_enter))
            val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
            window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            supportActionBar?.show()
            (findChildView(R.id.player_view) as PlayerView).layoutParams = params
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            fullscreenTextView?.text = getString(R.string.fullscreen)
        }
    }

    override fun onPlayerError(e: ExoPlaybackException) {
        // HTTP failures from the source end the session. Every error is then reported, and while
        // the session lasts the player is prepared again to retry.
        if (e.type == ExoPlaybackException.TYPE_SOURCE) {
            val cause = e.sourceException
            if (cause is HttpDataSource.HttpDataSourceException) {
                showMessage(getString(R.string.error_please_try_again))
                // onBackPressed goes through exitSession, which cancels the scope, so the retry at
                // the end is skipped.
                onBackPressed()
            }
        }
        val props = HashMap<String, Any>().apply {
            put("error_type", e.type)
            content?.url?.let { put("video_url", it) }
            content?.id?.let { put("content_id", it) }
            e.localizedMessage?.let { put("error_localized_message", it) }
            e.message?.let { put("error_message", it) }
        }
        presenter?.reportPlayerError(props)
        if (scope.isActive) player?.prepare()
    }

    override fun onBackPressed() {
        // Back ends the session through exitSession, which sets the result before finishing.
        exitSession()
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // Any state change stops the running countdown; only READY starts a new one.
        progressTimer?.cancel()
        if (playbackState == Player.STATE_READY) {
            // Quality options need the tracks known at READY, so the quality menu and blank
            // overlay are handled on the first READY only.
            if (isFirstPlay) {
                isFirstPlay = false
                trackSelector?.let { selector ->
                    populateQualityOptions(selector)
                }
                setupQualityMenu()
                findChildView(R.id.blank_view)?.visibility = View.GONE
            }

            // A stream whose length is not known (yet) counts down to the end of its sample.
            player?.let {
                // Counts down from the current position to the end. Example: position 10000 and
                // duration 60000 give a 50000 ms timer ticking every 200 ms.
                progressTimer = ProgressTimer(it.currentPosition, if (it.duration == C.TIME_UNSET) samplingDuration else it.duration)
            }

            if (content?.watermarkUrl.isNotNullOrEmpty()) {
                (findChildView(R.id.iv_exo_watermark) as AppCompatImageView).visibility = View.VISIBLE
                Glide.with(this).load(content?.watermarkUrl).into((findChildView(R.id.iv_exo_watermark) as AppCompatImageView))
            }
        }

        if (isSamplingEnabled) {
            // Repeated on every state change, so the time bar stays disabled while sampling.
            progressBar?.isEnabled = false
        }
    }

    override fun onIsPlayingChanged(p0: Boolean) {
        // Kept in step with the player so startTimer counts only time actually playing.
        isPlaying = p0
    }

    private fun initPlayer(intent: Intent?) {
        // Content comes from PARAM_CONTENT, set by createIntent, createSamplingIntent or
        // parseDeepLinkIntent.
        content = intent?.getSerializableExtra(PARAM_CONTENT) as ContentBaseModel?

        val trackSelectionFactory: ExoTrackSelection.Factory =
            when (intent?.getStringExtra(ABR_ALGORITHM)) {
                "default", null -> AdaptiveTrackSelection.Factory()
                "random" -> RandomTrackSelection.Factory()
                else -> {
                    showToast(R.string.error_unrecognized_abr_algorithm)
                    finish()
                    return
                }
            }
        val preferExtensionDecoders =
            intent?.getBooleanExtra("prefer_extension_decoders", false) ?: false
        val renderersFactory = (application as ValmeraApplication).createRenderersFactory(preferExtensionDecoders)

        trackSelector = DefaultTrackSelector(this, trackSelectionFactory)
        player = SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector!!)
            .build()
        // Playback starts as soon as the prepared media is ready.
        player?.playWhenReady = true
        (findChildView(R.id.player_view) as PlayerView).player = player

        AppLogger.d(TAG, "initPlayer: ")
        // DRM content waits for the presenter to return manifest and license URLs.
        // initPlayerWithDrm then releases this player and builds a fresh one for them.
        if (content?.host.isTrue()) {
            AppLogger.d(TAG, "initPlayer: inside")
            presenter?.fetchDrmUrls(content?.url, content?.id?.toString())
        } else {
            playUrl(content?.url)
        }
    }

    override fun onDrmUrlsFetched(urls: DrmUrls?) {
        AppLogger.d(TAG, "onDrmUrlsFetch: mu: ${urls?.manifestUrl}")
        AppLogger.d(TAG, "onDrmUrlsFetch: lu: ${urls?.licenseUrl}")

        initPlayerWithDrm(urls)
    }

    /**
     * Builds a player for a DASH manifest protected by Widevine, with the license URL used for key
     * requests. It then runs the same setup steps as playUrl.
     */
    private fun initPlayerWithDrm(urls: DrmUrls?) {
        AppLogger.d(TAG, "initPlayerWithDrmCapabilities: ")
        val trackSelectionFactory: ExoTrackSelection.Factory =
            when (intent?.getStringExtra(ABR_ALGORITHM)) {
                "default", null -> AdaptiveTrackSelection.Factory()
                "random" -> RandomTrackSelection.Factory()
                else -> {
                    showToast(R.string.error_unrecognized_abr_algorithm)
                    finish()
                    return
                }
            }
        val preferExtensionDecoders =
            intent?.getBooleanExtra("prefer_extension_decoders", false) ?: false
        val renderersFactory = (application as ValmeraApplication).createRenderersFactory(preferExtensionDecoders)

        trackSelector = DefaultTrackSelector(this, trackSelectionFactory)
        val defaultHttpDataSourceFactory = (application as ValmeraApplication).createHttpFactory()
        val mediaItem = MediaItem.Builder()
            .setUri(Uri.parse(urls?.manifestUrl))
            .setDrmLicenseUri(Uri.parse(urls?.licenseUrl))
            .setMimeType("application/dash+xml")
            .setDrmUuid(C.WIDEVINE_UUID)
            .build()
        val mediaSource = DashMediaSource.Factory(defaultHttpDataSourceFactory).createMediaSource(mediaItem)
        // The player built in initPlayer is released before the new one takes its place and is
        // attached to the view.
        player?.release()
        player = SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector!!)
            .build()
        // false keeps the current position state instead of resetting it; the seek below then sets
        // where playback starts.
        player?.setMediaSource(mediaSource, false)
        player?.playWhenReady = true
        (findChildView(R.id.player_view) as PlayerView).player = player
        isFullscreen = false
        player?.prepare()
        player?.seekTo(content?.lastSeek ?: 0L)
        bindViews()
        setupListeners()
        startTimer()
    }

    private fun loadBlockedPackages() {
        // Reads a JSON string array from the "blocked_packages" preferences and passes it to
        // onBlockedPackagesFetched. Missing or empty data does nothing, and parse errors are
        // logged to Crashlytics.
        val json = getSharedPreferences("blocked_packages", 0).getString("packages", null)
        if (json.isNotNullOrEmpty()) {
            try {
                val type = object : TypeToken<ArrayList<String>>() {}.type
                onBlockedPackagesFetched(Gson().fromJson(json, type))
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().log(e.message ?: "Exception while parsing blocked packages in ExoPlayerActivity:184")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val displayManager = getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        // More than one display counts as screen casting; if the organization restricts it,
        // playback is paused and a block is shown. Without that restriction, nothing is paused or
        // resumed here.
        if (displayManager.displays.size > 1) {
            if (presenter?.getOrganizationDetails()?.restrictScreenCast.asBoolean()) {
                pausePlayer()
                showScreenCastBlocked()
            }
        } else {
          if (isPlaybackBlocked()){
              pendingReload = true
              pausePlayer()
              showPlaybackBlocked()
          }else{
              hidePlaybackBlocked()
              onPlaybackUnblocked()
              if (pendingReload){
                  pendingReload = false
                  // As on a new intent, the old player is released and its ticks stopped first.
                  intervalDispose()
                  player?.release()
                  initPlayer(intent)
              }
              // Playback resumes on each unblocked single-display resume, including the first one
              // after onCreate.
              resumePlayer()
          }
        }
        presenter?.onViewResumed()
        // The harmful app check runs again on every resume.
        loadBlockedPackages()
    }

    @Suppress("DEPRECATION")
    private fun animateTap(view: View) {
        val animator = ValueAnimator()
        // Alpha goes 0 → 1 and back to 0 over 1.5 s, fading the increment or decrement label in
        // and out.
        animator.setFloatValues(*floatArrayOf(0.0f, 0.3f, 0.7f, 1.0f, 1.0f, 0.7f, 0.3f, 0.0f))
        animator.duration = 1500L
        val id = view.id
        // Fast-forward animates only while position is before duration; rewind, below, only while
        // position is above 0.
        fastForwardButton?.takeIf { id == it.id && (player?.currentPosition ?: Long.MAX_VALUE) < (player?.duration ?: Long.MIN_VALUE) }?.run {
            fastForwardButton?.setImageResource(R.drawable.ic_fforward_blank)
            // The icon is swapped to its blank version and turned 45 degrees;
            // createRotateAnimation's end handler restores it.
            fastForwardButton?.startAnimation(createRotateAnimation(fastForwardButton!!, R.drawable.ic_fforward, toDegrees = 45F))
            animator.addUpdateListener { fadeInIncrement(it) }
            animator.start()
        } ?: rewindButton?.takeIf { id == it.id && (player?.currentPosition ?: Long.MAX_VALUE) > 0 }?.run {
            rewindButton?.setImageResource(R.drawable.ic_rewind_blank)
            rewindButton?.startAnimation(createRotateAnimation(rewindButton!!, R.drawable.ic_rewind, toDegrees = -45F))
            animator.addUpdateListener { fadeInDecrement(it) }
            animator.start()
        }
    }

    private fun fadeInIncrement(animation: ValueAnimator) {
        controller?.findViewById<TextView>(R.id.tv_incr_val)?.alpha = (animation.animatedValue as? Float) ?: 0F
    }

    private fun fadeInDecrement(animation: ValueAnimator) {
        controller?.findViewById<TextView>(R.id.tv_dcr_val)?.alpha = (animation.animatedValue as? Float) ?: 0F
    }

    /**
     * Rotates view about its centre from fromDegrees to toDegrees in duration ms, with
     * acceleration. It then sets drawableRes and turns back in reverseDuration ms. fillAfter holds
     * each end angle until the next animation.
     */
    private fun createRotateAnimation(view: ImageView, drawableRes: Int, duration: Long = 200L, reverseDuration: Long = 100L, fromDegrees: Float = 0F, toDegrees: Float): Animation {
        val animation = RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animation.duration = duration
        animation.fillAfter = true
        animation.interpolator = AccelerateInterpolator()

        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                // turn the icon back to its starting angle and restore the full icon
                val reverse = RotateAnimation(toDegrees, fromDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                reverse.duration = reverseDuration
                reverse.fillAfter = true
                view.setImageResource(drawableRes)
                view.startAnimation(reverse)
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
        return animation
    }

    override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
        var consumed = false
        // While sampling, returning false leaves the touch to the view's normal handling.
        if (isSamplingEnabled) {
            return false
        }
        when (motionEvent!!.action) {
            MotionEvent.ACTION_DOWN -> {
                view?.run { touchStates.put(id, true) }
                consumed = true
            }

            MotionEvent.ACTION_UP -> {
                // A click fires only on ACTION_UP after an ACTION_DOWN on the same view. Clearing
                // the flag makes one press give one click.
                if (view != null && touchStates[view.id] == true) {
                    touchStates.put(view.id, false)
                    animateTap(view)
                    view.performClick()
                    consumed = true
                }
            }
        }
        return consumed
    }

    /**
     * Guards the one-time READY setup. initPlayer does not reset it, so a rebuilt player skips
     * that setup.
     */
    private var isFirstPlay = true

    private fun onSamplingTick(position: Long) {
        if (position != AppConstants.PLAYER_POSITION_UNKNOWN && isSamplingEnabled) {
            progressBar?.isEnabled = false
            // Example: samplingDuration 60000 and position 45000 show 15000 ms left; at 60000 or
            // more the session exits.
            leftTimeView?.text = getString(R.string.free_time, (samplingDuration - position).toTimeString())
            if (position >= samplingDuration) {
                exitSession()
            }
        }
    }

    /**
     * Starts itself on construction and ticks every 200 ms for totalTime - startTime ms; each tick
     * passes the player's current position to onSamplingTick.
     */
    inner class ProgressTimer(startTime: Long, totalTime: Long) : CountDownTimer(totalTime - startTime, 200L) {

        init {
            start()
        }

        override fun onTick(millisUntilFinished: Long) {
            onSamplingTick(player?.currentPosition ?: AppConstants.PLAYER_POSITION_UNKNOWN)
        }

        override fun onFinish() {
        }
    }

    /**
     * Main-thread scope for the harmful app check. exitSession cancels it, and an inactive scope
     * marks the session as over.
     */
    private var scope: CoroutineScope = MainScope()

    private var selectedQualityLabel: String? = null

    /**
     * Whether quality and speed controls are shown; set from PARAM_SHOW_DECORATION and turned off
     * while sampling.
     */
    private var showDecoration = true

    companion object {
        const val PARAM_VIDEO_TYPE = "PARAM_VIDEO_TYPE"
        const val PARAM_CONTENT = "PARAM_CONTENT"
        const val ABR_ALGORITHM = "abr_algorithm"
        const val PARAM_SHOW_DECORATION = "PARAM_SHOW_DECORATION"
        const val PARAM_FORMAT = "PARAM_FORMAT"
        const val PARAM_SAMPLING_DURATION = "PARAM_SAMPLING_DURATION"
        const val PARAM_SAMPLING_ENABLED = "PARAM_SAMPLING_ENABLED"

        /**
         * Builds a normal playback intent. PARAM_FORMAT is added only when non-empty; without it,
         * playUrl treats the stream as HLS.
         */
        fun createIntent(
            context: Context,
            content: ContentBaseModel,
            screenType: Int? = -1,
            format: String? = null,
            showDecoration: Boolean = true
        ): Intent {
            return Intent(context, OnlineExoPlayerActivity::class.java)
                .putExtra(PARAM_CONTENT, content)
                .putExtra(PARAM_VIDEO_TYPE, screenType)
                .putExtra(PARAM_SHOW_DECORATION, showDecoration)
                .apply {
                    if (format.isNotNullOrEmpty()) {
                        putExtra(PARAM_FORMAT, format)
                    }
                }
        }

        /**
         * Builds a sampling intent; samplingDuration is in milliseconds of player position,
         * compared in onSamplingTick.
         */
        fun createSamplingIntent(
            context: Context,
            content: ContentBaseModel,
            screenType: Int?,
            samplingEnabled: Boolean,
            samplingDuration: Long
        ): Intent {
            return Intent(context, OnlineExoPlayerActivity::class.java)
                .putExtra(PARAM_CONTENT, content)
                .putExtra(PARAM_VIDEO_TYPE, screenType)
                .putExtra(PARAM_SAMPLING_ENABLED, samplingEnabled)
                .putExtra(PARAM_SAMPLING_DURATION, samplingDuration)
        }

    }
}
