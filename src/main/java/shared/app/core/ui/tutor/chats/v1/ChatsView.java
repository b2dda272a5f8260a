package shared.app.core.ui.tutor.chats.v1;

import co.valmera.app.ui.base.ActivityView;

public interface ChatsView extends ActivityView {
}
