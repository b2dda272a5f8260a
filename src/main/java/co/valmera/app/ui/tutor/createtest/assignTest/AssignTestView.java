package co.valmera.app.ui.tutor.createtest.assignTest;

import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.ui.base.ActivityView;

import java.util.List;

public interface AssignTestView extends ActivityView {

    /**
     * A page of students; reset when it replaces the list (a new search or the first page).
     */
    void showStudents(boolean reset, List<StudentBaseModel> studentList);

    void setTotalStudents(int totalStudents);
}
