package shared.app.core.ui.common.chat.style;

import co.valmera.app.R;

/**
 * A narrow tile a conversation, for a strip that scrolls sideways: picture, name, unread count.
 */
public class HorizontalConversationStyle implements ConversationStyle {
    @Override
    public int getLayoutId() {
        return R.layout.item_conversation_horizontal;
    }
}
