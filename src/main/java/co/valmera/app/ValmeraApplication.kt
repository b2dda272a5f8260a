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
import co.valmera.app.utils.rx.SocketRxBus
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.FileDataSource
import lib.app.core.ui.common.offline.tracker.DownloadTracker
import java.io.File

class ValmeraApplication : Application(), androidx.work.Configuration.Provider {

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

    // Home screens: the one-shot category and feedback flags under the student home's names.
    var isCategoryPending: Boolean
        get() = isInitialized
        set(value) { isInitialized = value }
    var isFeedbackPending: Boolean
        get() = isActive
        set(value) { isActive = value }

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        applicationComponent = DaggerApplicationComponent.builder()
            .applicationModule(ApplicationModule(this))
            .build()
    }

    // The offline downloads: the player's download manager, the tracker that keeps the course items,
    // and the settings of the offline player's data source.

    val socketRxBus = SocketRxBus()

    val downloadManager by lazy { DownloadManager(this, File(filesDir, "downloads")) }

    val downloadTracker by lazy { DownloadTracker(this, downloadManager, socketRxBus) }

    private var magicSuffix = ""
    var pendingIndex = 0
        @JvmName("assignPendingIndex") set
    var encryptionMode = 0
        @JvmName("assignEncryptionMode") set

    fun setMagicSuffix(suffix: String) {
        magicSuffix = suffix
    }

    fun setPendingIndex(index: Int) {
        pendingIndex = index
    }

    fun setEncryptionMode(mode: Int) {
        encryptionMode = mode
    }

    /** The bytes that the downloads take on the device. */
    fun getDownloadCacheSize(): Long =
        downloadManager.downloadFolder.walkTopDown().filter { it.isFile }.sumOf { it.length() }

    fun createRenderersFactory(preferExtensionDecoders: Boolean): RenderersFactory =
        DefaultRenderersFactory(this).setExtensionRendererMode(
            if (preferExtensionDecoders) DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
            else DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON
        )

    /** Reads the downloaded files. */
    fun createOfflineDataSourceFactory(): DataSource.Factory = FileDataSource.Factory()

    fun createHttpFactory(): DataSource.Factory = DefaultHttpDataSourceFactory(packageName)

    // Course store: WorkManager starts on its first use (FileDownloadWorker); the app runs in its
    // package's one process
    override fun getWorkManagerConfiguration(): androidx.work.Configuration =
        androidx.work.Configuration.Builder().setDefaultProcessName(packageName).build()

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
         * The survey page a home screen fetched, for SMSurveyActivity to show.
         */
        @JvmField
        var feedbackFragment: com.surveymonkey.surveymonkeyandroidsdk.SMFeedbackFragment? = null

        /**
         * The conversation open in the chat window while it is in front, else null.
         */
        @JvmField
        var fcmToken: String? = null

        fun getDeviceId(): String =
            Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }

    // Live classes: the chat panel sets this to -1 once the tutor has ended the session.
    var retryCount = 0
}
