package co.valmera.app.ui.tutor.testdetails.testupdate;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.base.ApiPresenter;
import co.valmera.app.utils.DateUtils;
import co.valmera.app.utils.rx.SchedulerProvider;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Saves a test's changed type, timings and students, or a practice test's marks and question paper.
 */
public class UpdateTestPresenter<V extends UpdateTestView> extends ApiPresenter<V> {

    @Inject
    public UpdateTestPresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                               CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /**
     * The screen hears the saved time (endTime, the one time an offline or online test was given)
     * in the display format.
     */
    public void updateTest(TestBaseModel test, String endTime, String startTime) {
        JsonObject body = new Gson().toJsonTree(test).getAsJsonObject();
        call(getDataManager().updateTest(test.getBatchTestId(), body), response -> {
            getMvpView().logTestUpdate();
            getMvpView().onTestUpdated(DateUtils.INSTANCE.convertDate(endTime, DateUtils.API_FORMAT, DateUtils.INSTANCE.getDefaultFormat()));
        });
    }

    /**
     * The marks for a right and a wrong answer, the total, the number of questions and, when
     * given, the question paper's files.
     */
    public void updatePracticeTest(ArrayList<Attachment> attachments, TestBaseModel test, double correct, double incorrect,
                                   double total, int totalQuestions, int batchTestId, int testId, int batchId) {
        JsonObject body = new Gson().toJsonTree(test).getAsJsonObject();
        if (attachments != null) {
            JsonArray urls = new JsonArray();
            for (Attachment attachment : attachments) {
                urls.add(attachment.getUrl());
            }
            body.add("attachments", urls);
        }
        JsonObject marks = new JsonObject();
        marks.addProperty("positive", correct);
        marks.addProperty("negative", incorrect);
        body.add("marks", marks);
        body.addProperty("maxMarks", total);
        body.addProperty("numberOfQuestions", totalQuestions);
        body.addProperty("testId", testId);
        body.addProperty("batchId", batchId);
        call(getDataManager().updateTest(batchTestId, body), response -> {
            getMvpView().logTestUpdate();
            getMvpView().onTestUpdated(DateUtils.INSTANCE.convertDate(test.getEndTime(), DateUtils.API_FORMAT, DateUtils.INSTANCE.getDefaultFormat()));
        });
    }
}
