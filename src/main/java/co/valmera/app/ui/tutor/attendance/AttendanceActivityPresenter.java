/*
 * Loads and saves a class's attendance for the attendance screen. Every server request goes
 * through the private call helper, which shows the loader and sends each RetrofitException to
 * handleError under one tag before running the caller's error step. A successful save drives the
 * screen through a fixed series of callbacks. A first mark moves the screen to updating by way of
 * onAttendanceReset. An update and a topic change each end with a refresh callback. Only a failed
 * load has an error step of its own, which shows the empty state.
 */
package co.valmera.app.ui.tutor.attendance;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

import com.google.gson.JsonArray;

import java.util.List;

import javax.inject.Inject;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

public class AttendanceActivityPresenter<V extends AttendanceView> extends BasePresenter<V> implements MvpPresenter<V> {

    @Inject
    public AttendanceActivityPresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                                       CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /**
     * Runs a call with the loader up; the result reaches onSuccess only while the screen is
     * attached, and an error goes to handleError.
     */
    private <T> void call(Observable<T> observable, Consumer<T> onSuccess, Runnable onError) {
        // The error branch first logs or shows server errors, then always runs onError. It does
        // this for errors of any type, so callers can rely on onError after every failure.
        subscribeWithLoader(observable, onSuccess, throwable -> {
            if (throwable instanceof RetrofitException) {
                handleError((RetrofitException) throwable, null, "API_ATTENDANCE");
            }
            onError.run();
        });
    }

    @Override
    public void fetchAttendance(int batchId, String date, int classId) {
        // A failed load goes to onAttendanceEmpty, so the screen shows no students rather than
        // stale ones.
        call(getDataManager().getAttendance(batchId, date, classId),
                model -> getMvpView().onAttendanceLoaded(model),
                () -> getMvpView().onAttendanceEmpty());
    }

    @Override
    public void submitAttendance(int batchId, String date, JsonArray attendance, boolean sendSms, int classId, String topic) {
        call(getDataManager().markAttendance(batchId, date, attendance, sendSms, classId, topic), response -> {
            getMvpView().onAttendanceMarked(sendSms);
            // The topic callback fires only when a topic was sent with the mark.
            if (topic != null)
                getMvpView().onTopicMarked();
            // Comes last, after the mark and topic callbacks, so the screen switches to update
            // mode once those have been shown.
            getMvpView().onAttendanceReset();
        }, () -> {
        });
    }

    @Override
    public void submitAttendanceUpdate(int batchId, String date, JsonArray attendance, boolean sendSms, int classId) {
        call(getDataManager().updateAttendance(batchId, date, attendance, sendSms, classId), response -> {
            getMvpView().onAttendanceUpdated(sendSms);
            // Tells the screen to show the updated attendance once the update is reported.
            getMvpView().onAttendanceRefreshed();
        }, () -> {
        });
    }

    @Override
    public void updateTopic(int batchId, String date, String topic, int classId) {
        call(getDataManager().updateAttendanceTopic(batchId, date, topic, classId), response -> {
            // onTopicUpdated comes first, then onTopicLoaded reloads the topic on screen.
            getMvpView().onTopicUpdated();
            getMvpView().onTopicLoaded();
        }, () -> {
        });
    }

    @Override
    public List<HelpVideoData> getHelpVideos() {
        return getHelpVideos2();
    }

    @Override
    public boolean isBatchOwner(int ownerId) {
        // True only when the batch's owner is the tutor stored for the signed-in user.
        return ownerId == getDataManager().getTutorId();
    }
}
