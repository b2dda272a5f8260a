/*
 * Makes a timetable event for the chosen batches or changes an existing one, and loads the batches
 * a tutor can pick from. The three requests run their call on the io thread and deliver the result
 * on the main thread. A result is acted on only while the view is attached. Each request shows
 * loading before it starts, and its success path hides loading again before it calls the matching
 * view callback. All three requests share one error handler, which prefers the server's own
 * message. isTimeInPast and getBatchNames are plain helpers that need no request.
 */
package app.core.internal.ui.tutor.home.timetable.create;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

import java.util.ArrayList;
import java.util.Calendar;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Makes a timetable event for the chosen batches at a time (yyyy-MM-dd HH:mm:ss), or changes one,
 * optionally texting the batches' students.
 */
public class EventPresenter<V extends CreateEventView> extends BasePresenter<V> {

    @Inject
    public EventPresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                          CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /**
     * Whether that hour and minute of the calendar's day has already passed.
     */
    public boolean isTimeInPast(Calendar calendar, int hourOfDay, int minute) {
        // The calendar is cloned so the caller's day is not changed, and it keeps its own seconds
        // and milliseconds. For example, a calendar for today with 8 and 30 becomes today at
        // 08:30, which returns true once it is already 09:00.
        Calendar chosen = (Calendar) calendar.clone();
        chosen.set(Calendar.HOUR_OF_DAY, hourOfDay);
        chosen.set(Calendar.MINUTE, minute);
        return chosen.before(Calendar.getInstance());
    }

    public void createEvent(String name, ArrayList<BatchBaseModel> batches, String time, boolean sendSms) {
        // With a null or empty list the view is told at once, and no loading is shown and no
        // request is made.
        if (batches == null || batches.isEmpty()) {
            getMvpView().onSelectBatchError();
            return;
        }
        getMvpView().onStartCreate();
        getMvpView().showLoading();
        // Only the ids go to the server, so batches with ids 4 and 9 are sent as [4, 9].
        ArrayList<Integer> batchIds = new ArrayList<>();
        for (BatchBaseModel batch : batches) {
            batchIds.add(batch.getBatchId());
        }
        getCompositeDisposable().add(getDataManager().createEvent(name, batchIds, time, sendSms)
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(response -> {
                    // The response arrives on the main thread, and if the view has gone by then
                    // the result is dropped and loading is not hidden.
                    if (!isViewAttached()) {
                        return;
                    }
                    getMvpView().hideLoading();
                    // The first flag is the caller's sendSms unchanged, and the second is true
                    // only when more than one batch was sent.
                    getMvpView().onEventCreated(sendSms, batches.size() > 1);
                }, this::onError));
    }

    public void updateEvent(int eventId, String time, String name, boolean sendSms) {
        getMvpView().showLoading();
        // The data layer takes the name before the time, which is the reverse of this method's own
        // parameter order.
        getCompositeDisposable().add(getDataManager().updateEvent(eventId, name, time, sendSms)
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(response -> {
                    if (!isViewAttached()) {
                        return;
                    }
                    getMvpView().hideLoading();
                    getMvpView().onEventUpdated();
                }, this::onError));
    }

    /**
     * The tutor's batches, to choose the event's from; none is a refusal.
     */
    public void fetchBatches() {
        getMvpView().showLoading();
        getCompositeDisposable().add(getDataManager().getEventBatches()
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(batches -> {
                    if (!isViewAttached()) {
                        return;
                    }
                    getMvpView().hideLoading();
                    // An empty list gets the same onSelectBatchError as createEvent's empty
                    // selection, so the view treats both cases alike.
                    if (batches.isEmpty()) {
                        getMvpView().onSelectBatchError();
                    } else {
                        getMvpView().onBatchesSelected(batches);
                    }
                }, this::onError));
    }

    /**
     * Names are joined with ", ", so batches named "A" and "B" give "A, B", while a null or empty
     * list gives "".
     */
    public String getBatchNames(ArrayList<BatchBaseModel> batches) {
        StringBuilder names = new StringBuilder();
        if (batches != null) {
            for (BatchBaseModel batch : batches) {
                if (names.length() > 0) {
                    names.append(", ");
                }
                names.append(batch.getName());
            }
        }
        return names.toString();
    }

    /**
     * The error path for all three requests, and like the success paths it does nothing once the
     * view is detached.
     */
    private void onError(Throwable throwable) {
        if (!isViewAttached()) {
            return;
        }
        getMvpView().hideLoading();
        if (throwable instanceof RetrofitException) {
            RetrofitException error = (RetrofitException) throwable;
            // A non-empty server message is shown as it is. Otherwise the error goes to
            // handleError tagged "API_EVENT". An error that is not a RetrofitException shows its
            // own message.
            if (!error.getErrorMessage().isEmpty()) {
                getMvpView().showError(error.getErrorMessage());
                return;
            }
            handleError(error, null, "API_EVENT");
        } else {
            getMvpView().showError(throwable.getMessage());
        }
    }
}
