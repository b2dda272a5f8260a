/*
 * Robolectric tests for the tutor home's GROW and HOME tab pages, whose rows come from the stub
 * server. The tall screen qualifier gives the lists room to lay out. The companion helpers open
 * HomeActivity, optionally after signing in as another seed number, and switch the bottom
 * navigation to a named tab. They then take the pager's current fragment and its row container,
 * read the row texts, and tap a row to build the activity it started. Each test follows a chain of
 * screens, passing one opened activity on as the next origin.
 */
package co.valmera.app.ui.common.dynamic

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.grow.posters.PosterItemModel
import co.valmera.app.data.model.grow.videos.TemplateForm
import co.valmera.app.ui.common.drawer.DrawerBaseActivityTest
import co.valmera.app.ui.common.dynamicscreen.DynamicScreenActivity
import co.valmera.app.ui.common.freeresources.FreeResourcesActivity
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.tutor.home.batches.BatchesFragmentMarkerTest
import co.valmera.app.ui.common.store.FragmentFactory
import co.valmera.app.ui.tutor.grow.common.MarketingCollateralActivity
import co.valmera.app.ui.tutor.grow.posters.EditPosterActivity
import co.valmera.app.ui.tutor.grow.videos.GrowScenesActivity
import co.valmera.app.ui.tutor.grow.videos.GrowVideoPlayActivity
import co.valmera.app.ui.tutor.grow.videos.MyVideosActivity
import co.valmera.app.ui.tutor.grow.videos.VideoEditFormActivity
import co.valmera.app.ui.tutor.home.HomeActivity
import co.valmera.app.ui.tutor.home.TutorLoggedIn
import co.valmera.app.utils.AppConstants
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The tutor home's GROW and HOME tabs: the rows the server holds for them, each opening its screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class DynamicFragmentFactoryTest {
    @get:Rule
    val tutor = TutorLoggedIn()

    companion object {
        /** The home of the seed tutor with that number (the faculty holds store, grow and profile), on the screen's tab. */
        fun home(tutor: TutorLoggedIn, screen: String, mobile: String = TutorLoggedIn.MOBILE): HomeActivity {
            // Logs in again only when a number other than the rule's default is asked for.
            if (mobile != TutorLoggedIn.MOBILE) DrawerBaseActivityTest.logIn(tutor.server(), mobile)
            val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
            TutorLoggedIn.idle()
            // TabScreen maps the screen name to a tab whose value is used as the bottom menu item
            // id; setting it switches the page as a tap would.
            activity.binding.bottomView.selectedItemId = AppConstants.TabScreen.getInstance(screen).value
            TutorLoggedIn.idle()
            return activity
        }

        // Picks the adapter item at the pager's current index, so it follows the tab selected in
        // home().
        fun page(activity: co.valmera.app.ui.base.BaseHomeActivity): Fragment =
            activity.getPagerAdapter().getItem(activity.getBindingInstance().viewPagerHome.currentItem)

        fun rows(page: Fragment): LinearLayout = page.requireView().findViewById(R.id.ll_home_page_items)

        // Assumes every child of the row container is a TextView; any other child makes the cast
        // throw.
        fun texts(rows: LinearLayout) = (0 until rows.childCount).map { (rows.getChildAt(it) as TextView).text.toString() }

        /** Taps the row and starts what it opens, as the system would. */
        inline fun <reified T : android.app.Activity> open(from: android.app.Activity, row: View): T {
            // Clicks the row, then drains the looper so the click's started intent is queued
            // before it is read.
            row.performClick()
            TutorLoggedIn.idle()
            // Pops the next started intent, so each call consumes one.
            val intent: Intent = shadowOf(from).nextStartedActivity
            // Fails unless the started intent is explicit and names T.
            assertEquals(T::class.java.name, intent.component!!.className)
            // Builds T from the very intent the app sent, so T sees the same extras it would in
            // use.
            return Robolectric.buildActivity(T::class.java, intent).setup().get().also { TutorLoggedIn.idle() }
        }
    }

    @Test
    fun theGrowTabLeadsToThePostersTheTemplatesAndTheTutorsVideos() {
        // The faculty number is the seed tutor whose home carries the grow tab.
        val activity = home(tutor, "SCREEN_GROW", TutorLoggedIn.FACULTY)
        val rows = rows(page(activity))
        assertEquals(listOf("Marketing posters", "My videos", "Admissions video"), texts(rows))

        val posters = open<MarketingCollateralActivity>(activity, rows.getChildAt(0))
        val list = posters.findViewById<RecyclerView>(R.id.rv_posters)
        // The second poster tapped, at index 1, arrives at the editor with id 2 in
        // PARAM_POSTER_ITEM.
        assertEquals(2, list.adapter!!.itemCount)
        list.getChildAt(1).performClick()
        val poster = shadowOf(posters).nextStartedActivity
        assertEquals(EditPosterActivity::class.java.name, poster.component!!.className)
        assertEquals(2, poster.getParcelableExtra<PosterItemModel>("PARAM_POSTER_ITEM")!!.id)

        open<MyVideosActivity>(activity, rows.getChildAt(1))

        val template = open<GrowVideoPlayActivity>(activity, rows.getChildAt(2))
        // The template player becomes the origin for the next tap, so its own started intent is
        // read.
        val form = open<VideoEditFormActivity>(template, template.findViewById(R.id.btnUseThisTemplate))
        assertEquals(7, form.intent.getParcelableExtra<TemplateForm>("VIDEO_EDIT_FORM_DATA")!!.templateId)
        assertEquals("admissions", form.intent.getStringExtra("PARAM_CATEGORY_TYPE"))
        form.findViewById<View>(R.id.sceneEditButton).performClick()
        // The scene editor is started for a result, so it is read from the for-result queue.
        assertEquals(GrowScenesActivity::class.java.name, shadowOf(form).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun theHomeTabsRowsOpenTheirScreensAsScreensOfTheirOwn() {
        val activity = home(tutor, "SCREEN_HOME")
        val rows = rows(page(activity))
        assertEquals("Courses in the store", texts(rows)[2])

        val store = open<DynamicScreenActivity>(activity, rows.getChildAt(2))
        assertEquals("Store", store.supportActionBar!!.title.toString())
        // The store page is found under "SCREEN_DYNAMIC_STORE" as a FragmentFactory, unlike the
        // grow page below.
        val storePage = store.supportFragmentManager.findFragmentByTag("SCREEN_DYNAMIC_STORE") as FragmentFactory
        assertEquals(10, rows(storePage).childCount)

        val grow = open<DynamicScreenActivity>(activity, rows.getChildAt(3))
        // The grow row reaches DynamicScreenActivity with "SCREEN_GROW" as the DeeplinkModel's
        // paramTwo.
        assertEquals("SCREEN_GROW", grow.intent.getParcelableExtra<DeeplinkModel>("DEEPLINK_MODEL")!!.paramTwo)
        val growPage = grow.supportFragmentManager.findFragmentByTag("SCREEN_DYNAMIC") as DynamicFragmentFactory
        assertEquals("Marketing posters", texts(rows(growPage))[0])
    }

    @Test
    fun theHomeTabsFreeMaterialRowOpensTheFreeResourcesThroughTheAppsLink() {
        val activity = home(tutor, "SCREEN_HOME")
        // Row index 4 fires an app link rather than an explicit intent.
        rows(page(activity)).getChildAt(4).performClick()
        val link = shadowOf(activity).nextStartedActivity
        // resolveActivity checks which activity the package manager resolves the link to.
        assertEquals(LoginLandingActivity::class.java.name, activity.packageManager.resolveActivity(link, 0)!!.activityInfo.name)

        // The landing is started with the link intent, as the system would deliver it.
        val landing = Robolectric.buildActivity(LoginLandingActivity::class.java, link).setup().get()
        TutorLoggedIn.idle()
        // From the landing the chain reaches the home and then the free resources, which receive
        // the video id "v101".
        val linkedHome = BatchesFragmentMarkerTest.opened(landing, HomeActivity::class.java)
        val free = BatchesFragmentMarkerTest.opened(linkedHome, FreeResourcesActivity::class.java)
        assertEquals("v101", free.intent.getStringExtra("PARAM_VIDEO_ID"))
    }

    @Test
    fun theTutorsVideosListFromTheHomesGrowRowAndPlay() {
        // Built without an intent, so the home opens on its default tab.
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { TutorLoggedIn.idle() }
        val home = rows(page(activity))
        // The grow row is found by its text, so the test does not depend on that row's position.
        val grow = open<DynamicScreenActivity>(activity, home.getChildAt(texts(home).indexOf("Grow your institute")))
        // Row 1 of the grow page is "My videos", the same order the first test asserts.
        val videos = open<MyVideosActivity>(grow, rows(grow.supportFragmentManager.findFragmentByTag("SCREEN_DYNAMIC")!!).getChildAt(1))
        val list = videos.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals("Welcome video", list.getChildAt(0).findViewById<TextView>(R.id.tv_video_title).text.toString())

        val player = open<GrowVideoPlayActivity>(videos, list.getChildAt(0)).findViewById<PlayerView>(R.id.exoPlayerView).player!!
        // The player's source is the stub server's base URL followed by "api/files/1".
        assertEquals(tutor.server().url() + "api/files/1", (player as SimpleExoPlayer).mediaSource.uri.toString())
    }
}
