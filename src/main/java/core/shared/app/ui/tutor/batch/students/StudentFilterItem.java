package core.shared.app.ui.tutor.batch.students;

import android.view.View;

import co.valmera.app.data.model.studentlist.StudentListModel;
import co.valmera.app.ui.base.ActivityView;

/**
 * A list of a batch's or a course's students (active, inactive or join requests), as StudentFilter
 * sees it.
 */
public interface StudentFilterItem extends ActivityView {

    void hideProgress();

    void readArguments(View view);

    /**
     * 1 for the active list, 0 for the inactive list and the join requests.
     */
    Integer isActive();

    void loadData();

    void onStudentsLoaded(StudentListModel.StudentList studentList);

    void onJoinRequestResult(boolean accepted, boolean allJoined);

    void onStudentUpdated();
}
