package co.valmera.app.ui.common.freeresources;

import co.valmera.app.ui.base.ActivityView;

public interface FreeResourcesView extends ActivityView {
}
