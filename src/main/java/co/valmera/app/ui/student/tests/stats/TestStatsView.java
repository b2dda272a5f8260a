package co.valmera.app.ui.student.tests.stats;

import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.student.TestLinkModel;
import co.valmera.app.data.model.tests.stats.BatchStats;
import co.valmera.app.data.model.tests.student.StudentTestStatsv2;
import co.valmera.app.ui.base.ActivityView;

/**
 * What TestStatsPresenter tells a test's result screen: the student's own result
 * (StudentTestPerformanceActivity) or the batch's students' marks (the tutor's TestStatsFragment).
 * Each screen takes the calls it shows.
 */
public interface TestStatsView extends ActivityView {

    default void onTestStatsFetched(StudentTestStatsv2 studentTestStats) {
    }

    default void showEmptyStats(boolean showShareButton) {
    }

    default void onTestLinkFetched(TestLinkModel.TestLink testLink, TestBaseModel test) {
    }

    default void onBatchStatsFetched(BatchStats batchStats, boolean nextExists) {
    }

    default void goBack() {
    }

    default void onStudentsEmpty() {
    }

    default void onStatsError() {
    }

    default void onLoadingChanged(boolean isLoading) {
    }

    /**
     * A page of the students' marks; the first one (isFirstPage) takes the place of those shown.
     */
    default void onBatchStatsLoaded(BatchStats batchStats, boolean isFirstPage) {
    }

    default void onTestLinkLoaded(TestLinkModel.TestLink testLink, TestBaseModel test) {
    }

    default void onStudentStatsLoaded(StudentTestStatsv2 studentTestStats) {
    }

    default void onRetryRequested() {
    }
}
