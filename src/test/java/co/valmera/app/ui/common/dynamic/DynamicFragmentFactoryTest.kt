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
import com.google.gson.JsonArray
import com.google.gson.JsonObject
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
        /** The tutor's home with these tabs from the server (the last with the query), on the last. */
        fun home(tutor: TutorLoggedIn, vararg screens: String, query: String? = null): HomeActivity {
            val tabs = JsonArray()
            screens.forEach { tabs.add(JsonObject().apply { addProperty("screen", it); addProperty("name", it) }) }
            tabs.last().asJsonObject.addProperty("query", query)
            DrawerBaseActivityTest.store(tutor.server()).getAsJsonObject("homeTabs").add("1", tabs)
            val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
            TutorLoggedIn.idle()
            activity.binding.bottomView.selectedItemId = AppConstants.TabScreen.getInstance(screens.last()).value
            TutorLoggedIn.idle()
            return activity
        }

        fun page(activity: HomeActivity): Fragment =
            activity.getPagerAdapter().getItem(activity.binding.viewPagerHome.currentItem)

        fun rows(page: Fragment): LinearLayout = page.requireView().findViewById(R.id.ll_home_page_items)

        fun texts(rows: LinearLayout) = (0 until rows.childCount).map { (rows.getChildAt(it) as TextView).text.toString() }

        /** Taps the row and starts what it opens, as the system would. */
        inline fun <reified T : android.app.Activity> open(from: android.app.Activity, row: View): T {
            row.performClick()
            TutorLoggedIn.idle()
            val intent: Intent = shadowOf(from).nextStartedActivity
            assertEquals(T::class.java.name, intent.component!!.className)
            return Robolectric.buildActivity(T::class.java, intent).setup().get().also { TutorLoggedIn.idle() }
        }
    }

    @Test
    fun theGrowTabLeadsToThePostersTheTemplatesAndTheTutorsVideos() {
        val activity = home(tutor, "SCREEN_HOME", "SCREEN_GROW")
        val rows = rows(page(activity))
        assertEquals(listOf("Marketing posters", "My videos", "Admissions video"), texts(rows))

        val posters = open<MarketingCollateralActivity>(activity, rows.getChildAt(0))
        val list = posters.findViewById<RecyclerView>(R.id.rv_posters)
        assertEquals(2, list.adapter!!.itemCount)
        list.getChildAt(1).performClick()
        val poster = shadowOf(posters).nextStartedActivity
        assertEquals(EditPosterActivity::class.java.name, poster.component!!.className)
        assertEquals(2, poster.getParcelableExtra<PosterItemModel>("PARAM_POSTER_ITEM")!!.id)

        open<MyVideosActivity>(activity, rows.getChildAt(1))

        val template = open<GrowVideoPlayActivity>(activity, rows.getChildAt(2))
        val form = open<VideoEditFormActivity>(template, template.findViewById(R.id.btnUseThisTemplate))
        assertEquals(7, form.intent.getParcelableExtra<TemplateForm>("VIDEO_EDIT_FORM_DATA")!!.templateId)
        assertEquals("admissions", form.intent.getStringExtra("PARAM_CATEGORY_TYPE"))
        form.findViewById<View>(R.id.sceneEditButton).performClick()
        assertEquals(GrowScenesActivity::class.java.name, shadowOf(form).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun theHomeTabsRowsOpenTheirScreensAsScreensOfTheirOwn() {
        val activity = home(tutor, "SCREEN_BATCHES", "SCREEN_HOME")
        val rows = rows(page(activity))
        assertEquals("Courses in the store", texts(rows)[2])

        val store = open<DynamicScreenActivity>(activity, rows.getChildAt(2))
        assertEquals("Store", store.supportActionBar!!.title.toString())
        val storePage = store.supportFragmentManager.findFragmentByTag("SCREEN_DYNAMIC_STORE") as FragmentFactory
        assertEquals(10, rows(storePage).childCount)

        val grow = open<DynamicScreenActivity>(activity, rows.getChildAt(3))
        assertEquals("SCREEN_GROW", grow.intent.getParcelableExtra<DeeplinkModel>("DEEPLINK_MODEL")!!.paramTwo)
        val growPage = grow.supportFragmentManager.findFragmentByTag("SCREEN_DYNAMIC") as DynamicFragmentFactory
        assertEquals("Marketing posters", texts(rows(growPage))[0])
    }

    @Test
    fun theTutorsVideosListFromTheHomesGrowRowAndPlay() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { TutorLoggedIn.idle() }
        val home = rows(page(activity))
        val grow = open<DynamicScreenActivity>(activity, home.getChildAt(texts(home).indexOf("Grow your institute")))
        val videos = open<MyVideosActivity>(grow, rows(grow.supportFragmentManager.findFragmentByTag("SCREEN_DYNAMIC")!!).getChildAt(1))
        val list = videos.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals("Welcome video", list.getChildAt(0).findViewById<TextView>(R.id.tv_video_title).text.toString())

        val player = open<GrowVideoPlayActivity>(videos, list.getChildAt(0)).findViewById<PlayerView>(R.id.exoPlayerView).player!!
        assertEquals(tutor.server().url() + "api/files/1", (player as SimpleExoPlayer).mediaSource.uri.toString())
    }
}
