package core.app.main.ui.common.chat.window;

import java.util.ArrayList;
import java.util.List;

import co.valmera.app.data.model.chatV2.events.MessageSocketEvent;
import co.valmera.app.ui.common.chatV2.ChatWindowAdapterV2;

/**
 * Applies the message events the chat window does not handle itself to its list: messages
 * deleted by their sender drop out of it.
 */
public final class MessageEventHelper {
    public static final MessageEventHelper INSTANCE = new MessageEventHelper();

    private MessageEventHelper() {
    }

    public void handle(MessageSocketEvent event, ChatWindowAdapterV2 adapter) {
        if (!"delete".equalsIgnoreCase(event.getType())) {
            return;
        }
        List<String> ids = new ArrayList<>();
        if (event.getMessageIdList() != null) {
            ids.addAll(event.getMessageIdList());
        }
        if (event.getMessageId() != null) {
            ids.add(event.getMessageId());
        }
        adapter.removeMessages(ids);
    }
}
