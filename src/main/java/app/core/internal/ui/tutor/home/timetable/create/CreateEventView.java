package app.core.internal.ui.tutor.home.timetable.create;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.ui.base.ActivityView;

import java.util.ArrayList;

/**
 * The screen that makes or changes a timetable event, as EventPresenter sees it.
 */
public interface CreateEventView extends ActivityView {

    void onEventCreated(boolean isSmsSent, boolean isBatchSelected);

    void onStartCreate();

    void onEventUpdated();

    void onSelectBatchError();

    void onBatchesSelected(ArrayList<BatchBaseModel> selectedBatches);
}
