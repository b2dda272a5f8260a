/*
 * Runs the requests behind an enquiry's details screen and turns their results into
 * EnquiryDetailsView callbacks. Most go through the inherited call helper with a tag naming the
 * request. Adding and marking a follow-up both end by fetching the follow-ups again, so after a
 * change the list shows what the server returns. Adding the enquirer to batches subscribes by
 * hand, on the io thread and observed on the main thread, so it can pick out an HTTP 400 itself
 * before other errors go to handleError.
 */
package co.valmera.app.ui.tutor.enquiry.details;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.enquiry.EnquiryActivity;
import co.valmera.app.data.model.enquiry.EnquiryStatus;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

/**
 * An enquiry's follow-ups, status and deletion, and adding its enquirer to batches. tutorId -1
 * acts as the signed-in tutor.
 */
public class MvpPresenter<V extends EnquiryDetailsView> extends BasePresenter<V> {

    /**
     * Pattern used by formatTime; fields are zero-padded, so an hour of 9 and a minute of 5 end
     * the text as "09:05".
     */
    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";

    @Inject
    public MvpPresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                        CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /**
     * The tutor whose enquiries are open: the signed-in one.
     */
    public int getSelectedTutorId() {
        return getDataManager().getTutorId();
    }

    public int getCurrentUserId() {
        return getDataManager().getTutorId();
    }

    /**
     * Whether the picked day at hour:minute is already past.
     */
    public boolean isInvalidTime(Calendar day, int hour, int minute) {
        // Cloned so that setting the hour and minute leaves the caller's Calendar unchanged;
        // seconds and milliseconds stay as they are in day.
        Calendar picked = (Calendar) day.clone();
        picked.set(Calendar.HOUR_OF_DAY, hour);
        picked.set(Calendar.MINUTE, minute);
        // Compared with the moment of the call: if day is today and it is now 10:30, hour 10
        // minute 15 gives true and hour 11 minute 0 gives false.
        return picked.before(Calendar.getInstance());
    }

    public String formatTime(Calendar calendar) {
        // Locale.US keeps the digits ASCII whatever the device's locale; a new formatter is made
        // on each call, so none is shared across threads.
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(calendar.getTime());
    }

    public void fetchActivities(int enquiryId, int tutorId) {
        call(getDataManager().getEnquiryActivities(enquiryId, tutorId), getMvpView()::showActivities, "API_ENQUIRY_ACTIVITIES");
    }

    public void addActivity(int enquiryId, EnquiryActivity activity, int tutorId) {
        call(getDataManager().addEnquiryActivity(enquiryId, activity, tutorId), response -> {
            getMvpView().logActivityAdded();
            fetchActivities(enquiryId, tutorId);
        }, "API_ENQUIRY_ACTIVITY_ADD");
    }

    public void markActivity(int enquiryId, int activityId, String status, int tutorId) {
        call(getDataManager().markEnquiryActivity(enquiryId, activityId, status, tutorId),
                response -> fetchActivities(enquiryId, tutorId), "API_ENQUIRY_ACTIVITY_MARK");
    }

    public void updateEnquiryStatus(int enquiryId, EnquiryStatus status, int tutorId) {
        // The server gets only status.getValue(), while the view is handed the whole
        // EnquiryStatus.
        call(getDataManager().updateEnquiryStatus(enquiryId, status.getValue(), tutorId),
                response -> getMvpView().onStatusUpdated(status), "API_ENQUIRY_STATUS");
    }

    public void deleteEnquiry(int enquiryId, int tutorId) {
        call(getDataManager().deleteEnquiry(enquiryId, tutorId), response -> {
            // The deletion is logged before the screen closes with its result.
            getMvpView().logEnquiryDeleted();
            getMvpView().finishWithResult();
        }, "API_ENQUIRY_DELETE");
    }

    public void fetchBatches() {
        call(getDataManager().getHomeBatches(), getMvpView()::openBatchSelector, "API_ENQUIRY_BATCHES");
    }

    /**
     * A rejected mobile (400) is told as an invalid contact.
     */
    public void addStudentToBatches(String name, String mobile, ArrayList<BatchBaseModel> batches, int enquiryId) {
        getMvpView().showLoading();
        getCompositeDisposable().add(getDataManager().addEnquirerToBatches(enquiryId, name, mobile, batches)
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(response -> {
                    getMvpView().hideLoading();
                    getMvpView().onStudentAdded();
                }, throwable -> {
                    getMvpView().hideLoading();
                    // Any Throwable other than a RetrofitException becomes null here, and
                    // handleError is then given null.
                    RetrofitException error = throwable instanceof RetrofitException ? (RetrofitException) throwable : null;
                    // Only an HTTP error with code 400 is read as a rejected contact; any other
                    // kind or code falls to handleError.
                    if (error != null && error.getKind() == RetrofitException.ErrorKind.HTTP && error.getErrorCode() == 400) {
                        getMvpView().showInvalidContactError();
                    } else {
                        handleError(error, null, "API_ENQUIRY_ADD_TO_BATCH");
                    }
                }));
    }
}
