/*
 * Plays one video item in ExoPlayer, either from a local download or as an HLS stream, and
 * enforces the item's watch limits while it plays. onCreate reads the item and mode from the
 * intent, secures the window and calls initPlayer. initPlayer builds the player and media source,
 * then binds the controller views, wires their listeners and starts the one-second watch timer, in
 * that order. The timer, the lifecycle callbacks and the blocked-app check all stop playback
 * through pausePlayback. Every exit path goes through finishWithCleanup, which reports the
 * remaining duration or the last position to SubscriberUpdateService before releasing the player.
 */
package co.valmera.app.ui.common.offline.player

import android.animation.ValueAnimator
import android.annotation.TargetApi
import android.app.AlertDialog
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.jwplayer.updatesubscriberservice.SubscriberUpdateService
import co.valmera.app.utils.RevolveTextView

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.trackselection.RandomTrackSelection
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import lib.app.core.data.model.offline.DownloadItem
import lib.app.core.ui.common.offline.tracker.DownloadTracker
import app.core.base.ui.common.offline.player.OptionClickListener
import app.core.base.ui.common.offline.player.SpeedOption
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.dialogs.ConfirmDialogFragment
import co.valmera.app.ui.common.utils.listeners.ConfirmDialogListener
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DateUtils2
import co.valmera.app.utils.HarmfulAppChecker

import io.reactivex.Observable

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import timber.log.Timber

import java.util.ArrayList
import java.util.concurrent.TimeUnit

class ExoPlayerActivity : BaseActivity(), Player.Listener, View.OnTouchListener {

    companion object {

        /**
         * The default type of -1 is the value onCreate reads as offline playback, so callers pass
         * another number to select HLS streaming.
         */
        fun createIntent(context: Context, content: DownloadItem, type: Int? = -1): Intent {
            return Intent(context, ExoPlayerActivity::class.java).putExtra("PARAM_CONTENT", content)
                    .putExtra("PARAM_TYPE", type)
        }
    }

    /**
     * Mirrors the current layout; setFullscreen writes it and onConfigurationChanged derives it
     * from the orientation.
     */
    private var fullscreen: Boolean = false
    /**
     * Set just before entering picture-in-picture so that the onPause which follows does not pause
     * the video.
     */
    private var inPictureInPicture: Boolean = false
    /**
     * Kept in step with the player by onIsPlayingChanged, pausePlayback and resumePlayback; the
     * watch timer counts a tick only while it is true.
     */
    private var playing: Boolean = false
    /**
     * Counts timer ticks that arrived while playing, so it is roughly whole seconds of actual
     * playback, not wall-clock time.
     */
    private var watchedSeconds: Long = 0
    /**
     * Holds the item's durationLimit, or -1 when there is none; it is compared against
     * watchedSeconds converted to milliseconds, so the arithmetic treats it in milliseconds.
     */
    private var durationSeconds: Long = 0
    /**
     * Disposed in showRestrictionDialog, onNewIntent and finishWithCleanup so a rebuilt or
     * finished player leaves no ticking timer behind.
     */
    private var timerSubscription: Disposable? = null
    private var restrictionDialog: ConfirmDialogFragment? = null
    /**
     * Cancelled in finishWithCleanup; the blocked-app check launches its coroutines here.
     */
    private var scope = MainScope()

    //Widgets
    private var playButton: ImageView? = null
    private var pauseButton: ImageView? = null
    private var rewindButton: ImageView? = null
    private var forwardButton: ImageView? = null
    private var qualityLayout: View? = null
    private var fullscreenLayout: View? = null
    private var speedLayout: View? = null
    private var backButton: View? = null
    private var titleView: TextView? = null
    private var speedView: TextView? = null
    private var fullscreenStateView: TextView? = null
    private var leftTimeView: TextView? = null
    private var progressBar: DefaultTimeBar? = null
    private var controllerView: PlayerControlView? = null

    /**
     * Set when onResume blocks playback for casting, so the next clean onResume rebuilds the
     * player with initPlayer before resuming.
     */
    private var wasCastingBlocked = false
    private var selectedSpeedOption: SpeedOption? = null
    private var speedPopup: PopupWindow? = null
    private var content: DownloadItem? = null
    private var player: SimpleExoPlayer? = null
    private var downloadManager: DownloadTracker? = null

    /**
     * Index order matters: the speed menu item ids are the random base plus these indexes.
     */
    private var speedOptions: ArrayList<SpeedOption> = arrayListOf()
    /**
     * Only speeds above 1 are kept here; anything at or below 1 is stored as 1.
     */
    private var playbackSpeed: Float = 1f
    private var isOffline: Boolean = true
    /**
     * Keyed by view id: true between ACTION_DOWN and the matching ACTION_UP on the rewind or
     * forward button.
     */
    private var touchStates: MutableMap<Int, Boolean> = mutableMapOf()


    // Define all possible speed options
    private fun initSpeedOptions() {
        // The list is rebuilt from scratch each call, and the 1X entry at index 1 is the default
        // selection that showSpeedMenu clicks on build.
        speedOptions = ArrayList()
        speedOptions.add(SpeedOption(0.5f, "0.5X"))
        speedOptions.add(SpeedOption(1.0f, "1X NORMAL"))
        speedOptions.add(SpeedOption(1.25f, "1.25X"))
        speedOptions.add(SpeedOption(1.5f, "1.5X"))
        speedOptions.add(SpeedOption(2.0f, "2X"))
        speedOptions.add(SpeedOption(2.25f, "2.25X"))
        speedOptions.add(SpeedOption(2.5f, "2.5X"))
        selectedSpeedOption = speedOptions[1]
    }


    private fun hideSystemUi() {
        // From API 19 the immersive-sticky flags are used; older devices only hide the status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            hideSystemUiApi19()
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        }
    }


    /**
     * Counts ticks that played; the count update is sent once per timer run, when this reaches 5.
     */
    private fun startWatchTimer() {
        var count = 0
        // No timer runs unless the item is limited by duration or by watch count.
        if (content?.durationRestricted != AppConstants.YesNo.YES.value && content?.countRestricted != AppConstants.YesNo.YES.value) return
        // timer(1 s).repeat() emits about once per second forever until disposed; work runs on io
        // but the handler runs on the main thread so it can touch views and the player.
        timerSubscription = Observable.timer(1, TimeUnit.SECONDS).repeat()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Checked every tick so casting that starts mid-playback pauses the video
                    // without waiting for onResume.
                    if (isCastingBlocked()) {
                        pausePlayback()
                    }
                    if (playing) {
                        watchedSeconds++
                        if (count <= 5) count++
                    }
                    if (content?.durationRestricted == AppConstants.YesNo.YES.value) {
                        // Example: durationSeconds 600000 and watchedSeconds 600 give 600000 -
                        // 600000 = 0, so the dialog opens on that tick.
                        if (durationSeconds - TimeUnit.SECONDS.toMillis(watchedSeconds) <= 0) {
                            showRestrictionDialog()
                        }
                    }
                    // count stops growing at 6, so the count update goes out once, when the fifth
                    // played tick arrives.
                    if (count == 5) {
                        count++
                        if (content?.countRestricted == AppConstants.YesNo.YES.value && isOffline) {
                            // Only offline playback reports the watch count.
                            sendWatchCountUpdate()
                        }
                    }
                }
    }

    private fun setupListeners() {
        // Registers this activity so onIsPlayingChanged keeps the playing flag current.
        player?.addListener(this)
        val playerView = findViewById<PlayerView>(R.id.player_view)
        playerView.visibility = View.VISIBLE
        playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        // Needs speedLayout, so it must run after bindControllerViews has looked the controller
        // views up.
        showSpeedMenu()

        speedLayout?.setOnClickListener {
            // The popup is anchored to the progress bar at the bottom, and the controller is
            // hidden so it does not cover the menu.
            speedPopup?.showAtLocation(controllerView?.findViewById<DefaultTimeBar>(R.id.exo_progress), Gravity.BOTTOM, 0, 0)
            controllerView?.hide()
        }
        fullscreenLayout?.setOnClickListener { setFullscreen(!fullscreen) }

        backButton?.setOnClickListener { finishWithCleanup() }
        // Both seek buttons go through onTouch, which plays the seek animation before passing the
        // click on.
        rewindButton?.setOnTouchListener(this)
        forwardButton?.setOnTouchListener(this)
    }


    private fun initPlayer(intent: Intent?) {
        // Only offline items carry a duration limit; for streams durationSeconds keeps its
        // previous value.
        if (isOffline) {
            durationSeconds = if (content?.durationLimit != null) content?.durationLimit!! else -1
        }
        val abrAlgorithm = intent?.getStringExtra("abr_algorithm")
        var trackSelectionFactory: ExoTrackSelection.Factory
        // A missing extra or "default" selects adaptive track selection, "random" selects random
        // selection, and any other value shows an error and closes the screen.
        when (abrAlgorithm) {
            null, "default" -> {
                trackSelectionFactory = AdaptiveTrackSelection.Factory()
            }
            "random" -> {
                trackSelectionFactory = RandomTrackSelection.Factory()
            }
            else -> {
                showToast(R.string.error_unrecognized_abr_algorithm)
                finish()
                return
            }
        }
        val preferExtensionDecoders =
                intent?.getBooleanExtra("prefer_extension_decoders", false) ?: false

        val renderersFactory =
                (application as ValmeraApplication).createRenderersFactory(
                        preferExtensionDecoders
                )
        val trackSelector = DefaultTrackSelector(this, trackSelectionFactory)
        // playWhenReady is set before preparing, so playback starts as soon as the media is ready.
        player = SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).build().also {
            it.playWhenReady = true
        }
        findViewById<PlayerView>(R.id.player_view).player = player
        // A missing or empty suffix falls back to an empty string, so the !! on the next line has
        // a value in both branches.
        val magic = if (content?.magicSuffix.isNullOrEmpty()) "" else content?.magicSuffix
        (application as ValmeraApplication).setMagicSuffix(magic!!)
        (application as ValmeraApplication).setPendingIndex(
                if (content == null || content?.pendingIndex == null || !content?.pendingIndex
                                ?.let { ViewUtils.intToBoolean(it) }!!
                ) 0 else 1
        )
        (application as ValmeraApplication).setEncryptionMode(
                if (content?.encryptionMode != null) content?.encryptionMode!! else 0
        )
        // These application settings are stored before the data source factories are requested
        // from the application.
        val dataSourceFactory: DataSource.Factory =
                (application as ValmeraApplication).createOfflineDataSourceFactory()
        val httpFactory = (application as ValmeraApplication).createHttpFactory()
        // Offline playback needs a stored download request for the item's URL; without one
        // mediaSource is null and the player is left unprepared.
        val mediaSource = if (isOffline) {
            downloadManager?.getDownloadRequest(Uri.parse(content?.url))?.let {
                DownloadHelper.createMediaSource(
                        it,
                        dataSourceFactory
                )
            }
        } else {
            // Streams are read as HLS through the HTTP factory.
            HlsMediaSource.Factory(httpFactory)
                    .createMediaSource(MediaItem.fromUri(Uri.parse(content?.url)))
        }
        this.fullscreen = false
        player?.apply {
            if (mediaSource != null) {
                setMediaSource(mediaSource)
                prepare()
                // Resumes from the stored lastSeek position, or from the start when none is
                // stored.
                seekTo(content?.lastSeek ?: 0L)
            }
        }
        // Binding, listeners and timer depend on the player and its view existing, so they run
        // last and in this order.
        bindControllerViews()
        setupListeners()
        startWatchTimer()
    }

    private fun bindControllerViews() {
        val playerView = findViewById<PlayerView>(R.id.player_view)
        // All controls are looked up inside the ExoPlayer controller view by layout id; any id
        // missing from the layout leaves its field null.
        controllerView = playerView.findViewById(R.id.exo_controller)
        playButton = controllerView?.findViewById(R.id.exo_play)
        pauseButton = controllerView?.findViewById(R.id.exo_pause)
        rewindButton = controllerView?.findViewById(R.id.exo_rew)
        forwardButton = controllerView?.findViewById(R.id.exo_ffwd)
        fullscreenLayout = controllerView?.findViewById(R.id.ll_fullscreen)
        progressBar = controllerView?.findViewById(R.id.exo_progress)
        backButton = controllerView?.findViewById(R.id.iv_back)
        qualityLayout = controllerView?.findViewById(R.id.ll_quality)
        speedLayout = controllerView?.findViewById(R.id.ll_speed)
        titleView = controllerView?.findViewById(R.id.tv_video_title)
        leftTimeView = controllerView?.findViewById(R.id.tv_left_time)
        fullscreenStateView = controllerView?.findViewById(R.id.tv_fullscreen_state)
        speedView = controllerView?.findViewById(R.id.tv_speed)

        titleView?.text = content?.title
        // The label starts at 1X here; showSpeedMenu then clicks the selected option, which
        // rewrites it through setPlaybackSpeed.
        speedView?.text = getString(R.string.speed, "1X")
        // The remaining-time label and the quality control are always hidden on this screen.
        leftTimeView?.visibility = ViewUtils.booleanToVisibility(false)
        qualityLayout?.visibility = ViewUtils.booleanToVisibility(false)
        playerView.useController = true
    }

    private fun pausePlayback() {
        // The rotation view is paused together with the player so both stay in step.
        findViewById<RevolveTextView>(R.id.rotationView).pauseRevolving()
        player?.playWhenReady = false
        playing = false
    }

    override fun onBlockedPackagesFetched(blockedPackages: ArrayList<String>) {
        // Runs on the main-thread scope, so the dialog below can be shown directly from the
        // callback.
        scope.launch {
            val harmfulAppChecker = HarmfulAppChecker(this@ExoPlayerActivity)
            harmfulAppChecker.findHarmfulPackages(blockedPackages, object : HarmfulAppChecker.HarmfulPackageListener {
                override fun onHarmfulPackagesFound(harmfulPackageNames: List<String>) {
                    // Acts only while the launching coroutine is still active and at least one
                    // harmful package was found.
                    if (isActive && harmfulPackageNames.isNotEmpty()) {
                        val bundle = Bundle()
                        // The names are joined with the default separator for the analytics event,
                        // and with line breaks for the dialog message.
                        bundle.putString("app_name", harmfulPackageNames.joinToString())
                        FirebaseAnalytics.getInstance(this@ExoPlayerActivity)
                                .logEvent("recording", bundle)
                        pausePlayback()
                        // Not cancelable, so the only way out is the button, and that closes the
                        // player.
                        AlertDialog.Builder(this@ExoPlayerActivity)
                                .setTitle(R.string.warning)
                                .setMessage(getString(R.string.please_uninstall_following_apps) + harmfulPackageNames.joinToString(separator = "\n"))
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
            })
        }
    }

    private fun sendWatchCountUpdate() {
        // PARAM_TYPE 1 marks a watch-count update; the duration and seek updates below use 2 and
        // 3.
        val intent = Intent(this, SubscriberUpdateService::class.java)
        intent.putExtra("PARAM_TYPE", 1)
        intent.putExtra("PARAM_ID", content?.id)
        intent.putExtra("PARAM_TIME_STAMP", DateUtils2.getFormattedCurrentTime("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"))
        // Sends one less than the remaining count, so remainingCount 3 sends 2 and a missing count
        // is treated as 1 and sends 0.
        intent.putExtra("PARAM_COUNT", (if (content?.remainingCount != null) content?.remainingCount else 1)!!.minus(1))
        startService(intent)
    }

    private fun sendDurationUpdate() {
        val intent = Intent(this, SubscriberUpdateService::class.java)
        intent.putExtra("PARAM_TYPE", 2)
        intent.putExtra("PARAM_ID", this.content?.id)
        intent.putExtra("PARAM_TIME_STAMP", DateUtils2.getFormattedCurrentTime("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"))
        // Remaining allowance in milliseconds; for example, durationSeconds 600000 and
        // watchedSeconds 120 send 600000 - 120000 = 480000.
        intent.putExtra("PARAM_DURATION", durationSeconds - TimeUnit.SECONDS.toMillis(watchedSeconds))
        // The player's current position in milliseconds, or null if there is no player.
        intent.putExtra("PARAM_LAST_SEEK", player?.currentPosition)
        startService(intent)
    }

    private fun sendSeekUpdate() {
        val intent = Intent(this, SubscriberUpdateService::class.java)
        intent.putExtra("PARAM_TYPE", 3)
        intent.putExtra("PARAM_ID", this.content?.id)
        intent.putExtra("PARAM_TIME_STAMP", DateUtils2.getFormattedCurrentTime("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"))
        intent.putExtra("PARAM_LAST_SEEK", player?.currentPosition)
        startService(intent)
    }

    @TargetApi(19)
    private fun hideSystemUiApi19() {
        // Sticky immersive mode lets a swipe show the bars briefly; onWindowFocusChanged reapplies
        // this when focus returns.
        window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LOW_PROFILE or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    private fun setPlaybackSpeed(option: SpeedOption?) {
        if (option != null) {
            // An option whose speed is null has no parameters, so the !! below throws for it while
            // a player exists.
            val parameter = option.speed?.let { PlaybackParameters(it) }
            if (this.player != null) {
                this.player?.setPlaybackParameters(parameter!!)
            }
            // Examples: 0.5 stores 1, 1.25 stores 1.25 and 2.5 stores 2.5.
            playbackSpeed = (option.speed ?: 1f).takeIf { it > 1.0f } ?: 1f
            // Only the text before the first space is shown, so "1X NORMAL" appears as "1X".
            speedView?.text = getString(R.string.speed, option.label?.split(" ")?.get(0))
            selectedSpeedOption = option
        }
    }

    private fun showSpeedMenu() {
        // Returns before any popup exists when the controller has no speed control, so the speed
        // click handler then finds speedPopup null.
        if (speedLayout == null) return
        var selectedView: View? = null
        val inflater = LayoutInflater.from(this)
        val popUpView = inflater.inflate(R.layout.horizontal_popup_menu, null)
        // The last argument makes the popup focusable, so it takes touches and is closed by back
        // or an outside tap.
        speedPopup = PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        speedPopup?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Random base for the ids of the menu items
        val menuIdBase = randomMenuIdBase()
        // Receives a lookup from index to option that returns null out of range, the speed setter,
        // the id base and the popup.
        val clickListener = OptionClickListener(
                { speedOptions.getOrNull(it) },
                { setPlaybackSpeed(it) },
                menuIdBase,
                speedPopup
        )
        // Clears any previous items so the menu holds exactly one row per speed option.
        popUpView.findViewById<LinearLayout>(R.id.menu_container)?.removeAllViews()
        speedOptions.forEachIndexed { index, option ->
            val item = inflater.inflate(R.layout.menu_item_simple_tv, popUpView.findViewById<LinearLayout>(R.id.menu_container), false)
            // The id encodes the option's index on top of the base; for example, base 40 gives ids
            // 40 to 46 for the seven options.
            item.id = menuIdBase + index
            (item as? TextView)?.text = option.label
            item.setOnClickListener(clickListener)
            popUpView.findViewById<LinearLayout>(R.id.menu_container)?.addView(item)
            if (option == selectedSpeedOption) {
                selectedView = item
            }
        }
        // Clicking the selected row runs the normal click handler once, which applies that speed
        // and updates the label.
        selectedView?.performClick()
    }


    private fun showRestrictionDialog() {
        pausePlayback()
        // The timer is stopped so the dialog is requested once, not on every following tick.
        timerSubscription?.dispose()
        // Shown only when it is not already visible; the negative action does nothing, and only
        // the positive action closes the player.
        if (restrictionDialog != null && !restrictionDialog!!.isVisible) {
            restrictionDialog?.setListener(object :
                    ConfirmDialogListener {
                override fun onPositiveClick() {
                    restrictionDialog?.dismiss()
                    finishWithCleanup()
                }

                override fun onNegativeClick() {

                }
            })
            restrictionDialog?.show(supportFragmentManager, ConfirmDialogFragment.TAG)
        }
    }

    private fun resumePlayback() {
        // The counterpart of pausePlayback; it restarts the rotation view as well as the player.
        findViewById<RevolveTextView>(R.id.rotationView).startRevolving()
        player?.playWhenReady = true
        playing = true
    }

    /**
     * Both branches give the player view the same MATCH_PARENT size; they differ in window flags,
     * action bar, icon, label and locked orientation.
     */
    private fun setFullscreen(value: Boolean) {
        this.fullscreen = value
        val fullscreenButton = controllerView?.findViewById<ImageView>(R.id.iv_fullscreen)
        if (this.fullscreen) {
            fullscreenButton?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exo_controls_fullscreen_exit))
            val layoutParams = ConstraintLayout
                    .LayoutParams(
                            ConstraintLayout.LayoutParams.MATCH_PARENT,
                            ConstraintLayout.LayoutParams.MATCH_PARENT
                    )
            supportActionBar?.hide()
            window
                    .setFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN
                    )
            findViewById<PlayerView>(R.id.player_view).layoutParams = layoutParams
            // Locks landscape; onConfigurationChanged later unlocks it if the system auto-rotate
            // setting is on.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            fullscreen = true
            fullscreenStateView?.text = getString(R.string.exit_fullscreen)
        } else {

            fullscreenButton?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exo_controls_fullscreen_enter))
            val layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            // FORCE_NOT_FULLSCREEN brings the status bar back, overriding the FLAG_FULLSCREEN set
            // by the other branch.
            window
                    .setFlags(
                            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                    )

            supportActionBar?.show()
            findViewById<PlayerView>(R.id.player_view).layoutParams = layoutParams
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            fullscreen = false
            fullscreenStateView?.text = getString(R.string.fullscreen)
        }
    }

    /**
     * Every exit goes through here: back, the back button, the restriction dialog and onDestroy.
     */
    private fun finishWithCleanup() {
        pausePlayback()
        // Duration-limited offline items report the remaining allowance, other offline items only
        // the last position, and streams report nothing.
        if (isOffline) {
            (if (content?.durationRestricted == AppConstants.YesNo.YES.value) {
                sendDurationUpdate()
            } else {
                sendSeekUpdate()
            })
        }
        // The timer is stopped before the player is released so no tick touches a released player.
        timerSubscription?.dispose()
        player?.release()
        val intent = Intent()
        setResult(RESULT_OK, intent)
        // Cancels blocked-app checks still running so their dialog cannot appear after the screen
        // closes.
        scope.cancel()
        finish()
    }

    override fun onBackPressed() =
            finishWithCleanup()

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Fullscreen follows the new orientation: landscape enters it and anything else leaves it.
        this.fullscreen = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        setFullscreen(fullscreen)
        // When system auto-rotate is on, the orientation lock just set by setFullscreen is
        // released so the sensor can rotate the screen again.
        if (Settings.System.getInt(this.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)
                == 1
        ) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the window out of screenshots, recordings and non-secure displays.
        window?.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
        )
        setContentView(R.layout.exoplayer_activity)
        // Any extra that is not a DownloadItem leaves content null; the code below then falls back
        // to defaults and empty values.
        this.content = intent?.getSerializableExtra("PARAM_CONTENT") as? DownloadItem
        // Built once here and reused; showRestrictionDialog only attaches its listener and shows
        // it.
        restrictionDialog =
                ConfirmDialogFragment.newInstance(
                        "",
                        getString(R.string.ok),
                        resources.getString(R.string.video_restriction_title),
                        resources.getString(R.string.video_restriction_text)
                )
        downloadManager = (application as ValmeraApplication).downloadTracker
        // A missing PARAM_TYPE also reads as -1, so offline is the default mode.
        isOffline = intent.getIntExtra("PARAM_TYPE", -1) == -1
        initSpeedOptions()
        // When casting is blocked, no player is built here and nothing below runs.
        if (isCastingBlocked()) {
            showCastingBlockedView()
            return
        }
        // System UI is hidden before the player is built; the blocked-app check runs last, once
        // the player exists for it to pause.
        hideSystemUi()
        initPlayer(intent)
        loadBlockedPackages()
    }


    override fun onDestroy() {
        // Runs the same cleanup as a user exit, including the offline progress report.
        finishWithCleanup()
        super.onDestroy()
    }


    override fun onIsPlayingChanged(isPlaying: Boolean) {
        playing = isPlaying
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The old timer and player are discarded before a new player is built; content and
        // isOffline keep the values read in onCreate, and only the ABR and decoder extras come
        // from the new intent.
        timerSubscription?.dispose()
        player?.release()
        initPlayer(intent)
    }


    override fun onPause() {
        super.onPause()
        // In picture-in-picture the activity is paused but still on screen, so the video keeps
        // playing.
        if (!inPictureInPicture) {
            pausePlayback()
        }
    }

    override fun onPictureInPictureModeChanged(
            isInPictureInPictureMode: Boolean,
            newConfig: Configuration?
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        inPictureInPicture = isInPictureInPictureMode
        // The controls are hidden inside the small picture-in-picture window and come back when it
        // is closed.
        findViewById<PlayerView>(R.id.player_view).useController = !isInPictureInPictureMode
    }

    override fun onResume() {
        super.onResume()
        val dm = getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        // More than one display means the screen is also being shown elsewhere; playback stops
        // there only when the stored screen-cast preference is on, and nothing in this branch
        // resumes it.
        if (dm.displays.size > 1) {
            if (ViewUtils.intToBoolean(getScreenCastRestriction())) {
                pausePlayback()
                showScreenCastRestrictedView()
            }
        } else if (isCastingBlocked()) {
            wasCastingBlocked = true
            pausePlayback()
            showCastingBlockedView()
        } else {
            hideCastingBlockedView()
            hideScreenCastRestrictedView()
            if (wasCastingBlocked) {
                wasCastingBlocked = false
                // Playback was blocked while away, so the player is rebuilt before it is resumed.
                initPlayer(intent)
            }
            resumePlayback()
        }
        // Runs on every resume, so packages installed while away are caught too.
        loadBlockedPackages()
    }


    override fun onStop() {
        super.onStop()
        pausePlayback()
        // Only a duration-limited offline item in picture-in-picture reports its remaining
        // allowance when stopped.
        if (isOffline && inPictureInPicture) {
            if (content?.durationRestricted == AppConstants.YesNo.YES.value) {
                sendDurationUpdate()
            }
        }
    }


    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // A null event throws here.
        when (event!!.action) {
            MotionEvent.ACTION_DOWN -> {
                // Consuming DOWN is required for this view to receive the matching UP.
                v?.let { touchStates[it.id] = true }
                return true
            }
            MotionEvent.ACTION_UP -> {
                // UP counts only after a DOWN on the same view; the click itself is replayed with
                // performClick so the button's own seek action still runs.
                if (v != null && touchStates[v.id] == true) {
                    touchStates[v.id] = false
                    animateSeekIndicator(v)
                    v.performClick()
                    return true
                }
            }
        }
        // Other actions, such as MOVE or CANCEL, are not consumed; CANCEL leaves the view's
        // pressed state set to true.
        return false
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Picture-in-picture needs API 26 and device support; otherwise leaving the app just
        // pauses in onPause.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            val params = PictureInPictureParams.Builder().setAspectRatio(Rational(2, 1))
                    .build()
            // Set before entering, because onPause arrives next and would otherwise pause
            // playback.
            inPictureInPicture = true
            enterPictureInPictureMode(params)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Reapplies immersive mode whenever the window regains focus, since dialogs or system
            // gestures can bring the bars back.
            hideSystemUi()
        }
    }

    private fun animateSeekIndicator(v: View) {
        val animator = ValueAnimator()
        // The alpha values rise to 1, hold, and fall back to 0, so the seek label fades in and out
        // over 1500 ms.
        animator.setFloatValues(0.0f, 0.3f, 0.7f, 1.0f, 1.0f, 0.7f, 0.3f, 0.0f)
        animator.duration = 1500
        when {
            v.id == forwardButton?.id -> {
                // Forward animates only before the end; with no player, Long.MAX_VALUE <
                // Long.MIN_VALUE is false, so nothing animates.
                if ((player?.currentPosition ?: Long.MAX_VALUE) < (player?.duration
                                ?: Long.MIN_VALUE)
                ) {
                    // The blank icon is shown while rotating; createRotateAnimation puts the full
                    // icon back when it ends.
                    forwardButton?.setImageResource(R.drawable.ic_fforward_blank)
                    forwardButton?.let { it.startAnimation(createRotateAnimation(it, R.drawable.ic_fforward, toDegrees = 45.0f)) }
                    animator.addUpdateListener { animation ->
                        controllerView?.findViewById<TextView>(R.id.tv_incr_val)?.apply { this.alpha = animation.animatedValue as? Float ?: 0.0f }
                    }
                    animator.start()
                }
            }
            v.id == rewindButton?.id -> {
                // Rewind animates only after the start; with no player the fallback MAX_VALUE
                // still passes this check.
                if ((player?.currentPosition ?: Long.MAX_VALUE) > 0) {
                    rewindButton?.setImageResource(R.drawable.ic_rewind_blank)
                    rewindButton?.let { it.startAnimation(createRotateAnimation(it, R.drawable.ic_rewind, toDegrees = -45.0f)) }
                    animator.addUpdateListener { animation ->
                        controllerView?.findViewById<TextView>(R.id.tv_dcr_val)?.apply { this.alpha = animation.animatedValue as? Float ?: 0.0f }
                    }
                    animator.start()
                }
            }

        }
    }

    private fun loadBlockedPackages() {
        val prefs = getSharedPreferences("blocked_packages", Context.MODE_PRIVATE)
        val jsonPackages = prefs.getString("packages", null)
        // A missing or empty stored list skips the check entirely.
        if (!TextUtils.isEmpty(jsonPackages)) {
            try {
                val type = object : TypeToken<ArrayList<String>>() {}.type
                // The stored value must be a JSON array of strings; anything else throws and is
                // logged below.
                val parsed: ArrayList<String> = Gson().fromJson(jsonPackages, type)
                onBlockedPackagesFetched(parsed)
            } catch (e: Exception) {
                // Parse failures are only logged to Crashlytics, and playback carries on without
                // the check.
                FirebaseCrashlytics.getInstance().log(e.message ?: "Exception while parsing blocked packages in ExoPlayerActivity:184")
            }
        }
    }

    /**
     * Math.random() is in [0, 1), so this yields 7 up to 106 after truncation.
     */
    private fun randomMenuIdBase(): Int = (Math.random() * 100 + 7).toInt()

    private fun getScreenCastRestriction(): Int {
        // Stored as an int and read through intToBoolean in onResume; a missing value reads as 0.
        return getSharedPreferences("valmera_pref_app", Context.MODE_PRIVATE)
                .getInt("PREF_KEY_RESTRICT_SCREEN_CAST", 0)
    }

    private fun createRotateAnimation(
            v: ImageView?,
            resourceId: Int,
            animDuration: Long = 200,
            animLoopDuration: Long = 100,
            fromDegrees: Float = 0.0f,
            toDegrees: Float
    ): Animation {
        // Rotates around the view's centre; fillAfter keeps the end angle until the return
        // animation starts.
        return RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = animDuration
            fillAfter = true
            interpolator = AccelerateInterpolator()
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationRepeat(animation: Animation?) {}

                override fun onAnimationEnd(animation: Animation?) {
                    // Rotate back, then restore the icon
                    val rotateAnim = RotateAnimation(toDegrees, fromDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
                        duration = animLoopDuration
                        fillAfter = true
                        interpolator = AccelerateInterpolator()
                        setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationStart(animation: Animation?) {}
                            override fun onAnimationRepeat(animation: Animation?) {}

                            override fun onAnimationEnd(animation: Animation?) {
                                // Restores the full icon that animateSeekIndicator swapped for the
                                // blank one.
                                v?.setImageResource(resourceId)
                            }
                        })
                    }
                    v?.startAnimation(rotateAnim)
                }

            })
        }
    }


}
