package co.valmera.app.ui.tutor.composemessage;

import co.valmera.app.ui.base.ActivityView;

/**
 * The message screen: hears that the message went through, or that a new announcement's draft is made.
 */
public interface CreateMessageView extends ActivityView {

    void onMessageSent();

    void onAnnouncementDrafted(String noticeId, String title);
}
