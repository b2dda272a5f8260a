package co.valmera.app.utils

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Where the app keeps the files it downloads or saves on this device.
 */
object FileUtils {
    @JvmStatic
    val instance: FileUtils get() = this

    /**
     * The file a downloaded video of that name goes to, in the app's movies folder.
     */
    @JvmStatic
    fun getVideoFile(context: Context, name: String): File? {
        val folder = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES) ?: return null
        folder.mkdirs()
        return File(folder, "$name.mp4")
    }

    /**
     * The path of a file Uri's file (a plain path stays as it is).
     */
    @JvmStatic
    fun getPath(context: Context, uri: String): String = Uri.parse(uri).path ?: uri

    /**
     * Saves the bitmap as a PNG in the app's pictures folder, under name and the time.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun save(bitmap: Bitmap, context: Context, name: String): File {
        val folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: throw IOException("No storage")
        folder.mkdirs()
        val file = File(folder, "${name}_${System.currentTimeMillis()}.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    @JvmStatic
    fun getDownloadDir(context: Context): String? {
        val dir = File(context.filesDir, "downloads")
        return if (dir.isDirectory || dir.mkdirs()) dir.path else null
    }

    /**
     * The downloaded file of that name (it may not exist yet); null when there is nowhere to keep it.
     */
    @JvmStatic
    fun getFile(context: Context, fileName: String): File? = getDownloadDir(context)?.let { File(it, fileName) }

    // Course store: a course's files downloaded in the background

    @JvmStatic
    fun getDownloadDirectory(context: Context): String = getDownloadDir(context) ?: context.filesDir.path

    @JvmStatic
    fun getDownloadedFile(context: Context, fileName: String): File = File(getDownloadDirectory(context), fileName)

    // Study material: a picked file, copied where it can be uploaded from

    /**
     * A picked file (a content or file uri) as an attachment still to upload: a copy in the cache
     * folder, under the file's own name.
     */
    @JvmStatic
    fun getAttachment(uri: String, context: Context): co.valmera.app.data.model.notices.history.Attachment {
        val parsed = Uri.parse(uri)
        var name = parsed.lastPathSegment ?: "file"
        context.contentResolver.query(parsed, arrayOf(android.provider.OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst() && !it.isNull(0)) name = it.getString(0)
        }
        name = File(name).name.takeUnless { it.isEmpty() || it == "." || it == ".." } ?: "file"
        val folder = File(context.cacheDir, "uploads").apply { mkdirs() }
        val copy = File(folder, name)
        try {
            context.contentResolver.openInputStream(parsed)?.use { input ->
                FileOutputStream(copy).use { input.copyTo(it) }
            }
        } catch (e: IOException) {
            ErrorLogger.logException(e)
        }
        return co.valmera.app.data.model.notices.history.Attachment(copy.path, "", 0).apply { fileName = name }
    }

    /**
     * A new, empty file for a voice note in the app's cache; null when it can't be made.
     */
    fun createAudioFile(context: Context): File? = try {
        File.createTempFile("voice_", ".m4a", context.cacheDir)
    } catch (e: java.io.IOException) {
        null
    }

    // Editing a course

    /** Whether the backend takes a file of this size (see ErrorLogger.isFileSizeValid). */
    @JvmStatic
    fun isFileSizeValid(file: File): Boolean = ErrorLogger.isFileSizeValid(file)

    @JvmStatic
    fun getFilePathFromUri(context: Context, uri: String): String = FileUtils2.getPath(context, uri)

    // The store web view: a page's file, downloaded once and kept under its id and name

    @JvmStatic
    fun getFilePath(context: Context, attachment: co.valmera.app.data.model.notices.history.Attachment): File =
        getDownloadedFile(context, "${attachment.id}_${attachment.fileName}")

    @JvmStatic
    fun isDownloaded(context: Context, attachment: co.valmera.app.data.model.notices.history.Attachment): Boolean =
        getFilePath(context, attachment).exists()

    /**
     * Downloads the attachment to getFilePath; the callback hears index back with each call.
     */
    @JvmStatic
    fun downloadFile(
        context: Context, attachment: co.valmera.app.data.model.notices.history.Attachment, index: Int?,
        callback: lib.core.app.ui.common.ext.callbacks.AttachmentDownloadCallback
    ) {
        val position = index ?: 0
        val url = attachment.url ?: return callback.onFailed(position, "", null)
        val file = getFilePath(context, attachment)
        com.downloader.PRDownloader.download(url, file.parent, file.name).build()
            .setOnProgressListener {
                callback.onProgress(position, url, it.totalBytes, it.currentBytes,
                    if (it.totalBytes > 0) (it.currentBytes * 100 / it.totalBytes).toInt() else 0)
            }
            .start(object : com.downloader.OnDownloadListener {
                override fun onDownloadComplete() = callback.onSuccess(position, url, file.path)

                override fun onError(error: com.downloader.Error) =
                    callback.onError(position, url, if (error.isServerError) "server" else "connection")
            })
    }
}
