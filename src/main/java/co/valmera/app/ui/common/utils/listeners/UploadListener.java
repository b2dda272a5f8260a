package co.valmera.app.ui.common.utils.listeners;

import co.valmera.app.data.model.notices.history.Attachment;

/**
 * How a file upload went: onUploaded on the main thread, onError and onProgress on the upload's.
 */
public interface UploadListener {

    void onUploaded(Attachment attachment);

    void onError(Exception e);

    void onProgress(Long bytesWritten);
}
