package lib.app.core.ui.common.utils.upload;

import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.common.utils.listeners.UploadListener;

/**
 * How a file upload went, under the names the course editor uses for UploadListener's answers.
 */
public interface UploadCallback extends UploadListener {

    void onSuccess(Attachment attachment);

    void onFailure(Exception e);

    @Override
    default void onUploaded(Attachment attachment) {
        onSuccess(attachment);
    }

    @Override
    default void onError(Exception e) {
        onFailure(e);
    }
}
