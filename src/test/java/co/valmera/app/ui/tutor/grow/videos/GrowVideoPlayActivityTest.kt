/*
 * Drives the video player screen the way a tutor reaches it: the videos list is built under
 * Robolectric, its first row is clicked, and the intent that row started is used to build the
 * player activity. The GrowServer rule serves both screens from its data. idle() is run after each
 * build and after the delete, so queued main-looper work has finished before any assertion. The
 * single test checks the media URI, autoplay and the options bar. It then deletes through the
 * confirm dialog and expects the server's list emptied and a clear-top return to the list.
 */
package co.valmera.app.ui.tutor.grow.videos

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.ui.tutor.grow.GrowServer
import co.valmera.app.ui.tutor.grow.GrowServer.Companion.idle
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class GrowVideoPlayActivityTest {
    @get:Rule
    val server = GrowServer()

    /**
     * The player as the tutor's video list opens it for its first video.
     */
    private fun playFirstVideo(): GrowVideoPlayActivity {
        val list = Robolectric.buildActivity(MyVideosActivity::class.java).setup().get().also { idle() }
        list.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        val intent = shadowOf(list).nextStartedActivity
        return Robolectric.buildActivity(GrowVideoPlayActivity::class.java, intent).setup().get().also { idle() }
    }

    @Test
    fun aTappedVideoPlaysWithItsOptionsAndCanBeDeleted() {
        val activity = playFirstVideo()

        val player = activity.findViewById<PlayerView>(R.id.exoPlayerView).player as SimpleExoPlayer
        assertEquals(server.server.url() + "api/files/1", player.mediaSource.uri.toString())
        assertTrue(player.playWhenReady)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llMyVideoOptions).visibility)

        activity.findViewById<View>(R.id.delete).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        assertEquals(0, server.data().getAsJsonArray("videos").size())
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MyVideosActivity::class.java.name, next.component!!.className)
        // Flags are a bitmask, so only the FLAG_ACTIVITY_CLEAR_TOP bit is tested rather than the
        // whole value, and other flags may be set alongside it.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
    }
}
