/*
 * Loads a student's attendance in one batch a month at a time, page by page, and sends a class's
 * feedback. The selected month, the page counter and the loading and more flags live here between
 * calls. fetchAttendance with reset starts again at page one; without reset it asks for the next
 * page, and isLoading and canLoadMore tell the caller where paging stands. Both network calls
 * share one error path, which clears loading and chooses the message shown.
 */
package main.app.core.ui.student.attendance;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.attendance.StudentAttendance;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

/**
 * A student's attendance in a batch, month by month and page by page, and the feedback the
 * student gives a class. A parent sees their child's, with the tutor's remarks, and gives none.
 */
public class AttendancePresenter<V extends LiveSessionViewModel> extends BasePresenter<V> {

    /**
     * Starts at the current month. The getter and setter clone it, so callers never change it in
     * place.
     */
    private Calendar selectedMonth = Calendar.getInstance();
    private StudentBaseModel student;
    private boolean loading;
    private boolean hasMore;
    /**
     * The next page to ask for. It counts from 1 and advances after each successful load.
     */
    private int page = 1;

    @Inject
    public AttendancePresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                               CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public Calendar getSelectedMonth() {
        return (Calendar) selectedMonth.clone();
    }

    public void setSelectedMonth(Calendar month) {
        selectedMonth = (Calendar) month.clone();
    }

    /**
     * The student whose attendance is shown; none for the signed-in student.
     */
    public void setStudent(StudentBaseModel student) {
        this.student = student;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean canLoadMore() {
        return hasMore;
    }

    /**
     * Only a parent sees the tutor's remarks. Only a student may give feedback; for anyone else,
     * feedback shows as locked.
     */
    public boolean canSeeRemarks() {
        return isParent();
    }

    public boolean isFeedbackLocked() {
        return !isStudent();
    }

    public boolean canGiveFeedback() {
        return isStudent();
    }

    /**
     * A date as the backend writes it (yyyy-MM-dd) as the list shows it, e.g. "14 Dec, Mon".
     */
    public String getFormattedDate(String date) {
        // Parses in the US locale and prints in the device locale. A date that fails to parse, or
        // null, comes back unchanged.
        try {
            return new SimpleDateFormat("dd MMM, EEE", Locale.getDefault())
                    .format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    private int studentId() {
        if (student != null) {
            return student.getStudentId();
        }
        // With no student set, a parent gets the stored current student's id and anyone else gets
        // -1.
        return isParent() ? getDataManager().getCurrentStudentId() : -1;
    }

    /**
     * reset starts the month again at its first page.
     */
    public void fetchAttendance(int batchId, boolean reset) {
        if (reset) {
            page = 1;
        }
        loading = true;
        // The month is written as yyyy-MM in the US locale, so its digits do not follow the device
        // locale.
        String month = new SimpleDateFormat("yyyy-MM", Locale.US).format(selectedMonth.getTime());
        getMvpView().showLoading();
        getCompositeDisposable().add(getDataManager().getStudentAttendance(batchId, studentId(), month, page)
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(response -> {
                    loading = false;
                    // hasMore and page update even when the view has gone, so the next call asks
                    // for the following page.
                    hasMore = response.getData() != null && response.getData().hasMore();
                    page++;
                    if (!isViewAttached()) {
                        return;
                    }
                    getMvpView().hideLoading();
                    // reset is passed on so the view can tell a restarted list from a later page.
                    getMvpView().onAttendanceLoaded(response.getData(), reset);
                }, this::onError));
    }

    /**
     * Sends the rating and feedback the attendance now holds; the list is loaded again after.
     */
    public void submitFeedback(int batchId, StudentAttendance attendance) {
        getMvpView().showLoading();
        getCompositeDisposable().add(getDataManager().submitAttendanceFeedback(attendance.getAttendanceId(),
                attendance.getRating(), attendance.getFeedback())
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(response -> {
                    if (!isViewAttached()) {
                        return;
                    }
                    getMvpView().hideLoading();
                    // On success, the loading indicator is hidden and the view is asked to reload.
                    // Nothing is read from the response.
                    getMvpView().reloadData();
                }, this::onError));
    }

    private void onError(Throwable throwable) {
        // isLoading reports false after a failure. page is not advanced, so the next fetch asks
        // for the same page again.
        loading = false;
        if (!isViewAttached()) {
            return;
        }
        getMvpView().hideLoading();
        // A RetrofitException with a non-empty message shows that message. Any other failure, or
        // an empty message, shows the generic some_error string.
        if (throwable instanceof RetrofitException && !((RetrofitException) throwable).getErrorMessage().isEmpty()) {
            getMvpView().showError(((RetrofitException) throwable).getErrorMessage());
        } else {
            getMvpView().showErrorResource(co.valmera.app.R.string.some_error);
        }
    }
}
