package co.valmera.app.ui.tutor.batchdetails.homework.studenthw;

import co.valmera.app.data.model.homework.AssignmentStudentDetail;
import co.valmera.app.ui.base.ActivityView;

/**
 * A student's submission of a homework: shows it, and hears that its status was saved or that the
 * screen may close.
 */
public interface HomeworkView extends ActivityView {

    void showDetails(AssignmentStudentDetail detail);

    void onSubmitSuccess();

    void onCloseRequested();
}
