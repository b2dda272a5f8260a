/*
 * Fetches a homework and its submissions through the DataManager and gives the response's data to
 * the attached view.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.detail;

import co.valmera.app.data.DataManager;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Loads a homework with its students' submissions.
 */
public class HomeworkDetailPresenter<V extends HomeworkDetailView> extends BasePresenter<V> {

    @Inject
    public HomeworkDetailPresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                                   CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchSubmissions(int homeworkId) {
        // On success, only the response's data reaches the view; the string tag names this
        // request.
        call(getDataManager().getHomeworkSubmissions(homeworkId),
                response -> getMvpView().onSubmissionsLoaded(response.getData()), "API_HOMEWORK_SUBMISSIONS");
    }
}
