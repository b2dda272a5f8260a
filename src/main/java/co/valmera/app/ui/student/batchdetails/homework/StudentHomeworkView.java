/*
 * Callbacks from the homework presenter: the loaded homework, and the server's message after
 * answers are submitted.
 */
package co.valmera.app.ui.student.batchdetails.homework;

import co.valmera.app.data.model.homework.HomeworkDetail;
import co.valmera.app.ui.base.ActivityView;

public interface StudentHomeworkView extends ActivityView {

    void onHomeworkLoaded(HomeworkDetail homework);

    void onAnswersSubmitted(String message);
}
