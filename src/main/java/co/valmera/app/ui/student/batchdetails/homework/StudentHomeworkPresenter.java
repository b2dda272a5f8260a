/*
 * Serves the student homework screen: it fetches a homework by id and sends the student's written
 * answers, handing each successful response to the attached view through ApiPresenter's call. The
 * view shows the loaded homework, submits through submitAnswers, and asks for a fresh fetch once
 * the server confirms.
 */
package co.valmera.app.ui.student.batchdetails.homework;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.homework.HomeworkDetail;
import co.valmera.app.ui.base.ApiPresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

public class StudentHomeworkPresenter<V extends StudentHomeworkView> extends ApiPresenter<V> {

    @Inject
    public StudentHomeworkPresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                                    CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchHomework(int homeworkId) {
        // The response's data goes to onHomeworkLoaded.
        call(getDataManager().getStudentHomework(homeworkId), response -> getMvpView().onHomeworkLoaded(response.getData()));
    }

    /**
     * Sends the student's answers, in place of those sent before.
     */
    public void submitAnswers(int homeworkId, List<HomeworkDetail.Item> answers) {
        // Each answer becomes an object with type, text, name and url; Gson's addProperty writes a
        // JSON null for any of these that is null.
        JsonArray answerJson = new JsonArray();
        for (HomeworkDetail.Item answer : answers) {
            JsonObject item = new JsonObject();
            item.addProperty("type", answer.getType());
            item.addProperty("text", answer.getText());
            item.addProperty("name", answer.getName());
            item.addProperty("url", answer.getUrl());
            answerJson.add(item);
        }
        // On success the view receives the server's message and refetches the homework in turn.
        call(getDataManager().submitHomeworkAnswers(homeworkId, answerJson),
                response -> getMvpView().onAnswersSubmitted(response.getMessage()));
    }
}
