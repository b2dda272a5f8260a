package lib.core.app.ui.common.ext.callbacks

/**
 * Hears how a file's download (FileUtils.downloadFile) goes: its progress in percent, the path it
 * was saved at, or why it failed.
 */
interface AttachmentDownloadCallback {
    fun onProgress(index: Int, url: String, total: Long, down: Long, progress: Int)
    fun onSuccess(index: Int, url: String, filepath: String?)
    fun onFailed(index: Int, url: String, error: String?)
    fun onError(i: Int, url: String, error: String?)
}
