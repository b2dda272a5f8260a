package main.app.core.ui.student.attendance;

import co.valmera.app.data.model.attendance.StudentAttendanceModel;
import co.valmera.app.ui.base.ActivityView;

/**
 * A student's attendance history, as AttendancePresenter sees it.
 */
public interface LiveSessionViewModel extends ActivityView {

    /**
     * Whether no refresh is running.
     */
    boolean isIdle();

    /**
     * showShimmer: the rows replace those shown instead of following them.
     */
    void onAttendanceLoaded(StudentAttendanceModel.AttendanceData data, boolean showShimmer);

    void reloadData();

    /**
     * A home screen that hosts a live session's page.
     */
    interface Listener {
    }
}
