/*
 * Declares what the test results screen calls on its presenter. The stats fetch names the batch
 * test that later marks uploads go to, and each upload carries the SMS choice as an int.
 */
package co.valmera.app.ui.tutor.testdetails;

import co.valmera.app.data.model.tests.TestSections;
import co.valmera.app.data.model.tests.stats.StudentMarks;
import co.valmera.app.ui.base.BasePresenter2;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * A batch test's results for its tutor: the stats, the students' marks going up, deleting it.
 */
public interface MvpPresenter<V extends TestPerformanceView> extends BasePresenter2<V> {

    void fetchTestStats(int batchTestId, String batchCode, boolean reset);

    void uploadMarks(int tabIndex, int smsType, ArrayList<StudentMarks> studentMarks, boolean isUploadOrUpdateClick,
                     HashSet<Integer> emptyMarksStudentIds);

    void uploadSectionMarks(int tabIndex, ArrayList<TestSections> marks, int smsType);

    void deleteTest(int batchTestId, String batchCode);

    /**
     * In the implementation, this is true when ownerId equals the tutor id that DataManager holds.
     */
    boolean isBatchOwner(int ownerId);
}
