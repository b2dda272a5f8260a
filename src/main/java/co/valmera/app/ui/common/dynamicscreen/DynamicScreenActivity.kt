/*
 * Shows one screen fragment in a layout with a toolbar and a floating action button. The fragment
 * is chosen from a screen key and the user's role. onCreate attaches the presenter, fills the
 * EXTRA_PARAM extras from a DEEPLINK_MODEL when needed, reads them into fields, and logs an
 * analytics event for tutors. A when on screenName then builds the fragment with its tag and sets
 * the button's visibility. Button clicks are forwarded to the hosted fragment and recorded as a
 * separate analytics event.
 */
package co.valmera.app.ui.common.dynamicscreen

import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import androidx.fragment.app.Fragment
import co.valmera.app.R
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.student.dashboard.StudentDashboardFragment
import co.valmera.app.ui.tutor.home.chatslist.ChatsListFragment
import co.valmera.app.ui.tutor.home.dashboard.DashboardFragment
import co.valmera.app.ui.tutor.home.timetable.list.TimeTableFragment
import co.valmera.app.data.analytics.AnalyticsTracker
import co.valmera.app.data.analytics.AnalyticsTracker as ScreenTracker
import co.valmera.app.ui.base.ActivityView
import co.valmera.app.ui.base.BasePresenter2
import co.valmera.app.ui.common.dynamic.DynamicFragmentFactory
import core.app.shared.ui.common.dynamicscreen.DynamicScreenPresenter
import co.valmera.app.ui.common.store.FragmentFactory
import co.valmera.app.ui.common.legacystore.StoreFragmentFactory
import co.valmera.app.ui.tutor.home.batches.BatchesFragmentMarker
import main.app.core.ui.tutor.home.batches.BatchesTutorFragmentMarker
import co.valmera.app.utils.ErrorLogger
import kotlinx.android.synthetic.main.layout_dynamic_screen.*
import javax.inject.Inject

/**
 * Hosts a single screen chosen by EXTRA_PARAM_ONE (or by the screen of the link it is opened by).
 * EXTRA_PARAM_TWO is the title, and EXTRA_PARAM_THREE is handed to the dynamic fragment factories.
 */
class DynamicScreenActivity : BaseActivity(), ActivityView, BatchesFragmentMarker.Listener,
    BatchesTutorFragmentMarker.Listener, TimeTableFragment.OnFragmentInteractionListener,
    ChatsListFragment.OnFragmentInteractionListener {

    /**
     * isTutor selects between tutor and student fragments, and gates screen tracking and some
     * button visibility.
     */
    @Inject
    lateinit var presenter: DynamicScreenPresenter<*>

    /**
     * These three fields stay null until onCreate reads the extras. screenName drives the fragment
     * choice, screenTitle the toolbar text, and extraParam the dynamic factories.
     */
    var screenName: String? = null
    var screenTitle: String? = null
    var extraParam: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_dynamic_screen)
        getActivityComponent()
            .injectDynamicScreen(this)
        (presenter as BasePresenter2<ActivityView>).onAttach(this)
        // A link names the screen, with its title in paramOne and the page's query in paramTwo.
        val link = intent.getParcelableExtra<DeeplinkModel>("DEEPLINK_MODEL")
        // Explicit extras win, because link values are copied only when no EXTRA_PARAM_ONE is
        // present and the link names a screen. For example, screen SCREEN_CHATS with paramOne
        // "Chats" becomes EXTRA_PARAM_ONE SCREEN_CHATS and title Chats.
        if (!intent.hasExtra("EXTRA_PARAM_ONE") && link?.screen != null) {
            intent.putExtra("EXTRA_PARAM_ONE", link.screen).putExtra("EXTRA_PARAM_TWO", link.paramOne)
                .putExtra("EXTRA_PARAM_THREE", link.paramTwo).putExtra("EXTRA_PARAM_SOURCE", link.paramSource)
        }
        if (intent.hasExtra("EXTRA_PARAM_ONE")) {
            screenName = intent.getStringExtra("EXTRA_PARAM_ONE")
            screenTitle = intent.getStringExtra("EXTRA_PARAM_TWO")
            extraParam = intent.getStringExtra("EXTRA_PARAM_THREE")
            if(presenter.isTutor()) {
                // The source extra may be null and is then simply left out of the event.
                trackScreenOpened(screenName, intent.getStringExtra("EXTRA_PARAM_SOURCE"))
            }
        } else {
            showToast(R.string.some_error_occurred)
            finish()
        }
        setSupportActionBar(toolbar)
        // A null or empty title shows as an empty toolbar title.
        supportActionBar?.setTitle(if (!TextUtils.isEmpty(screenTitle)) screenTitle else "")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // SCREEN_HOME is an alias that gives the same batches fragment under tag SCREEN_BATCHES.
        // An unknown key gives null, which leaves the container empty and the button's visibility
        // as the layout sets it.
        val screenResult: Pair<Fragment, String>? = when (screenName) {
            "SCREEN_BATCHES", "SCREEN_HOME" -> {
                // On the batches screen the button shows for both roles; on timetable and chats it
                // shows only for tutors.
                fabDynamicScreen.show()
                if (presenter.isTutor())
                    Pair(
                        BatchesTutorFragmentMarker.newInstance(
                            null,
                            null,
                            true
                        ), "SCREEN_BATCHES"
                    )
                else
                    Pair(
                        BatchesFragmentMarker.newInstance(
                            null,
                            null,
                            true
                        ), "SCREEN_BATCHES"
                    )
            }

            "SCREEN_TIMETABLE" -> {
                if(presenter.isTutor())
                    fabDynamicScreen.show()
                else
                    fabDynamicScreen.hide()
                Pair(TimeTableFragment.newInstance(true), "SCREEN_TIMETABLE")
            }

            "SCREEN_REPORTS" -> {
                fabDynamicScreen.hide()
                if(presenter.isTutor())
                    Pair(DashboardFragment.newInstance(true), "SCREEN_REPORTS")
                else
                    Pair(StudentDashboardFragment.newInstance(), "SCREEN_REPORTS")
            }

            "SCREEN_CHATS" -> {
                if(presenter.isTutor())
                    fabDynamicScreen.show()
                else
                    fabDynamicScreen.hide()
                Pair(ChatsListFragment.newInstance(true), "SCREEN_CHATS")
            }

            "SCREEN_STORE" -> {
                fabDynamicScreen.hide()
                Pair(StoreFragmentFactory.newInstance(true), "SCREEN_STORE")
            }

            "SCREEN_DYNAMIC" -> {
                fabDynamicScreen.hide()
                // extraParam is passed as read, so it may be null here.
                Pair(DynamicFragmentFactory.create(extraParam, null, true), "SCREEN_DYNAMIC")
            }

            "SCREEN_DYNAMIC_STORE" -> {
                fabDynamicScreen.hide()
                Pair(FragmentFactory.create(extraParam, "", true), "SCREEN_DYNAMIC_STORE")
            }

            else -> {
                null
            }
        }

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the one already added, and adding again would stack a second copy with the same
        // tag.
        if (screenResult != null && savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.containerDynamicScreen, screenResult.first, screenResult.second)
                .commit()
        }

        fabDynamicScreen.setOnClickListener { onFabClicked() }
    }

    /**
     * Forwarding looks only at the first fragment in the manager, matched by type. Store, reports
     * and dynamic fragments get no forwarding, so props stays empty. Any exception is logged and
     * swallowed.
     */
    fun onFabClicked() {
        try {
            val props = HashMap<String, Any>()
            if(supportFragmentManager.fragments.size > 0) {
                val fragment = supportFragmentManager.fragments[0] as Fragment?
                fragment?.let {
                    when (it) {
                        is BatchesFragmentMarker -> {
                            props["fromScreen"] = "BATCHES"
                            it.onFabClick()
                        }
                        is BatchesTutorFragmentMarker -> {
                            props["fromScreen"] = "BATCHES"
                            it.onFabClick()
                        }
                        is TimeTableFragment -> {
                            props["fromScreen"] = "TIMETABLE"
                            it.onFabClick()
                        }
                        is ChatsListFragment -> {
                            props["fromScreen"] = "CHAT"
                            it.onFabClick()
                        }
                    }
                }
            }
            // The click is tracked every time, even when props is empty because no fragment
            // matched.
            AnalyticsTracker.trackFabClick(this, props)
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    override fun isHomeUpEnabled(): Boolean {
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar up arrow acts like back, so the user returns to whatever launched this
            // activity.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Sends one "Dynamic Screen" event. Null arguments are omitted, since the map holds only
     * non-null values.
     */
    fun trackScreenOpened(screenName : String?, source : String?) {
        val props = HashMap<String, Any>()
        props["ACTION"] = "Dynamic Screen"
        screenName?.let {
            props["screen name"] = it
        }
        source?.let {
            props["source"] = it
        }
       ScreenTracker.trackEvent(props,this)
    }

    companion object

}
