package co.valmera.app.ui.tutor.attendance.viewmark;

import co.valmera.app.ui.base.ActivityView;

/**
 * The attendance list, as its presenter (AttendancePresenter) calls back to it.
 */
public interface AttendanceView extends ActivityView {

    void onRemarkUpdated();

    void onStatusMessage(String message);
}
