package co.valmera.app.ui.tutor.composemessage;

import co.valmera.app.ui.base.ActivityView;

/**
 * The message screen: hears that the message went through.
 */
public interface CreateMessageView extends ActivityView {

    void onMessageSent();
}
