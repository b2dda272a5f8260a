/*
 * Contract between the create-test screen and its presenter: user details, batch subjects and
 * settings, and three ways to create a test, plain or practice with marks and attempts, with or
 * without a CMS question range.
 */
package co.valmera.app.ui.tutor.createtest;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.base.BasePresenter2;

import java.util.ArrayList;

/**
 * Creates a test for CreateTestActivity, with the batch's subjects and settings it needs.
 */
public interface BasePresenter<V extends CreateTestView> extends BasePresenter2<V> {

    int getUserId();

    String getTutorName();

    DataManager getDataManager();

    boolean isAnalyticsEnabled();

    void fetchBatchSubjects(String batchCode);

    void fetchBatchDetails(int batchId, int courseId);

    void createTest(TestBaseModel test);

    /**
     * In CreateTestPresenter this delegates to createCmsPracticeTest with both range ends set to
     * -1.
     */
    void createPracticeTest(ArrayList<Attachment> attachments, TestBaseModel test, double totalMarks, double passMarks,
                            double negativeMarks, int attempts);

    void createCmsPracticeTest(ArrayList<Attachment> attachments, TestBaseModel test, double totalMarks, double passMarks,
                               double negativeMarks, int attempts, int startValue, int endValue);
}
