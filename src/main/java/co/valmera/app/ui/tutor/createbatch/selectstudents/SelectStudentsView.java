/*
 * Callbacks the select-students presenter drives: progress shown and hidden around the request,
 * then the loaded student list.
 */
package co.valmera.app.ui.tutor.createbatch.selectstudents;

import co.valmera.app.data.model.studentlist.StudentListModel;
import co.valmera.app.ui.base.ActivityView;

public interface SelectStudentsView extends ActivityView {

    void showProgress();

    void hideProgress();

    void onStudentsLoaded(StudentListModel.StudentList studentList);
}
