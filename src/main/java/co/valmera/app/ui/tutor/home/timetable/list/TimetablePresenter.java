/*
 * Drives a day's timetable list. fetchEvents asks for events a page at a time and keeps a loading
 * flag, a hasMore flag and a page counter, which the list reads through isLoading and
 * hasMoreItems. deleteEvent and openTest each make one server call and report to the view. All
 * three share onError, which clears loading and either shows the server's message or hands the
 * error to handleError. The date helpers compare a date with today by calendar day and check
 * whether now lies in a start–end range; a date that does not parse counts as neither today nor
 * past, and as out of range.
 */
package co.valmera.app.ui.tutor.home.timetable.list;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.timetable.TimetableEvent;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Loads a day's timetable page by page, with the search text and the batch filters, and deletes
 * an event; tells the list which day and times are now.
 */
public class TimetablePresenter<V extends TimetableView> extends BasePresenter<V> {

    /**
     * True from the start of fetchEvents until its response or error arrives; deleteEvent and
     * openTest never set it, though their errors clear it.
     */
    private boolean loading;
    private boolean hasMore;
    /**
     * The next page to ask for: reset to 1 by toClearData and raised only after a successful
     * response, so a failed request asks for the same page again. Two fetches after a reset ask
     * for pages 1 and 2.
     */
    private int page = 1;

    @Inject
    public TimetablePresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                              CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /**
     * A date as the backend writes it (yyyy-MM-dd) as the screen shows it, e.g. "Wed, 16 Dec 2026".
     */
    public String getDisplayDate(String date) {
        try {
            // The input is parsed with a fixed pattern in the US locale, so the device's locale
            // does not change how it reads; the output uses the default locale for day and month
            // names. A string that does not parse comes back unchanged.
            Date parsed = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
            return new SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault()).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean hasMoreItems() {
        return hasMore;
    }

    public List<HelpVideoData> getHelpVideos() {
        return getDataManager().getHelpVideoList();
    }

    /**
     * A parent sees a timetable only once a child is linked.
     */
    public boolean requiresAccessCheck() {
        return isParent();
    }

    public boolean hasAccess() {
        return hasStudentsLinked();
    }

    public boolean canManageEvents() {
        return isTutor();
    }

    /**
     * toClearData starts again at the first page; otherwise the next page follows.
     */
    public void fetchEvents(String date, String query, HashSet<Integer> batchIds, int filterType, Boolean toClearData) {
        // A null toClearData counts as false, so the next page is fetched.
        if (Boolean.TRUE.equals(toClearData)) {
            page = 1;
        }
        loading = true;
        getMvpView().showLoading();
        getCompositeDisposable().add(getDataManager().getEvents(date, query, new ArrayList<>(batchIds), filterType, page)
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(response -> {
                    loading = false;
                    // The flags and the page are updated before the attachment check, so they stay
                    // right even after the view has gone.
                    hasMore = response.hasMore();
                    page++;
                    if (!isViewAttached()) {
                        return;
                    }
                    getMvpView().hideLoading();
                    getMvpView().onEventsFetched(response.getData(), date, toClearData);
                }, this::onError));
    }

    public void deleteEvent(int eventId) {
        getMvpView().showLoading();
        getCompositeDisposable().add(getDataManager().deleteEvent(eventId)
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(response -> {
                    if (!isViewAttached()) {
                        return;
                    }
                    getMvpView().hideLoading();
                    getMvpView().onEventDeleted();
                }, this::onError));
    }

    /**
     * Opens a test of the timetable for the signed-in student: the server gives its link, the
     * view starts it.
     */
    public void openTest(TimetableEvent event) {
        TestBaseModel test = new TestBaseModel();
        // The model carries the event's id and name to startTest, together with the link the
        // server returns.
        test.setBatchTestId(event.getId());
        test.setTestName(event.getName());
        getMvpView().showLoading();
        getCompositeDisposable().add(getDataManager().openTest(event.getId())
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(response -> {
                    if (!isViewAttached()) {
                        return;
                    }
                    getMvpView().hideLoading();
                    getMvpView().startTest(response.getTestLink(), test);
                }, this::onError));
    }

    public boolean isToday(String date, String pattern) {
        return compareToToday(date, pattern) == 0;
    }

    public boolean isPastDate(String date, String pattern) {
        return compareToToday(date, pattern) < 0;
    }

    /**
     * Whether now falls between the start and end times (HH:mm:ss) of that day; startDate and
     * endDate, when given, stretch the range over several days.
     */
    public boolean isCurrentTimeInRange(String date, String startTime, String endTime, String startDate,
                                        String endDate, String pattern, boolean sameDay) {
        try {
            // The time pattern is appended to the date pattern: with pattern yyyy-MM-dd, date
            // 2026-12-16 and startTime 09:00:00, the parsed text is 2026-12-16 09:00:00.
            SimpleDateFormat format = new SimpleDateFormat(pattern + " HH:mm:ss", Locale.US);
            Date start = format.parse((startDate != null ? startDate : date) + " " + startTime);
            Date end = format.parse((endDate != null ? endDate : date) + " " + endTime);
            Date now = new Date();
            // Both ends count as inside, so now equal to the start or the end gives true; an end
            // before the start always gives false.
            return start != null && end != null && !now.before(start) && !now.after(end);
        } catch (ParseException | NullPointerException e) {
            // A missing time, or text that does not parse, gives false.
            return false;
        }
    }

    private int compareToToday(String date, String pattern) {
        try {
            Calendar day = Calendar.getInstance();
            day.setTime(new SimpleDateFormat(pattern, Locale.US).parse(date));
            Calendar today = Calendar.getInstance();
            // Year first, then day of the year: 31 Dec 2025 against 1 Jan 2026 gives -1 from the
            // year, even though its day of year, 365, is larger than 1.
            int byYear = Integer.compare(day.get(Calendar.YEAR), today.get(Calendar.YEAR));
            return byYear != 0 ? byYear : Integer.compare(day.get(Calendar.DAY_OF_YEAR), today.get(Calendar.DAY_OF_YEAR));
        } catch (ParseException | NullPointerException e) {
            // Unparseable or null input gives 1, so isToday and isPastDate are both false.
            return 1;
        }
    }

    private void onError(Throwable throwable) {
        // Cleared before the attachment check, so a failed page does not leave isLoading true.
        loading = false;
        if (!isViewAttached()) {
            return;
        }
        getMvpView().hideLoading();
        if (throwable instanceof RetrofitException) {
            RetrofitException error = (RetrofitException) throwable;
            // A non-empty server message is shown as it is; otherwise handleError gets the error
            // with this API's tag.
            if (!error.getErrorMessage().isEmpty()) {
                getMvpView().showError(error.getErrorMessage());
                return;
            }
            handleError(error, null, "API_TIMETABLE");
        } else {
            getMvpView().showError(throwable.getMessage());
        }
    }
}
