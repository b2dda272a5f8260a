/*
 * Keeps one class timing being edited and sends it to the data layer. The caller sets the batch
 * id, then loadBatchData fetches subjects and faculty on the io thread, stores each list and tells
 * the view on the main thread. The view's picks and times come in through the setters, and
 * updateClass builds a JSON body from them and saves it. Any failure goes through onError, which
 * hides loading and hands the error to the base presenter.
 */
package co.valmera.app.ui.tutor.timetable;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Holds one class timing being edited (subject, faculty, start and end) and saves it.
 */
public class ClassPresenter<V extends ClassTimingView> extends BasePresenter<V> {

    /**
     * Used only to fetch subjects, so setBatchId must come before loadBatchData; it is zero until
     * set.
     */
    private int batchId;
    private ArrayList<NameId> subjects = new ArrayList<>();
    private ArrayList<NameId> faculties = new ArrayList<>();
    /**
     * Null until the view picks one; updateClass reads its id, so both selections must be set
     * before saving.
     */
    private NameId selectedSubject;
    private NameId selectedFaculty;
    private String startTime;
    private String endTime;

    @Inject
    public ClassPresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                          CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void setBatchId(int batchId) {
        this.batchId = batchId;
    }

    /**
     * Loads the batch's subjects and its faculty (the owner and the co-owners) to pick from.
     */
    public void loadBatchData(String batchCode, int ownerUid, String ownerName) {
        // The two requests run independently and may finish in either order, so the view gets one
        // callback per list.
        getCompositeDisposable().add(getDataManager().getBatchSubjects(batchId)
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(list -> {
                    // Replaces the whole list, and stores it even when no view is attached, so a
                    // view that attaches later can still read it through getSubjects.
                    subjects = list.getData();
                    if (isViewAttached()) getMvpView().onSubjectsFetched();
                }, this::onError));
        getCompositeDisposable().add(getDataManager().getBatchFaculty(batchCode)
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(list -> {
                    faculties = list.getData();
                    if (isViewAttached()) getMvpView().onFacultiesFetched();
                }, this::onError));
    }

    private void onError(Throwable throwable) {
        if (isViewAttached()) {
            getMvpView().hideLoading();
            // Errors other than RetrofitException reach handleError as null, tagged "API_CLASS"
            // like every call here.
            handleError(throwable instanceof RetrofitException ? (RetrofitException) throwable : null, null, "API_CLASS");
        }
    }

    /**
     * timingBatchId, not the batchId field, picks the batch to update.
     */
    public void updateClass(int timingId, int timingBatchId) {
        JsonObject body = new JsonObject();
        body.addProperty("subjectId", selectedSubject.getId());
        body.addProperty("facultyId", selectedFaculty.getId());
        // Gson stores a null time as JSON null, so an unset start or end is still sent.
        body.addProperty("start", startTime);
        body.addProperty("end", endTime);
        // Called without an attachment check, so the view must be attached when updateClass runs.
        getMvpView().showLoading();
        getCompositeDisposable().add(getDataManager().updateClass(timingBatchId, timingId, body)
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(response -> {
                    // A detached view gets neither hideLoading nor the update callback.
                    if (isViewAttached()) {
                        getMvpView().hideLoading();
                        getMvpView().onClassUpdated();
                    }
                }, this::onError));
    }

    public boolean isTutorLoggedIn() {
        return isTutor();
    }

    public ArrayList<NameId> getSubjects() {
        return subjects;
    }

    public void setSubjects(ArrayList<NameId> subjects) {
        this.subjects = subjects;
    }

    public NameId getSelectedSubject() {
        return selectedSubject;
    }

    public void setSelectedSubject(NameId selectedSubject) {
        this.selectedSubject = selectedSubject;
    }

    public ArrayList<NameId> getFaculties() {
        return faculties;
    }

    public void setFaculties(ArrayList<NameId> faculties) {
        this.faculties = faculties;
    }

    public NameId getSelectedFaculty() {
        return selectedFaculty;
    }

    public void setSelectedFaculty(NameId selectedFaculty) {
        this.selectedFaculty = selectedFaculty;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
