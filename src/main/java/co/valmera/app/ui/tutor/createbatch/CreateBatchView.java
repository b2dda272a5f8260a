/*
 * The calls CreateBatchPresenter makes once a batch is created.
 */
package co.valmera.app.ui.tutor.createbatch;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.ui.base.ActivityView;

public interface CreateBatchView extends ActivityView {

    /**
     * The presenter passes its duplicate flag here.
     */
    void onBatchCreated(BatchBaseModel batch, boolean isSuccessful);

    void setupAnalytics();
}
