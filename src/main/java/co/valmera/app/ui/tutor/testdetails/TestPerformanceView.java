package co.valmera.app.ui.tutor.testdetails;

import co.valmera.app.data.model.tests.stats.BatchStats;
import co.valmera.app.ui.base.ActivityView;

/**
 * What the tutor's test details screen hears back: the batch test's results, and that its marks
 * went up or the test was deleted.
 */
public interface TestPerformanceView extends ActivityView {

    void onStatsFetched(BatchStats batchStats);

    void onStatsFetchError();

    void onTestDeleted();

    void onMarksUploaded(boolean isSmsOptionSelected);
}
