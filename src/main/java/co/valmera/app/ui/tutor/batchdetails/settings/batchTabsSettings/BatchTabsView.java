/*
 * Callbacks the tab settings presenter uses to deliver loaded settings and to confirm a save.
 */
package co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings;

import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings;
import co.valmera.app.ui.base.ActivityView;

public interface BatchTabsView extends ActivityView {

    void onSettingsLoaded(BatchTabsOrderSettings batchTabsSettings);

    void onTabsSaved();
}
