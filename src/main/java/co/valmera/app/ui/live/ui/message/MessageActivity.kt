/*
 * Shows a fullscreen messaging panel for a live session that takes half the screen, with chat and
 * room tabs, plus a settings tab for tutors. onCreate sizes the panel from the intent's
 * orientation mode, then initViews reads the intent extras, builds the session-ended dialog and
 * the banner handler, and subscribes to the session event bus. Events are delivered on the main
 * thread, and handleLiveEvent then updates the room tab title, shows the ended dialog or changes
 * the connection banner. Back and cancel finish with RESULT_OK, while confirming the ended dialog
 * finishes with RESULT_CANCELED.
 */
package co.valmera.app.ui.live.ui.message

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.custom.NonSwipableViewPager
import com.google.android.material.tabs.TabLayout
import co.valmera.app.ui.stream.tools.panel.settings.SettingsFragment
import co.valmera.app.ui.live.LiveSessionHolder
import co.valmera.app.ui.live.events.ConnectionStatusEvent
import co.valmera.app.ui.live.events.LiveEvent
import co.valmera.app.ui.live.events.ParticipantCountEvent
import co.valmera.app.ui.live.events.SessionEndedEvent
import co.valmera.app.ui.live.message.chat.ChatFragment
import co.valmera.app.ui.live.message.room.RoomFragment
import co.valmera.app.utils.ErrorLogger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class MessageActivity : BaseActivity() {

    /**
     * Set once any status banner has been shown and never reset, so later status changes first
     * cancel a pending hide task.
     */
    private var bannerShown: Boolean = false
    private var userId: Int = 0
    /**
     * Holds the event-bus subscription, which is disposed in onDestroy.
     */
    private var disposables: CompositeDisposable = CompositeDisposable()
    private var targetName: String? = null
    private var rtmToken: String? = null
    /**
     * Built in initViews before the subscription starts, because handleLiveEvent dereferences it
     * with !!.
     */
    private var sessionEndedDialog: AlertDialog? = null
    private var handler: Handler? = null
    private var hideBannerTask: Runnable? = null
    /**
     * Starts at 1 and is then replaced by the session holder's count in initViews and by each
     * ParticipantCountEvent.
     */
    private var participantCount: Int = 1
    private val defaultTitle: String = ""

    fun hideInternetBanner() {
        findViewById<TextView>(R.id.tv_internet_banner).visibility = View.GONE
    }
    // Tapping the banner reconnects once the connection has been aborted.
    fun onInternetBannerClick(view: android.view.View) {
        // Only the exact "ABORTED" state with a known target starts a reconnect, and any other
        // state leaves the tap without effect. The old connection is dropped before connecting
        // again with the token and ids read from the intent.
        if (LiveSessionHolder.getInstance().getConnectionState().contentEquals("ABORTED") && targetName != null) {
            LiveSessionHolder.getInstance().disconnect()
            LiveSessionHolder.getInstance().connect(rtmToken, userId, targetName!!, true)
        }
    }
    fun onCancelClick(view: android.view.View) {
        onBackPressed()
    }
    /**
     * Resets the application's retry count to -1 before the activity closes with RESULT_CANCELED.
     */
    fun onSessionEndedOk(di: DialogInterface, i: Int) {
        (application as ValmeraApplication).retryCount = -1
        endSessionWithCancel()
    }
    


    /**
     * LiveEvent types other than these three are ignored.
     */
    private fun handleLiveEvent(event: LiveEvent) {
        when (event) {
            is ParticipantCountEvent -> {
                participantCount = event.count
                updateRoomTabTitle()
            }
            is SessionEndedEvent -> {
                // The isShowing check stops a repeated SessionEndedEvent from rewriting the
                // message or showing the dialog a second time.
                if (!sessionEndedDialog!!.isShowing) {
                    setDialogMessage(sessionEndedDialog, event.reason)
                    sessionEndedDialog?.show()
                }
            }
            is ConnectionStatusEvent -> showConnectionStatus(handler, hideBannerTask, event.state)
        }
    }

    private fun logEventError(e: Throwable) {
        // Only the message is wrapped in a new Exception, so the original throwable's type and
        // stack trace are not passed on.
        ErrorLogger.logException(Exception(e.message))
    }

    private fun applyPortraitLayout() {
        // Uses the system display metrics, so a 1920px-tall display gives a 960px panel height.
        val height = Resources.getSystem().displayMetrics.heightPixels / 2
        findViewById<RelativeLayout>(R.id.ll_message_main).layoutParams.height = height
    }

    private fun applyLandscapeLayout() {
        val width = Resources.getSystem().displayMetrics.widthPixels / 2
        val height = Resources.getSystem().displayMetrics.heightPixels / 2

        // Takes the larger of the half-width and half-height. For example, metrics of 1080x2340
        // give 540 and 1170, so the width becomes 1170. The height is left unchanged.
        if (height > width) {
            findViewById<RelativeLayout>(R.id.ll_message_main).layoutParams.width = height
        } else {
            findViewById<RelativeLayout>(R.id.ll_message_main).layoutParams.width = width
        }

    }

    private fun initViews() {
        userId = intent.getIntExtra("userId", 0)
        targetName = intent.getStringExtra("targetName")
        rtmToken = intent.getStringExtra("rtmToken")
        val isTutor = intent.getBooleanExtra("isTutor", false)
        // Read before the adapter is built, because the adapter receives this value.
        participantCount = LiveSessionHolder.getInstance().getParticipantCount()

        sessionEndedDialog = createSessionEndedDialog()
        handler = Handler()
        hideBannerTask = Runnable {
            hideInternetBanner()
        }
        // The banner is shown at start only for states other than "CONNECTED".
        if (!LiveSessionHolder.getInstance().getConnectionState().contentEquals("CONNECTED")) {
            showConnectionStatus(handler,hideBannerTask, LiveSessionHolder.getInstance().getConnectionState())
        }
        // Subscribes only after the dialog, handler and hide task exist, since handling an event
        // uses all three.
        subscribeToLiveEvents()
        // With at most three pages, a limit of 3 keeps every page alive while switching tabs.
        findViewById<NonSwipableViewPager>(R.id.view_pager_message).offscreenPageLimit = 3
        findViewById<NonSwipableViewPager>(R.id.view_pager_message).adapter = MessagePagerAdapter(supportFragmentManager, userId.toString(), targetName, participantCount, isTutor, this)
        findViewById<TabLayout>(R.id.tab_layout_message).setupWithViewPager(findViewById<NonSwipableViewPager>(R.id.view_pager_message))
        val selectedColor = ContextCompat.getColor(this, R.color.intercom_composer_blue)
        val unselectedColor = ContextCompat.getColor(this, R.color.gray100)
        // setupWithViewPager rebuilds the tabs from the adapter, so icons are set afterwards. Only
        // tab 0 is tinted here because it starts out selected.
        setupTabIcons(selectedColor)
        findViewById<TabLayout>(R.id.tab_layout_message).addOnTabSelectedListener(MessageTabListener(unselectedColor, selectedColor, this))
        findViewById<TextView>(R.id.tv_internet_banner).setOnClickListener { view ->
                onInternetBannerClick(view)
        }
        findViewById<ImageView>(R.id.message_cancel).setOnClickListener { view ->
                onCancelClick(view)
        }
    }

    private fun finishWithResult(){
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * For non-tutors the adapter has a single page, so tab 1 is absent and the safe calls skip it.
     */
    private fun setupTabIcons(selectedColor: Int) {
        findViewById<TabLayout>(R.id.tab_layout_message).getTabAt(0)?.setIcon(R.drawable.ic_chat_grey)
        findViewById<TabLayout>(R.id.tab_layout_message).getTabAt(0)?.icon?.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN)
        findViewById<TabLayout>(R.id.tab_layout_message).getTabAt(1)?.setIcon(R.drawable.ic_peoples_grey)
    }

    /**
     * Any pending hide is cancelled first, so an earlier "CONNECTED" timer cannot hide a newer
     * status. An unrecognised state string still makes the banner visible, keeping its previous
     * text and color.
     */
    private fun showConnectionStatus(handler: Handler?, hideBannerTask: Runnable?, connectionSate: String) {
        if (bannerShown && hideBannerTask!=null && handler!=null){
            handler.removeCallbacks(hideBannerTask)
        }
        bannerShown = true
        // Only the connected state hides the banner again after a delay.
        var shouldAutoHide = false
        when (connectionSate) {
            "DISCONNECTED" -> {
                findViewById<TextView>(R.id.tv_internet_banner).text = getString(R.string.no_internet1)
                findViewById<TextView>(R.id.tv_internet_banner).setBackgroundColor(ContextCompat.getColor(this, R.color.ayp_red))
            }
            "CONNECTING" -> {
                findViewById<TextView>(R.id.tv_internet_banner).text = getString(R.string.connecting)
                findViewById<TextView>(R.id.tv_internet_banner).setBackgroundColor(ContextCompat.getColor(this, R.color.orange1))
            }
            "CONNECTED" -> {
                findViewById<TextView>(R.id.tv_internet_banner).text = getString(R.string.connected)
                findViewById<TextView>(R.id.tv_internet_banner).setBackgroundColor(ContextCompat.getColor(this, R.color.ForestGreen))
                shouldAutoHide = true
            }
            "RECONNECTING" -> {
                findViewById<TextView>(R.id.tv_internet_banner).text = getString(R.string.reconnecting)
                findViewById<TextView>(R.id.tv_internet_banner).setBackgroundColor(ContextCompat.getColor(this, R.color.orange1))
            }
            "ABORTED" -> {
                findViewById<TextView>(R.id.tv_internet_banner).text = getString(R.string.disconnected_tap_to_refresh)
                findViewById<TextView>(R.id.tv_internet_banner).setBackgroundColor(ContextCompat.getColor(this, R.color.ayp_red))
            }
        }
        findViewById<TextView>(R.id.tv_internet_banner).visibility = View.VISIBLE
        // Only the connected state is hidden again, 2500 ms after it appears.
        if(shouldAutoHide && handler!=null && hideBannerTask!=null) handler.postDelayed(hideBannerTask, 2500L)
    }

    /**
     * The dialog is not cancelable, so it can only be closed through the OK button, which ends the
     * activity.
     */
    private fun createSessionEndedDialog(): AlertDialog {
        return AlertDialog.Builder(this)
            .setPositiveButton(getString(R.string.okay)) { di, i ->
                onSessionEndedOk(di, i)
            }
            .setCancelable(false)
            .create()
    }

    /**
     * A reason such as "timeout" gives the base text followed by " (timeout)", while a null or
     * empty reason keeps only the base text.
     */
    private fun setDialogMessage(dialog: AlertDialog?, reason: String?) {
        var message = getString(R.string.live_session_ended_by_tutor)
        if (!TextUtils.isEmpty(reason))
            message += " ($reason)"

        dialog?.setMessage(message)
    }

    /**
     * Back always closes the panel with RESULT_OK rather than following the default back behavior.
     */
    override fun onBackPressed() {
        finishWithResult()
    }

    /**
     * On rotation the panel takes full height and half the width in landscape, or full width and
     * half the height in portrait. Unlike applyLandscapeLayout, it does not choose the larger
     * half.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById<RelativeLayout>(R.id.ll_message_main).layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            val width = Resources.getSystem().displayMetrics.widthPixels / 2
            findViewById<RelativeLayout>(R.id.ll_message_main).layoutParams.width = width
        } else {
            findViewById<RelativeLayout>(R.id.ll_message_main).layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            val height = Resources.getSystem().displayMetrics.heightPixels / 2
            findViewById<RelativeLayout>(R.id.ll_message_main).layoutParams.height = height
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fullscreen flags are set before the content view is inflated.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_message)
        // Mode 1 forces portrait, mode 2 forces landscape, and any other value follows the current
        // configuration. The orientation lock is requested only below API 26, but the matching
        // layout is applied on every version.
        when(intent.getIntExtra("orientationMode",0)){
            1->{
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
                applyPortraitLayout()
            }
            2->{
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
                applyLandscapeLayout()
            }
            else->{
                when (resources.configuration.orientation) {
                    Configuration.ORIENTATION_LANDSCAPE -> {
                        applyLandscapeLayout()
                    }
                    else -> {
                        applyPortraitLayout()
                    }
                }
            }
        }
        initViews()
    }

    /**
     * Disposing stops event delivery, so handleLiveEvent no longer touches views after
     * destruction.
     */
    override fun onDestroy() {
        if (!disposables.isDisposed)
            disposables.dispose()

        setResult(Activity.RESULT_CANCELED)
        super.onDestroy()

    }

    private fun endSessionWithCancel() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }
    /**
     * Tints the icon of the selected and unselected tab and changes the keyboard mode for each
     * selected page.
     */
    class MessageTabListener constructor(private val unselectedColor: Int,
                                         private val selectedColor: Int,
                                         private val activity: MessageActivity
    ) : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            val position = tab.position
            tab.icon?.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN)

            // The room tab uses SOFT_INPUT_STATE_ALWAYS_HIDDEN, and every other tab uses
            // SOFT_INPUT_STATE_HIDDEN.
            when (position) {
                1 -> {
                    activity.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                }
                else -> activity.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

            }

        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            tab.icon?.setColorFilter(unselectedColor, PorterDuff.Mode.SRC_IN)
        }

        override fun onTabReselected(tab: TabLayout.Tab) {
        }

    }
    /**
     * Work is subscribed on the io scheduler but observed on the main thread, so handlers may
     * update views. After an error is logged, the stream ends under RxJava rules and no further
     * events arrive.
     */
    private fun subscribeToLiveEvents() {
        disposables.add(LiveSessionHolder.getInstance().getEventBus().toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    handleLiveEvent(it)
                }, {
                    logEventError(it)
                }))
    }

    /**
     * Fills the channel_title format with the room label and the count, for example a count of 4
     * with the room label. Nothing happens when tab 1 does not exist.
     */
    private fun updateRoomTabTitle() {
        val text = getString(R.string.channel_title)
        val updatedText = String.format(text, getString(R.string.room), participantCount)
        findViewById<TabLayout>(R.id.tab_layout_message).getTabAt(1)?.text = updatedText
    }

    class MessagePagerAdapter internal constructor(fm: FragmentManager, private val userId: String, private val channelName: String?, private val sessionType: Int, private val isTutor: Boolean, private val context: Context
    ) : FragmentPagerAdapter(fm) {

        /**
         * Tutors get chat, room and settings pages, while everyone else gets only the chat page.
         */
        override fun getCount(): Int = if (isTutor) 3 else 1

        /**
         * Chat receives the user id and channel name. Room receives an empty bundle. Position 2
         * builds settings from the session holder and requires its session flag value to be
         * non-null.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> ChatFragment.newInstance(Bundle().apply {
                    putString("userId", userId)
                    putString("channelName", channelName)
                })
                1 -> RoomFragment.newInstance(Bundle())
                else -> SettingsFragment.newInstance(LiveSessionHolder.getInstance().getSessionFlag().value!!, true, LiveSessionHolder.getInstance().getSessionInfo(), true)
            }
        }

        /**
         * setupWithViewPager uses these titles, and the room title is later replaced with the
         * participant count by updateRoomTabTitle.
         */
        override fun getPageTitle(position: Int): CharSequence {
            return when (position) {
                0 -> context.getString(R.string.chat)
                1 -> context.getString(R.string.room)
                else -> context.getString(R.string.settings)
            }
        }
    }

}
