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
    val rxBus = RxBus()
    val eventBus get() = rxBus
    val liveEventBus get() = rxBus
    val notificationBus get() = rxBus

    val appRouter by lazy { AppRouter(this) }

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

        fun getDeviceId(): String =
            Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }
}
