/*
 * Downloads one file in the background with PRDownloader inside a WorkManager worker, and reports
 * progress and outcome through one notification. enqueueDownload schedules the work as unique work
 * named after the file. doWork shows the downloading notification, starts the download, then
 * blocks on downloadLatch. A PRDownloader callback stores the outcome in results[0] and counts the
 * latch down. Progress updates to the notification are throttled, and completion or failure
 * replaces it with a dismissible one that opens the file on success. ZIPFileReceiver handles the
 * notification's cancel button.
 */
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
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.ui.common.utils.ViewUtils
import core.app.base.util.FileIntentUtils
import co.valmera.app.utils.FileUtils
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.downloader.Progress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class FileDownloadWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    /**
     * Shared by the downloading, progress and completion notifications and passed to
     * ZIPFileReceiver, so each one replaces the one before.
     */
    private val notificationId = 112
    private val progressMax = 100
    private var notificationBuilder: NotificationCompat.Builder? = null
    private var notificationManager: NotificationManager? = null
    private var bigTextStyle: NotificationCompat.BigTextStyle? = null
    /**
     * Last percentage seen by onDownloadProgress, used to skip updates that would not move the
     * bar.
     */
    private var lastProgress = 0
    private var fileName: String? = ""
    /**
     * Single slot holding doWork's return value. It starts as retry, which is what doWork returns
     * if its wait is interrupted before any callback writes here.
     */
    private var results = arrayOf(ListenableWorker.Result.retry())
    /**
     * Counted down by the callback that ends the download; doWork waits on it so the worker does
     * not finish while PRDownloader is still running.
     */
    private var downloadLatch = CountDownLatch(1)

    // Id returned by PRDownloader for this worker's download.
    private var downloadId = 0

    // Keep track of last update time
    private var lastUpdateTime = System.currentTimeMillis()

    // Interval for notification updates in milliseconds (e.g., 1000 ms = 1 second)
    private val updateIntervalMs = 1000

    companion object {
        /**
         * REPLACE means enqueueing the same file name again replaces the pending or running
         * request for it. With a null fileName nothing is enqueued, yet the pair is still
         * returned.
         */
        fun enqueueDownload(context: Context, url: String?, fileName: String?): Pair<WorkManager, OneTimeWorkRequest> {
            val workManager = WorkManager.getInstance(context)

            val params = Data.Builder()
                .putString("param_download_url", url)
                .putString("param_file_name", fileName)
                .build()

            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val downloadRequest = OneTimeWorkRequest.Builder(FileDownloadWorker::class.java)
                .setConstraints(constraints)
                .setInputData(params)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.SECONDS)
                .build()

            fileName?.let {
                workManager.beginUniqueWork(it, ExistingWorkPolicy.REPLACE, downloadRequest).enqueue()
            }

            return Pair(workManager, downloadRequest)
        }

        private fun onDownloadStarted() {
        }

        private fun onDownloadCancelled() {
        }

        /**
         * The result is stored before the latch is released so doWork never reads the old value.
         * The failure notification and the cancel follow. Used for pauses as well as failures.
         */
        private fun onDownloadFailed(worker: FileDownloadWorker) {
            worker.results[0] = ListenableWorker.Result.failure()
            worker.downloadLatch.countDown()
            worker.showCompletionNotificationImpl(
                worker.applicationContext.getString(R.string.download_failed),
                worker.fileName
            )
            PRDownloader.cancel(worker.downloadId)
        }

        private fun onDownloadProgress(worker: FileDownloadWorker, it: Progress) {
            val totalBytes = it.totalBytes
            // Sizes that are unknown, zero or negative, give no percentage and are skipped.
            if (totalBytes <= 0) return

            // Multiplying before dividing keeps precision: 512 of 2048 bytes gives 51200 / 2048 =
            // 25, whereas dividing first would give 0.
            val progress = ((it.currentBytes * 100) / totalBytes).toInt()

            val currentTime = System.currentTimeMillis()
            // Updates only when the previous percentage was non-zero, the percentage changed, and
            // more than 1000 ms passed. For example, 0 to 5 is only recorded, then 5 to 12 after
            // 1.2 s updates the bar to 12.
            if (worker.lastProgress != 0 && worker.lastProgress != progress &&
                currentTime - worker.lastUpdateTime > worker.updateIntervalMs
            ) {
                worker.updateProgressNotification(progress)
                worker.lastUpdateTime = System.currentTimeMillis()
            }
            worker.lastProgress = progress
        }
    }

    /**
     * Does nothing until showDownloadingNotification has built the builder and manager. At 100 the
     * bar is removed and the notification becomes dismissible; otherwise the title reads like
     * "42%" over a bar out of progressMax.
     */
    fun updateProgressNotification(progress: Int) {
        val builder = notificationBuilder
        val manager = notificationManager
        if (builder != null && manager != null) {
            if (progress == 100) {
                builder.setContentTitle(applicationContext.getString(R.string.downloaded_successfully))
                    .setProgress(0, 0, false)
                    .setOngoing(false)
                    .setAutoCancel(true)
            } else {
                builder.setContentTitle("$progress%")
                    .setProgress(progressMax, progress, false)
                    .setOngoing(true)
                    .setAutoCancel(false)
            }
            manager.notify(notificationId, builder.build())
        }
    }

    /**
     * Shows nothing unless the downloading notification was built first. It cancels the ongoing
     * notification and builds a new one under the same id, with the file name as title and the
     * status as text. On success a tap opens the file. The time-based request code keeps each
     * PendingIntent apart, so FLAG_UPDATE_CURRENT does not overwrite an earlier one.
     */
    fun showCompletionNotificationImpl(message: String?, title: String?, isSuccess: Boolean = false) {
        if (notificationBuilder != null && notificationManager != null) {
            notificationManager!!.cancel(notificationId)
            bigTextStyle = NotificationCompat.BigTextStyle().bigText("$title $message")
            notificationBuilder = NotificationCompat.Builder(applicationContext, "co.valmera.kconcept.notifications_default")
                .setSmallIcon(R.drawable.ic_download)
                .setContentText(message)
                .setColor(ContextCompat.getColor(applicationContext, R.color.colorPrimary))
                .setContentTitle(title)
                .setProgress(0, 0, false)
                .setPriority(1)
                .setLargeIcon(BitmapFactory.decodeResource(applicationContext.resources, R.drawable.ic_doc))
                .setAutoCancel(true)
                .setStyle(bigTextStyle)

            if (isSuccess) {
                try {
                    val file = title?.let { FileUtils.getDownloadedFile(applicationContext, it) }
                    val intent = FileIntentUtils.getOpenFileIntent(applicationContext, file)
                    notificationBuilder!!.setContentIntent(
                        PendingIntent.getActivity(
                            applicationContext, System.currentTimeMillis().toInt(), intent,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                        )
                    )
                } catch (e: Exception) {
                    // A failure to find the file or build the open intent only drops the tap
                    // action; the notification is still posted below.
                    Toast.makeText(applicationContext, applicationContext.getString(R.string.no_application_found_to_open_the_file), Toast.LENGTH_SHORT).show()
                }
            }
            notificationManager!!.notify(notificationId, notificationBuilder!!.build())
        }
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    fun showDownloadingNotification() {
        // Must run before the other notification methods, since it assigns the manager and builder
        // they check or dereference. On Android O and later the channel is created before posting,
        // because a notification for a missing channel is not shown.
        notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }

        val broadcastIntent = Intent(ValmeraApplication.appContext, ZIPFileReceiver::class.java).apply {
            putExtra("NOTIFICATION_ID", notificationId)
        }

        // Fixed request code 101 and the same target class, so every download's cancel action
        // resolves to one shared PendingIntent.
        val pendingIntent = PendingIntent.getBroadcast(
            ValmeraApplication.appContext, 101, broadcastIntent,
            PendingIntent.FLAG_MUTABLE
        )

        // The bar starts indeterminate until progress arrives; setOnlyAlertOnce keeps later
        // updates under the same id from sounding again.
        notificationBuilder = NotificationCompat.Builder(applicationContext, "co.valmera.kconcept.notifications_default")
            .setSmallIcon(R.drawable.ic_download)
            .setContentText(applicationContext.getString(R.string.downloading_file))
            .setColor(ContextCompat.getColor(applicationContext, R.color.colorPrimary))
            .setContentTitle(applicationContext.getString(R.string.downloading))
            .setPriority(1)
            .setLargeIcon(BitmapFactory.decodeResource(applicationContext.resources, R.drawable.ic_doc))
            .setOngoing(true)
            .setProgress(progressMax, 0, true)
            .setAutoCancel(false)
            .setOnlyAlertOnce(true)
            .addAction(R.drawable.ic_close, applicationContext.getString(R.string.cancel), pendingIntent)

        notificationManager!!.notify(notificationId, notificationBuilder!!.build())
    }

    override fun doWork(): ListenableWorker.Result {
        val fileUrl: String? = inputData.getString("param_download_url")
        fileName = inputData.getString("param_file_name")

        // runAttemptCount counts earlier runs from 0, so attempts 0 and 1 go ahead and a third
        // attempt returns failure without downloading.
        if (runAttemptCount > 1) {
            return ListenableWorker.Result.failure()
        }

        // An invalid URL fails at once, before any notification is shown.
        if (ViewUtils.isValidString(fileUrl)) {
            showDownloadingNotification()
            startDownload(fileUrl)
        } else {
            return ListenableWorker.Result.failure()
        }

        // Blocks this background thread until a callback counts down; if interrupted, whatever
        // results[0] holds is returned, which is retry if no callback ran.
        try {
            downloadLatch.await() // Wait until download finishes
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        return results[0]
    }

    @TargetApi(Build.VERSION_CODES.O)
    fun createNotificationChannel() {
        // Dereferences notificationManager, so it depends on showDownloadingNotification assigning
        // it first; the channel id matches the one both builders use.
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
            Uri.parse("android.resource://" + applicationContext.packageName + "/2131820559"),
            attribs
        )

        // No delay, then 100 ms of vibration.
        notificationChannel.vibrationPattern = longArrayOf(0, 100)

        notificationManager!!.createNotificationChannel(notificationChannel)
    }

    fun startDownload(fileUrl: String?) {
        // Saves into FileUtils' download directory under fileName. The id returned by start is
        // kept for onDownloadFailed and for the cancel after completion. A pause is routed to
        // onDownloadFailed.
        downloadId = PRDownloader.download(fileUrl, FileUtils.getDownloadDirectory(applicationContext), fileName).build()
            .setOnStartOrResumeListener { onDownloadStarted() }
            .setOnCancelListener {
                onDownloadCancelled()
                // A cancelled download ends the worker with failure, stored before the latch is
                // released.
                results[0] = ListenableWorker.Result.failure()
                downloadLatch.countDown()
            }
            .setOnPauseListener { onDownloadFailed(this) }
            .setOnProgressListener { onDownloadProgress(this, it) }
            .start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    // The result is set before the latch, as in the other callbacks; isSuccess
                    // true makes the notification open the file.
                    results[0] = ListenableWorker.Result.success()
                    downloadLatch.countDown()
                    showCompletionNotificationImpl(this@FileDownloadWorker.applicationContext.getString(R.string.downloaded_successfully), fileName, true)
                    PRDownloader.cancel(downloadId)
                }

                override fun onError(error: com.downloader.Error) {
                    results[0] = ListenableWorker.Result.failure()
                    downloadLatch.countDown()
                    showCompletionNotificationImpl(this@FileDownloadWorker.applicationContext.getString(R.string.download_failed), fileName)
                    PRDownloader.cancel(downloadId)
                }
            })
    }

    class ZIPFileReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                // The id falls back to -1 if the extra is missing. cancelAll stops every
                // PRDownloader download, not only the one this notification belongs to.
                val notificationId = it.getIntExtra("NOTIFICATION_ID", -1)
                PRDownloader.cancelAll()
                context?.let { ctx ->
                    val manager = NotificationManagerCompat.from(ctx)
                    manager.cancel(notificationId)
                }

            }
        }
    }
}
