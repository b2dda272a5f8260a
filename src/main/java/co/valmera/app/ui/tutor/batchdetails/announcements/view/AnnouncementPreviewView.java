package co.valmera.app.ui.tutor.batchdetails.announcements.view;

import co.valmera.app.ui.base.ActivityView;

/**
 * The announcement screen: hears that an announcement was edited or deleted.
 */
public interface AnnouncementPreviewView extends ActivityView {

    /**
     * Where the announcement belongs (a batch code, or "Online Course " and the course id).
     */
    String getSourceIdentifier();

    void onAnnouncementEdited(String message);

    void onAnnouncementDeleted();

    void trackAnnouncementEdited();

    void trackAnnouncementDeleted();
}
