package core.app.main.ui.common.chat.window;

import co.valmera.app.ui.base.ActivityView;

public interface ChatWindowView extends ActivityView {
}
