package core.app.main.ui.common.chat;

import co.valmera.app.data.model.chatV2.events.MessageSocketEvent;

/**
 * Hears the server's answer to a message sent through AppRouter.
 */
public interface MessageSendCallback {
    void onResponse(MessageSocketEvent event);
}
