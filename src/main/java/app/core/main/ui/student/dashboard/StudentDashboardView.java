/*
 * Callbacks that MvpPresenter drives: the dashboard after loadTests and a batch's tests after
 * fetchBatchTests. Loading and error display come from ActivityView.
 */
package app.core.main.ui.student.dashboard;

import co.valmera.app.data.model.student.dashboard.StudentBatchTest;
import co.valmera.app.data.model.student.dashboard.StudentDashboard;
import co.valmera.app.ui.base.ActivityView;

import java.util.ArrayList;

/**
 * A student's reports page, as its MvpPresenter sees it.
 */
public interface StudentDashboardView extends ActivityView {

    boolean canRefresh();

    void onReportsScreenShown();

    void onDashboardLoaded(StudentDashboard dashboard);

    void onTestsLoaded(ArrayList<StudentBatchTest> tests);
}
