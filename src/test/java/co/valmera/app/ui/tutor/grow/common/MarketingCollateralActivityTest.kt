/*
 * Opens the marketing collateral screen for a category passed as text and counts the posters it
 * lists, with GrowServer serving the data.
 */
package co.valmera.app.ui.tutor.grow.common

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.ui.tutor.grow.GrowServer
import co.valmera.app.ui.tutor.grow.GrowServer.Companion.idle
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class MarketingCollateralActivityTest {
    @get:Rule
    val server = GrowServer()

    private fun open(category: String): MarketingCollateralActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MarketingCollateralActivity::class.java)
            .putExtra("PARAM_CATEGORY_INFO", category)
        return Robolectric.buildActivity(MarketingCollateralActivity::class.java, intent).setup().get().also { idle() }
    }

    @Test
    fun aCategoryThatIsNoNumberShowsAllPosters() {
        // A category that is not a number, here tips, still lists all three posters.
        val list = open("tips").findViewById<RecyclerView>(R.id.rv_posters)
        assertEquals(3, list.adapter!!.itemCount)
    }
}
