/*
 * Copies the bytes at a URL into the file that FileUtils.getVideoFile gives for the tag. The copy
 * runs on an RxJava io thread while a progress dialog with a cancel button is showing. fetch
 * writes into a .part file next to the target and renames it only after the stream ends without a
 * cancel. The result reaches the callback on the main thread as the file, as an error message with
 * a code, or as a cancellation. Nothing starts until show is called on an instance from
 * newInstance or download.
 */
package co.valmera.app.ui.common.utils.dialog

import android.app.Activity
import android.app.ProgressDialog
import co.valmera.app.R
import co.valmera.app.utils.FileUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.net.URL

/**
 * Downloads a video into the app's movies folder under its name (tag) while showing a progress
 * dialog that can cancel it. A name already taken gives ERROR_FILE_EXISTS, for the caller to try
 * another name.
 */
class VideoDownloader private constructor(
    private val activity: Activity,
    private val tag: String,
    private val url: String,
    private val callback: VideoDownloadCallback
) {
    /**
     * Screens hear the outcome under either set of names.
     */
    interface VideoDownloadCallback {
        /**
         * The onDownload names forward to onSuccess, onFailure and onCancelled, so an implementer
         * can override either set.
         */
        fun onDownloadComplete(videoFile: File) = onSuccess(videoFile)

        fun onDownloadError(errorMessage: String?, errorCode: Int) = onFailure(errorMessage, errorCode)

        fun onDownloadCancelled() = onCancelled()

        fun onSuccess(downloadedFile: File) {}

        fun onFailure(message: String?, errorCode: Int) {}

        fun onCancelled() {}
    }

    /**
     * Carries a code, so the error handler can tell a taken name from any other failure.
     */
    private class DownloadError(message: String, val code: Int) : IOException(message)

    private var download: Disposable? = null

    /**
     * Written on the main thread by the cancel button and read on the io thread by the copy loop.
     * Volatile makes that write visible to the loop.
     */
    @Volatile
    private var cancelled = false

    fun show(): VideoDownloader {
        val dialog = ProgressDialog(activity).apply {
            setMessage(activity.getString(R.string.downloading))
            // Back does not close the dialog, so the cancel button is the only way to stop a
            // download.
            setCancelable(false)
            setButton(ProgressDialog.BUTTON_NEGATIVE, activity.getString(R.string.cancel)) { _, _ ->
                cancelled = true
                // After dispose no result reaches the callbacks. The copy loop stops at its next
                // chunk once it sees cancelled.
                download?.dispose()
                callback.onDownloadCancelled()
            }
            show()
        }
        download = Observable.create<File> { emitter ->
            try {
                emitter.onNext(fetch())
                emitter.onComplete()
            } catch (e: Exception) {
                // tryOnError drops an error that comes after dispose, such as the one a cancel
                // causes, instead of passing it to the global Rx error handler.
                emitter.tryOnError(e)
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dialog.dismiss()
                callback.onDownloadComplete(it)
            }, {
                dialog.dismiss()
                // Any exception other than DownloadError is reported with its own message and
                // ERROR_DOWNLOAD_FAILED.
                callback.onDownloadError(it.message, (it as? DownloadError)?.code ?: ERROR_DOWNLOAD_FAILED)
            })
        return this
    }

    private fun fetch(): File {
        val file = FileUtils.getVideoFile(activity, tag) ?: throw DownloadError("No storage", ERROR_DOWNLOAD_FAILED)
        // An existing file fails with ERROR_FILE_EXISTS and a message naming the file, before any
        // bytes are fetched.
        if (file.exists()) {
            throw DownloadError(activity.getString(R.string.file_already_exists, file.name), ERROR_FILE_EXISTS)
        }
        // For example, video.mp4 is written as video.mp4.part until it is complete.
        val partial = File(file.path + ".part")
        try {
            URL(url).openStream().use { input ->
                partial.outputStream().use {
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    var n = input.read(buffer)
                    // read returns -1 at the end of the stream. cancelled is checked between
                    // chunks, so a cancel takes effect after at most one more buffer.
                    while (n >= 0 && !cancelled) {
                        it.write(buffer, 0, n)
                        n = input.read(buffer)
                    }
                }
            }
            // Turns a cancel into an IOException, so the same cleanup runs as for a network
            // failure.
            if (cancelled) throw IOException("Cancelled")
        } catch (e: IOException) {
            // Every IOException, the cancel included, removes the partial file and is reported
            // with the download_failed text, not its own message.
            partial.delete()
            throw DownloadError(activity.getString(R.string.download_failed), ERROR_DOWNLOAD_FAILED)
        }
        partial.renameTo(file)
        return file
    }

    companion object {
        const val ERROR_FILE_EXISTS = 1001
        const val ERROR_DOWNLOAD_FAILED = 1000

        /**
         * Gives the companion object itself.
         */
        val instance get() = this

        /**
         * newInstance and download build the same downloader. Neither of them starts it; show
         * does.
         */
        fun newInstance(activity: Activity, title: String, url: String, callback: VideoDownloadCallback) =
            VideoDownloader(activity, title, url, callback)

        fun download(activity: Activity, tag: String, url: String, callback: VideoDownloadCallback) =
            VideoDownloader(activity, tag, url, callback)
    }
}
