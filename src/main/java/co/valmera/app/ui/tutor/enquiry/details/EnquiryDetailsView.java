/*
 * Callbacks MvpPresenter makes once its requests finish: the loaded follow-ups, the logging and
 * reload after a follow-up is added, closing after deletion, the new status, the batches to choose
 * from, and the outcome of adding the enquirer to batches.
 */
package co.valmera.app.ui.tutor.enquiry.details;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.enquiry.EnquiryListActivityModel;
import co.valmera.app.data.model.enquiry.EnquiryStatus;
import co.valmera.app.ui.base.ActivityView;

import java.util.ArrayList;

/**
 * An enquiry's screen: its follow-ups, status and the batches its enquirer may join.
 */
public interface EnquiryDetailsView extends ActivityView {

    void showActivities(EnquiryListActivityModel model);

    void logActivityAdded();

    void logEnquiryDeleted();

    void finishWithResult();

    void onStatusUpdated(EnquiryStatus status);

    void openBatchSelector(ArrayList<BatchBaseModel> batches);

    void onStudentAdded();

    void showInvalidContactError();
}
