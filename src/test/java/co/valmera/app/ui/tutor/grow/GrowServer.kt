package co.valmera.app.ui.tutor.grow

import android.content.Context
import android.os.Looper
import androidx.core.content.FileProvider
import co.valmera.app.data.network.config.AppUrls
import co.valmera.app.data.prefs.PreferenceHelper
import co.valmera.stubs.server.StubServer
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The stand-in server on a free port, with the tutor Asha Rao (of organisation 1) signed in.
 * Calls run at once on the calling thread; their results still come through the main looper.
 */
class GrowServer : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        // FileProvider keeps each authority's folders, which are this test's own
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        server = StubServer.start(0)
        System.setProperty(AppUrls.BASE_URL_PROPERTY, server.url())
        val app = RuntimeEnvironment.getApplication()
        PreferenceHelper(app).apply {
            saveTokens("tutor-token", "tutor-refresh")
            userType = 1
            userId = 101
            tutorId = 11
            setUserMobile("919800000001")
            setOrgDetailsJson("{\"id\": 1, \"code\": \"valmera\"}")
        }
        app.getSharedPreferences(PreferenceHelper.PREF_FILE, Context.MODE_PRIVATE).edit().putInt("orgId", 1).apply()
    }

    override fun after() {
        server.stop()
        RxJavaPlugins.reset()
    }

    fun data() = server.data()

    companion object {
        fun idle() = shadowOf(Looper.getMainLooper()).idle()
    }
}
