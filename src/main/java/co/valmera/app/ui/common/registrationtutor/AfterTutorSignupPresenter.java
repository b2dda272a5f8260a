/*
 * Books a new tutor's set-up appointment and formats the dates the screen shows for it. A
 * successful booking opens the view's exit dialog; a failed booking goes to the base presenter's
 * error handling.
 */
package co.valmera.app.ui.common.registrationtutor;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Books a new tutor's set-up call with the organisation.
 */
public class AfterTutorSignupPresenter<V extends AfterTutorSignupView> extends BasePresenter<V> {

    @Inject
    public AfterTutorSignupPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /**
     * A new SimpleDateFormat is built on each call in the device's default locale, so the same
     * pattern can print different month names on different devices.
     */
    public String formatDate(Calendar calendar, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(calendar.getTime());
    }

    /**
     * Only a RetrofitException is passed to handleError; any other failure closes the loader with
     * no message to the tutor.
     */
    public void scheduleAppointment(String mobileOrEmail, String name, String date) {
        subscribeWithLoader(getDataManager().scheduleAppointment(mobileOrEmail, name, date),
                response -> getMvpView().showExitDialog(), throwable -> {
                    if (throwable instanceof RetrofitException) {
                        // The "API_APPOINTMENT" tag marks which request failed for the base
                        // presenter's error handling.
                        handleError((RetrofitException) throwable, null, "API_APPOINTMENT");
                    }
                });
    }
}
