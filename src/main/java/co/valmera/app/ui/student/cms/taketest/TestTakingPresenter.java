package co.valmera.app.ui.student.cms.taketest;

import co.valmera.app.data.DataManager;
import co.valmera.app.ui.base.ApiPresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

import com.google.gson.JsonObject;

import java.util.Map;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Loads the paper of a test session (its CMS access token) and submits the answers.
 */
public class TestTakingPresenter<V extends TestTakingView> extends ApiPresenter<V> {

    @Inject
    public TestTakingPresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                               CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchPaper(int testId, String accessToken) {
        call(getDataManager().getTestPaper(testId, accessToken), response -> getMvpView().onPaperLoaded(response.getData()));
    }

    /**
     * answers maps each answered question's id to the index of the option picked.
     */
    public void submit(int testId, String accessToken, Map<Integer, Integer> answers, int timeTaken) {
        JsonObject answerJson = new JsonObject();
        for (Map.Entry<Integer, Integer> answer : answers.entrySet()) {
            answerJson.addProperty(String.valueOf(answer.getKey()), answer.getValue());
        }
        call(getDataManager().submitTest(testId, accessToken, answerJson, timeTaken),
                response -> getMvpView().onTestSubmitted(response.getMessage()));
    }
}
