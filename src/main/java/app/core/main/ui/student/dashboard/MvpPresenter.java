/*
 * Loads a student's dashboard first and then the tests of one batch, for the same student id each
 * time. Both requests run on the io thread, deliver on the main thread and share one error
 * handler. dataLoaded records that the dashboard has arrived at least once. formatDateTime turns
 * the backend's UTC timestamps into the device's own zone and locale for display.
 */
package app.core.main.ui.student.dashboard;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Loads a student's reports: the batches and test count, then the scores of a batch's tests. A
 * parent sees their current child's.
 */
public class MvpPresenter<V extends StudentDashboardView> extends BasePresenter<V> {

    /**
     * Set to true by the first successful dashboard load and never reset in this class.
     */
    private boolean dataLoaded;

    @Inject
    public MvpPresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                        CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    @SuppressWarnings("deprecation")
    public boolean isConnected() {
        if (!isViewAttached()) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) getMvpView().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private int studentId() {
        // A parent gets the child currently chosen in DataManager. Anyone else sends -1.
        return isParent() ? getDataManager().getCurrentStudentId() : -1;
    }

    public void loadTests() {
        getMvpView().showLoading();
        getCompositeDisposable().add(getDataManager().getStudentDashboard(studentId())
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(dashboard -> {
                    // This is set before the attach check, so a dashboard that arrives after the
                    // view has gone still counts as loaded.
                    dataLoaded = true;
                    if (!isViewAttached()) {
                        return;
                    }
                    getMvpView().hideLoading();
                    getMvpView().onDashboardLoaded(dashboard);
                }, this::onError));
    }

    public void fetchBatchTests(String batchCode) {
        getMvpView().showLoading();
        getCompositeDisposable().add(getDataManager().getStudentBatchTests(batchCode, studentId())
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(tests -> {
                    if (!isViewAttached()) {
                        return;
                    }
                    getMvpView().hideLoading();
                    getMvpView().onTestsLoaded(tests);
                }, this::onError));
    }

    /**
     * A test's time as the backend writes it (UTC, yyyy-MM-dd'T'HH:mm:ss.SSS'Z') in this device's
     * zone, e.g. "16 Dec, 10:30 AM".
     */
    public String formatDateTime(String dateTime) {
        try {
            // The timestamp is parsed as UTC and formatted in the device's default zone. For
            // example, 05:00 UTC shows as 10:30 AM in a +05:30 zone.
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            return new SimpleDateFormat("dd MMM, hh:mm a", Locale.getDefault()).format(utc.parse(dateTime));
        } catch (ParseException | NullPointerException e) {
            return dateTime;
        }
    }

    private void onError(Throwable throwable) {
        if (!isViewAttached()) {
            return;
        }
        getMvpView().hideLoading();
        // A RetrofitException with a non-empty message shows that message. Every other failure
        // shows the generic some_error string.
        if (throwable instanceof RetrofitException && !((RetrofitException) throwable).getErrorMessage().isEmpty()) {
            getMvpView().showError(((RetrofitException) throwable).getErrorMessage());
        } else {
            getMvpView().showErrorResource(co.valmera.app.R.string.some_error);
        }
    }
}
