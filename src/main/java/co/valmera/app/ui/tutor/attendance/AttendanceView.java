package co.valmera.app.ui.tutor.attendance;

import co.valmera.app.data.model.attendance.AttendanceItemModel;
import co.valmera.app.ui.base.ActivityView;

/**
 * The class-attendance screen, as its presenter (MvpPresenter) calls back to it.
 */
public interface AttendanceView extends ActivityView {

    void onAttendanceLoaded(AttendanceItemModel attendanceItemModel);

    /**
     * Loading failed; the screen shows no students.
     */
    void onAttendanceEmpty();

    void onAttendanceMarked(boolean sendSms);

    /**
     * After a first mark: the attendance now stands, so the screen moves to updating it.
     */
    void onAttendanceReset();

    void onAttendanceUpdated(boolean sendSms);

    void onAttendanceRefreshed();

    void onTopicLoaded();

    void onTopicMarked();

    void onTopicUpdated();
}
