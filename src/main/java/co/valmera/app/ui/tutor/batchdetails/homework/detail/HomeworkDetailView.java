package co.valmera.app.ui.tutor.batchdetails.homework.detail;

import co.valmera.app.data.model.homework.HomeworkSubmissions;
import co.valmera.app.ui.base.ActivityView;

/**
 * A homework's screen: shows the homework with each student's submission.
 */
public interface HomeworkDetailView extends ActivityView {

    void onSubmissionsLoaded(HomeworkSubmissions homework);
}
