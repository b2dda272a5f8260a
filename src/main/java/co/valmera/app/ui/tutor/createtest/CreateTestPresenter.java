/*
 * Builds test-creation requests from a TestBaseModel and reports the results to the create-test
 * view. Each request goes through the inherited call helper. Every successful creation first logs
 * the created test, then reports it as assigned with no share data. Practice tests reuse the
 * model's JSON and add marks, attempts, attachment URLs and the CMS range on top.
 */
package co.valmera.app.ui.tutor.createtest;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.base.ApiPresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

public class CreateTestPresenter<V extends CreateTestView> extends ApiPresenter<V> implements BasePresenter<V> {

    @Inject
    public CreateTestPresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                               CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    @Override
    public String getTutorName() {
        return getDataManager().getUserName();
    }

    @Override
    public boolean isAnalyticsEnabled() {
        // Always true here, whatever the batch or user.
        return true;
    }

    @Override
    public void fetchBatchSubjects(String batchCode) {
        call(getDataManager().getTestSubjects(batchCode), response -> getMvpView().setSubjects(response.getData()));
    }

    @Override
    public void fetchBatchDetails(int batchId, int courseId) {
        // The batch's settings reach the view before the subjects taken from those same settings.
        call(getDataManager().getTestBatchSettings(batchId), response -> {
            getMvpView().onBatchSettings(response.getData());
            getMvpView().setSubjects(response.getData().getSubjects());
        });
    }

    @Override
    public void createTest(TestBaseModel test) {
        // The model's fields, as Gson serializes them, form the whole request body.
        JsonObject body = new Gson().toJsonTree(test).getAsJsonObject();
        call(getDataManager().createTest(body), response -> {
            getMvpView().logTestCreated(response.getData());
            getMvpView().onTestAssigned(response.getData(), null);
        });
    }

    @Override
    public void createPracticeTest(ArrayList<Attachment> attachments, TestBaseModel test, double totalMarks, double passMarks,
                                   double negativeMarks, int attempts) {
        createCmsPracticeTest(attachments, test, totalMarks, passMarks, negativeMarks, attempts, -1, -1);
    }

    /**
     * A practice test from its question paper files; startValue and endValue (the questions' range
     * in the CMS) are -1 for a paper of files only.
     */
    @Override
    public void createCmsPracticeTest(ArrayList<Attachment> attachments, TestBaseModel test, double totalMarks,
                                      double passMarks, double negativeMarks, int attempts, int startValue, int endValue) {
        JsonObject body = new Gson().toJsonTree(test).getAsJsonObject();
        JsonArray urls = new JsonArray();
        // Only each attachment's URL is sent, so each attachment should already carry its URL; an
        // empty list sends an empty array.
        for (Attachment attachment : attachments) {
            urls.add(attachment.getUrl());
        }
        body.add("attachments", urls);
        // These properties are added after serialization, so they replace any same-named field
        // from the model: a model maxMarks of 50 with totalMarks 100 sends 100.
        body.addProperty("maxMarks", totalMarks);
        body.addProperty("passMarks", passMarks);
        body.addProperty("negativeMarks", negativeMarks);
        body.addProperty("numberOfAttempts", attempts);
        body.addProperty("cmsStart", startValue);
        body.addProperty("cmsEnd", endValue);
        call(getDataManager().createTest(body), response -> {
            getMvpView().logTestCreated(response.getData());
            getMvpView().onTestAssigned(response.getData(), null);
        });
    }
}
