/*
 * Shows a tabbed notification screen whose tabs, create button and help-video banner depend on the
 * presenter's tutor and permission checks. onCreate sets the layout, injects and attaches the
 * presenter, and then builds the toolbar, pager, button and help banner in that order, so the
 * presenter must be injected before any setup step runs. The pager always holds a "RECEIVED" list.
 * Tutors with notification permission also get "SENT" and "SCHEDULED" lists, and the scheduled
 * tab's title is later updated through the CountListener callback. Each tab selection is logged to
 * analytics.
 */
package co.valmera.app.ui.common.notifications.recieve

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import co.valmera.app.R
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.jwplayer.HelpVideoData
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.notifications.create.CreateNotificationsActivity
import co.valmera.app.data.analytics.AnalyticsTracker
import co.valmera.app.data.analytics.events.Analytics2
import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.ActivityView
import co.valmera.app.ui.base.BasePresenter2
import common.app.core.ui.common.notifications.list.NotificationListFragment
import co.valmera.app.ui.common.utils.adapter.TabPagerAdapter
import common.app.core.ui.common.shared.dialogs.HelpChatDialog
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DeeplinkNavigator
import kotlinx.android.synthetic.main.activity_notification_panel.*
import java.util.HashMap
import java.util.Locale
import javax.inject.Inject

class NotificationPanelActivity : BaseActivity(), NotificationListFragment.CountListener {

    @Inject
    lateinit var presenter: BasePresenter2<ActivityView>

    @Inject
    lateinit var uxCamSingleton: DataManager

    private var helpVideo: HelpVideoData? = null

    /**
     * Back just finishes the activity, and the toolbar's up arrow routes here too, so both leave
     * the screen the same way.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_panel)
        injectDependencies()
        setupUi()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Retitles the tab at SCHEDULED_FRAGMENT_INDEX only under the same tutor-and-permission check
     * that decides whether that tab exists. A null or zero count shows the plain title, while a
     * count of 3 appends "(3)".
     */
    override fun updateScheduledCount(count: Int?) {
        if (presenter.isTutor() && presenter.hasNotificationPermission()) {
            tab_layout_notification.getTabAt(SCHEDULED_FRAGMENT_INDEX)?.let { tab ->
                val text = when ((count ?: 0) > 0) {
                    true -> getString(R.string.scheduled_notifications) + String.format(Locale.getDefault(), "(%d)", count)
                    false -> getString(R.string.scheduled_notifications)
                }
                tab.text = text
            }
        }
    }

    /**
     * Creation is allowed only when the presenter's flag equals the YES value of the yes/no flag
     * constant.
     */
    private fun isCreateAllowed(): Boolean =
        presenter.getNotificationCreateFlag() == AppConstants.YesNoFlag.YES.value

    /**
     * This must run before setupUi, because every setup step reads the lateinit presenter.
     */
    private fun injectDependencies() {
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    private fun setupUi() {
        setupToolbar()
        setupViewPager(view_pager_notifications)
        setupFab()
        setupHelpVideo()
    }

    /**
     * Fragments are added in received, sent, scheduled order, and SCHEDULED_FRAGMENT_INDEX relies
     * on that order.
     */
    private fun setupViewPager(viewpager: ViewPager) {
        val adapter = TabPagerAdapter(supportFragmentManager).apply {
            addFragment(NotificationListFragment().getInstance("RECEIVED"),
                    getString(R.string.received_notifications))
            if (presenter.isTutor() && presenter.hasNotificationPermission()) {
                addFragment(NotificationListFragment().getInstance("SENT"),
                        getString(R.string.sent_notifications))
                addFragment(NotificationListFragment().getInstance("SCHEDULED"),
                        getString(R.string.scheduled_notifications))
            }
        }
        viewpager.adapter = adapter
        tab_layout_notification.setupWithViewPager(viewpager)
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            // Logs the title of the newly selected page; for a tutor, selecting position 1 logs
            // the sent tab's title.
            override fun onPageSelected(position: Int) {
                AnalyticsTracker.logNotificationTabSelected(this@NotificationPanelActivity,
                    hashMapOf<String, Any>("notificationTab" to adapter.getPageTitle(position).toString())
                )
            }

            override fun onPageScrolled(position: Int, positionOffest: Float, positionOffsetPixels: Int) {
            }

        })
    }

    /**
     * When the presenter returns no help-video list, nothing here runs: the banner keeps its
     * layout visibility and gets no click listener.
     */
    private fun setupHelpVideo() {
        presenter.getHelpVideos()?.let {
            // Only the first help video meant for the notification screen is shown
            for (data in it) {
                if (data?.type == AppConstants.HelpVideoType.NOTIFICATION_BOTTOM.value) {
                    helpVideo = data
                    break
                }
            }
            // The banner is shown only to tutors, labelled with the found video's button text.
            if (helpVideo != null && presenter.isTutor()) {
                ll_help_videos.visibility = View.VISIBLE
                ll_help_videos?.findViewById<TextView>(R.id.tv_help_text)?.text = helpVideo?.buttonText
            } else ll_help_videos.visibility = View.GONE
            // The click opens the stored video through DeeplinkNavigator; if no matching video was
            // found, the click does nothing.
            ll_help_videos.setOnClickListener {
                helpVideo?.let { deeplinkModelInner ->
                    DeeplinkNavigator
                        .openHelpVideo(this@NotificationPanelActivity, deeplinkModelInner)
                }
            }
        }
    }

    /**
     * Users without the tutor-and-permission combination have only the received tab, so the tab
     * strip is hidden for them along with the button.
     */
    private fun setupFab() {
        when {
            (presenter.isTutor() && presenter.hasNotificationPermission()) -> {
                fab_notification.show()
                tab_layout_notification.visibility = View.VISIBLE
                fab_notification.setOnClickListener {
                    uxCamSingleton.logEvent("Create Notification Click", null)
                    val paramsMap = HashMap<String, Any>()
                    paramsMap["screen_name"] = "notification"
                    paramsMap["tutor_id"] = presenter.getRepository().getTutorId()
                    Analytics2.logEvent(
                        "create_notification_click",
                        paramsMap,
                        this@NotificationPanelActivity
                    )
                    // When creation is not allowed, a help-chat dialog opens instead, passing the
                    // repository's help-chat parameter as its first parameter.
                    when (isCreateAllowed()) {
                        true -> startActivity(Intent(this@NotificationPanelActivity, CreateNotificationsActivity::class.java))
                        else -> HelpChatDialog(this, DeeplinkModel().apply {
                            screen = "SCREEN_HELP_CHAT"
                            paramOne = presenter.getRepository().getHelpChatParam()
                            paramTwo = ""
                        }, R.string.help_chat_title, R.string.help_chat_message).show()
                    }
                }
            }
            else -> {
                tab_layout_notification.visibility = View.GONE
                fab_notification.hide()
            }
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar!!.setTitle(R.string.notification_text)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    companion object {
        /**
         * Third position, which matches the scheduled tab only when the sent and scheduled tabs
         * follow the received one.
         */
        private const val SCHEDULED_FRAGMENT_INDEX = 2
    }

}
