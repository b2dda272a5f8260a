/*
 * Turns a batch model and an optional list of students into the request body for creating a batch,
 * then tells the view when the server accepts it. For a copy, setDuplicate and
 * setOriginalBatchCode must be called before createBatch, because createBatch reads both fields
 * when it builds the body.
 */
package co.valmera.app.ui.tutor.createbatch;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Creates a batch, or a copy of one with the students picked from it.
 */
public class CreateBatchPresenter<V extends CreateBatchView> extends BasePresenter<V> {

    private String originalBatchCode;
    private boolean duplicate;

    @Inject
    public CreateBatchPresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                                CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void setOriginalBatchCode(String originalBatchCode) {
        this.originalBatchCode = originalBatchCode;
    }

    public void setDuplicate(boolean duplicate) {
        this.duplicate = duplicate;
    }

    public boolean shouldTrackBatchCreate() {
        return isTutor();
    }

    /**
     * The signed-in tutor's stored details.
     */
    public DataManager getLoginInfo() {
        return getDataManager();
    }

    public void createBatch(BatchBaseModel batch, ArrayList<StudentBaseModel> students) {
        // Gson turns the batch's fields into a JSON object that the extra properties are then
        // added to.
        JsonObject body = new Gson().toJsonTree(batch).getAsJsonObject();
        if (duplicate) {
            body.addProperty("originalBatchCode", originalBatchCode);
        }
        // A null list sends no students key at all, while an empty list sends an empty array.
        if (students != null) {
            JsonArray ids = new JsonArray();
            for (StudentBaseModel student : students) {
                ids.add(student.getStudentId());
            }
            body.add("students", ids);
        }
        // On success, setupAnalytics runs first, and then onBatchCreated gets the new batch and
        // the duplicate flag.
        call(getDataManager().createBatch(body), response -> {
            getMvpView().setupAnalytics();
            getMvpView().onBatchCreated(response.getData(), duplicate);
        }, "API_CREATE_BATCH");
    }
}
