package shared.app.core.ui.common.chat.style;

import androidx.annotation.LayoutRes;

/**
 * How a ConversationAdapter lays out its rows.
 */
public interface ConversationStyle {
    @LayoutRes
    int getLayoutId();
}
