/*
 * The call UpdateBatchPresenter makes once the subjects are saved.
 */
package co.valmera.app.ui.tutor.createbatch.batchupdate;

import co.valmera.app.ui.base.ActivityView;

public interface UpdateBatchView extends ActivityView {

    void onBatchUpdated();
}
