/*
 * Holds the options for a new class of a batch and sends its weekly timings to the server.
 * setBatchDetails fetches the batch's subjects and then its faculty in one chain, keeping both
 * lists here for the view to read. The view records the user's picks through the setters.
 * createClasses then posts the chosen subject and faculty ids, with the days serialized by Gson.
 */
package co.valmera.app.ui.tutor.createclass;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.days.DayV2;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Loads a batch's subjects and faculty to pick from, and creates the weekly classes of the picked
 * days.
 */
public class CreateClassPresenter<V extends CreateClassView> extends BasePresenter<V> {

    /**
     * Read by setBatchDetails, so setBatchId must come first; createClasses takes its own batch id
     * instead.
     */
    private int batchId;
    private ArrayList<NameId> subjects = new ArrayList<>();
    private ArrayList<NameId> faculties = new ArrayList<>();
    /**
     * Null until the view sets them; createClasses reads their ids and needs both set.
     */
    private NameId selectedSubject;
    private NameId selectedFaculty;

    @Inject
    public CreateClassPresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                                CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void setBatchId(int batchId) {
        this.batchId = batchId;
    }

    /**
     * Loads the batch's subjects and its faculty: the owner and the co-owners.
     */
    public void setBatchDetails(String batchCode, int ownerUid, String ownerName) {
        getMvpView().onFetchStarted();
        getCompositeDisposable().add(getDataManager().getBatchSubjects(batchId)
                .flatMap(subjectList -> {
                    subjects = subjectList.getData();
                    return getDataManager().getBatchFaculty(batchCode);
                })
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(facultyList -> {
                    faculties = facultyList.getData();
                    if (isViewAttached()) {
                        getMvpView().onFetchComplete();
                    }
                }, throwable -> {
                    if (isViewAttached()) {
                        getMvpView().onFetchComplete();
                        // Non-Retrofit errors reach handleError as null; onFetchComplete runs on
                        // both paths, so it always follows onFetchStarted while the view is
                        // attached.
                        handleError(throwable instanceof RetrofitException ? (RetrofitException) throwable : null, null, "API_CLASS_OPTIONS");
                    }
                }));
    }

    public void createClasses(ArrayList<DayV2> days, int batchId) {
        JsonObject body = new JsonObject();
        body.addProperty("subjectId", selectedSubject.getId());
        body.addProperty("facultyId", selectedFaculty.getId());
        // Gson serializes each DayV2's fields into a JSON array under days.
        body.add("days", new Gson().toJsonTree(days));
        // On success the view hears onClassCreated; the response body itself is not read.
        call(getDataManager().createClasses(batchId, body), response -> getMvpView().onClassCreated(), "API_CREATE_CLASS");
    }

    public UserBaseModel getTutor() {
        return getCurrentUserModel();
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
}
