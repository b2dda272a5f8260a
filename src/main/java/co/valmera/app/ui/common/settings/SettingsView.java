/*
 * Callbacks the settings presenter drives: a full refresh, a per-switch refresh after the server
 * answers, and the end of logout.
 */
package co.valmera.app.ui.common.settings;

import co.valmera.app.ui.base.ActivityView;

public interface SettingsView extends ActivityView {

    void onLogoutDone();

    void refreshSettings();

    void updateEmailSwitch();

    void updateGroupStudySwitch();

    void updateSmsSwitch();

    void updateStoreSwitch();
}
