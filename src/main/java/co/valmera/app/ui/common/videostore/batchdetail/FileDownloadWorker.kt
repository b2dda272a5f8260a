package co.valmera.app.ui.common.videostore.batchdetail

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import c.i.a.h_2
import c.i.a.k_2
import c.j0.e_2
import c.j0.f_2
import c.j0.n_2
import c.j0.u
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import core.app.base.ui.common.components.ViewUtils
import core.app.base.util.FileIntentUtils
import core.app.base.util.FileUtils
import f.h.g_2
import f.h.j_2
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Runs one download per work item, blocking the work thread on a latch until a download callback
 * reports the outcome.
 */
class FileDownloadWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    private val notificationId = 112
    private val progressMax = 100
    private var notificationBuilder: h_2.e_2? = null
    private var notificationManager: NotificationManager? = null
    private var bigTextStyle: h_2.c_2? = null
    private var lastProgress = 0
    private var fileName: String? = ""
    /**
     * Single slot the callbacks overwrite before counting down the latch; r() returns whatever it
     * holds at that point.
     */
    private var results = arrayOf(ListenableWorker.a.b())
    /**
     * A count of one means the first success or failure callback releases r().
     */
    private var downloadLatch = CountDownLatch(1)

    // Keep track of last update time
    private var lastUpdateTime = System.currentTimeMillis()

    // Interval for notification updates in milliseconds (e.g., 1000 ms = 1 second)
    private val updateIntervalMs = 1000

    companion object {
        /**
         * Needs a connected network and retries with exponential backoff from 1 second. Unique
         * work keyed by file name with REPLACE replaces pending work of the same name. A null name
         * leaves the request unenqueued, though it is still returned.
         */
        fun enqueueDownload(context: Context, url: String?, fileName: String?): j.h_2<u, n_2> {
            val workManager = u.e(context)

            val params = e_2.a()
                .e("param_download_url", url)
                .e("param_file_name", fileName)
                .a()

            val constraints = c.j0.c_2.a()
                .b(c.j0.m_2.CONNECTED)
                .a()

            val downloadRequest = n_2.a(FileDownloadWorker::class.java)
                .f(constraints)
                .g(params)
                .e(c.j0.a.EXPONENTIAL, 1, TimeUnit.SECONDS)
                .b()

            fileName?.let {
                workManager.a(it, f_2.REPLACE, downloadRequest).a()
            }

            return j.h_2(workManager, downloadRequest)
        }

        private fun onDownloadStarted() {
        }

        private fun onDownloadCancelled() {
        }

        /**
         * The result is set before the countdown so r() returns the failure rather than the
         * default.
         */
        private fun onDownloadFailed(worker: FileDownloadWorker) {
            worker.results[0] = ListenableWorker.a.a()
            worker.downloadLatch.countDown()
            worker.showCompletionNotificationImpl(
                worker.a().getString(R.string.download_failed),
                worker.fileName
            )
            g_2.b(1)
        }

        private fun onDownloadProgress(worker: FileDownloadWorker, it: j_2) {
            val totalBytes = it.b
            // An unknown or zero total size gives no progress and avoids dividing by zero.
            if (totalBytes <= 0) return

            // Example: 2,500 of 10,000 bytes gives 25.
            val progress = ((it.a * 100) / totalBytes).toInt()

            val currentTime = System.currentTimeMillis()
            // Posts only when progress changed, not on the first reported step, and more than 1000
            // ms after the last post. lastProgress is updated on every call regardless.
            if (worker.lastProgress != 0 && worker.lastProgress != progress &&
                currentTime - worker.lastUpdateTime > worker.updateIntervalMs
            ) {
                worker.updateProgressNotification(progress)
                worker.lastUpdateTime = System.currentTimeMillis()
            }
            worker.lastProgress = progress
        }
    }

    fun updateProgressNotification(progress: Int) {
        val builder = notificationBuilder
        val manager = notificationManager
        if (builder != null && manager != null) {
            // At 100 the bar is removed and the notification becomes dismissible. Below that it
            // shows the percent and stays ongoing.
            if (progress == 100) {
                builder.q(a().getString(R.string.downloaded_successfully))
                    .D(0, 0, false)
                    .A(false)
                    .j(true)
            } else {
                builder.q("$progress%")
                    .D(progressMax, progress, false)
                    .A(true)
                    .j(false)
            }
            manager.notify(notificationId, builder.c())
        }
    }

    /**
     * Does nothing unless showDownloadingNotification ran first. It replaces the progress
     * notification under the same id.
     */
    fun showCompletionNotificationImpl(message: String?, title: String?, isSuccess: Boolean = false) {
        if (notificationBuilder != null && notificationManager != null) {
            notificationManager!!.cancel(notificationId)
            bigTextStyle = h_2.c_2().apply {
                m("$title $message")
            }
            notificationBuilder = h_2.e_2(a(), "co.valmera.kconcept.notifications_default")
                .F(R.drawable.ic_download)
                .r(message)
                .n(c.i.b.b_2.d(a(), R.color.colorPrimary))
                .q(title)
                .D(0, 0, false)
                .C(1)
                .w(BitmapFactory.decodeResource(a().resources, R.drawable.ic_doc))
                .j(true)
                .H(bigTextStyle)

            if (isSuccess) {
                // If building the open-file intent throws, a toast is shown and the notification
                // is posted without a tap action.
                try {
                    val file = title?.let { FileUtils.getDownloadedFile(a(), it) }
                    val intent = FileIntentUtils.getOpenFileIntent(a(), file)
                    notificationBuilder!!.p(
                        PendingIntent.getActivity(
                            a(), System.currentTimeMillis().toInt(), intent,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                        )
                    )
                } catch (e: Exception) {
                    Toast.makeText(a(), a().getString(R.string.no_application_found_to_open_the_file), Toast.LENGTH_SHORT).show()
                }
            }
            notificationManager!!.notify(notificationId, notificationBuilder!!.c())
        }
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    fun showDownloadingNotification() {
        notificationManager = a().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }

        // The cancel action broadcasts to ZIPFileReceiver with the notification id to dismiss.
        val broadcastIntent = Intent(ValmeraApplication.appContext, ZIPFileReceiver::class.java).apply {
            putExtra("NOTIFICATION_ID", notificationId)
        }

        val pendingIntent = PendingIntent.getBroadcast(
            ValmeraApplication.appContext, 101, broadcastIntent,
            PendingIntent.FLAG_MUTABLE
        )

        notificationBuilder = h_2.e_2(a(), "co.valmera.kconcept.notifications_default")
            .F(R.drawable.ic_download)
            .r(a().getString(R.string.downloading_file))
            .n(c.i.b.b_2.d(a(), R.color.colorPrimary))
            .q(a().getString(R.string.downloading))
            .C(1)
            .w(BitmapFactory.decodeResource(a().resources, R.drawable.ic_doc))
            .A(true)
            .D(progressMax, 0, true)
            .j(false)
            .B(true)
            .a(R.drawable.ic_close, a().getString(R.string.cancel), pendingIntent)

        notificationManager!!.notify(notificationId, notificationBuilder!!.c())
    }

    override fun r(): ListenableWorker.a {
        val fileUrl: String? = g().i("param_download_url")
        fileName = g().i("param_file_name")

        // When h() exceeds 1 the work fails at once without downloading.
        if (h() > 1) {
            return ListenableWorker.a.a()
        }

        if (ViewUtils.isValidString(fileUrl)) {
            showDownloadingNotification()
            startDownload(fileUrl)
        }

        try {
            // Blocks the work thread until a callback counts down. On interruption it returns the
            // current contents of results.
            downloadLatch.await() // Wait until download finishes
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        return results[0]
    }

    @TargetApi(Build.VERSION_CODES.O)
    fun createNotificationChannel() {
        val notificationChannel = NotificationChannel(
            "co.valmera.kconcept.notifications_default",
            "Default",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            enableLights(true)
            lightColor = Color.BLUE
            enableVibration(true)
        }

        val attribs = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build()

        // Notification sound resource id
        notificationChannel.setSound(
            Uri.parse("android.resource://" + a().packageName + "/2131820559"),
            attribs
        )

        // No initial delay, then a single 100 ms vibration.
        notificationChannel.vibrationPattern = longArrayOf(0, 100)

        notificationManager!!.createNotificationChannel(notificationChannel)
    }

    fun startDownload(fileUrl: String?) {
        g_2.c(fileUrl, FileUtils.getDownloadDirectory(a()), fileName).a()
            .I { onDownloadStarted() }
            .G { onDownloadCancelled() }
            .F { onDownloadFailed(this) }
            .H { onDownloadProgress(this, it) }
            .N(object : f.h.c_2 {
                override fun a() {
                    // Set before the countdown so r() returns success.
                    results[0] = ListenableWorker.a.c()
                    downloadLatch.countDown()
                    showCompletionNotificationImpl(this@FileDownloadWorker.a().getString(R.string.downloaded_successfully), fileName, true)
                    g_2.b(1)
                }

                override fun b(error: f.h.a) {
                    results[0] = ListenableWorker.a.a()
                    downloadLatch.countDown()
                    showCompletionNotificationImpl(this@FileDownloadWorker.a().getString(R.string.download_failed), fileName)
                    g_2.b(1)
                }
            })
    }

    class ZIPFileReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                // -1 when the extra is absent.
                val notificationId = it.getIntExtra("NOTIFICATION_ID", -1)
                g_2.a()
                context?.let { ctx ->
                    val manager = k_2.d(ctx)
                    manager.b(notificationId)
                }

            }
        }
    }
}
