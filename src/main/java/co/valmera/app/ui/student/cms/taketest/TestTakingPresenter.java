package co.valmera.app.ui.student.cms.taketest;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

import com.google.gson.JsonObject;

import java.util.Map;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Loads the paper of a test session (its CMS access token) and submits the answers.
 */
public class TestTakingPresenter<V extends TestTakingView> extends BasePresenter<V> {

    @Inject
    public TestTakingPresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                               CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchPaper(int testId, String accessToken) {
        getMvpView().showLoading();
        getCompositeDisposable().add(getDataManager().getTestPaper(testId, accessToken)
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(response -> {
                    if (!isViewAttached())
                        return;
                    getMvpView().hideLoading();
                    getMvpView().onPaperLoaded(response.getData());
                }, this::onError));
    }

    /**
     * answers maps each answered question's id to the index of the option picked.
     */
    public void submit(int testId, String accessToken, Map<Integer, Integer> answers, int timeTaken) {
        JsonObject answerJson = new JsonObject();
        for (Map.Entry<Integer, Integer> answer : answers.entrySet()) {
            answerJson.addProperty(String.valueOf(answer.getKey()), answer.getValue());
        }
        getMvpView().showLoading();
        getCompositeDisposable().add(getDataManager().submitTest(testId, accessToken, answerJson, timeTaken)
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(response -> {
                    if (!isViewAttached())
                        return;
                    getMvpView().hideLoading();
                    getMvpView().onTestSubmitted(response.getMessage());
                }, this::onError));
    }

    private void onError(Throwable throwable) {
        if (!isViewAttached())
            return;
        getMvpView().hideLoading();
        handleError(throwable instanceof RetrofitException ? (RetrofitException) throwable : null, null, "API_TEST_PAPER");
    }
}
