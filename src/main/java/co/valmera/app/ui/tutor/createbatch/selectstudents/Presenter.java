/*
 * Fetches the students of one batch by its code and hands the list to the view, with a progress
 * indicator around the request. The request runs on the IO scheduler and its result lands on the
 * main thread. The subscription is held in the shared CompositeDisposable.
 */
package co.valmera.app.ui.tutor.createbatch.selectstudents;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Loads the students of the batch being copied, to pick those that go to the copy.
 */
public class Presenter<V extends SelectStudentsView> extends BasePresenter<V> {

    @Inject
    public Presenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchStudents(String batchCode) {
        // This runs before any attach check, so the view must be attached when fetchStudents is
        // called.
        getMvpView().showProgress();
        getCompositeDisposable().add(getDataManager().getBatchStudents(batchCode)
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(list -> {
                    if (isViewAttached()) {
                        getMvpView().hideProgress();
                        getMvpView().onStudentsLoaded(list.getData());
                    }
                }, throwable -> {
                    if (isViewAttached()) {
                        getMvpView().hideProgress();
                        // Errors other than RetrofitException reach handleError as null, tagged
                        // with this API name.
                        handleError(throwable instanceof RetrofitException ? (RetrofitException) throwable : null, null, "API_BATCH_STUDENTS");
                    }
                }));
    }
}
