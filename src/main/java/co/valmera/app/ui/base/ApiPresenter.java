package co.valmera.app.ui.base;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.utils.rx.SchedulerProvider;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

/**
 * A presenter whose calls run with the screen's loader up: a result reaches onSuccess only while
 * the screen is attached, and an error is shown as handleError shows it before onError runs.
 */
public class ApiPresenter<V extends ActivityView> extends BasePresenter<V> {

    public ApiPresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                        CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    protected <T> void call(Observable<T> observable, Consumer<T> onSuccess, Runnable onError) {
        subscribeWithLoader(observable, onSuccess, throwable -> {
            if (throwable instanceof RetrofitException) {
                handleError((RetrofitException) throwable, null, "API_FEES");
            }
            onError.run();
        });
    }

    protected <T> void call(Observable<T> observable, Consumer<T> onSuccess) {
        call(observable, onSuccess, () -> {
        });
    }
}
