package co.valmera.app

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.provider.Settings
import co.valmera.app.di.component.ApplicationComponent
import co.valmera.app.di.component.DaggerApplicationComponent
import co.valmera.app.di.module.ApplicationModule
import co.valmera.app.ui.common.routing.AppRouter
import co.valmera.app.utils.rx.RxBus

class ValmeraApplication : Application() {

    lateinit var applicationComponent: ApplicationComponent
        private set

    /**
     * One bus carries the app's events between screens; it goes under the three names the screens
     * use for it.
     */
    private val rxBus = RxBus()
    val eventBus get() = rxBus
    val liveEventBus get() = rxBus
    val notificationBus get() = rxBus
    val chatRxBus get() = rxBus

    val appRouter by lazy { AppRouter(this) }

    fun getRxBus(): RxBus = rxBus

    /**
     * Whether the app may still show an update dialog, and whether it runs (an immediate update
     * takes the screen over).
     */
    var isUpdateDialogEnabled = true
    var isInitialized = true
    var isActive = true

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        applicationComponent = DaggerApplicationComponent.builder()
            .applicationModule(ApplicationModule(this))
            .build()
    }

    companion object {
        /**
         * The application context, for code that has no context of its own.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var appContext: Context

        /**
         * The source the push topics of this app are named after (BasePresenter).
         */
        @JvmField
        var sessionId = "valmera"

        /**
         * True until the first home or login screen of this run has checked for an update.
         */
        @JvmField
        var isFirstLaunch = true

        /**
         * The conversation open in the chat window while it is in front, else null.
         */
        @JvmField
        var fcmToken: String? = null

        fun getDeviceId(): String =
            Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }
}
