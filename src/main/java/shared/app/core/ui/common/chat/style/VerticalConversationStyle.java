package shared.app.core.ui.common.chat.style;

import co.valmera.app.R;

/**
 * A full row a conversation: picture, name, last message and unread count.
 */
public class VerticalConversationStyle implements ConversationStyle {
    @Override
    public int getLayoutId() {
        return R.layout.item_conversation_vertical;
    }
}
