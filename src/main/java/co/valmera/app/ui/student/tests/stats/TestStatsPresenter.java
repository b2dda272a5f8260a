package co.valmera.app.ui.student.tests.stats;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.model.tests.stats.BatchStats;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.ApiPresenter;
import co.valmera.app.utils.DateUtils3;
import co.valmera.app.utils.rx.SchedulerProvider;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

/**
 * A test's results from the server: the student's own attempts, or a page at a time of the batch's
 * students' marks for the tutor; and opening the test for a new attempt.
 */
public class TestStatsPresenter<V extends TestStatsView> extends ApiPresenter<V> {
    private static final int PAGE_SIZE = 20;

    private boolean unlimitedAttempts;
    private boolean loading;
    private boolean hasMore = true;
    private int page;

    @Inject
    public TestStatsPresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                              CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchTestStats(int batchTestId, String batchCode) {
        call(getDataManager().getStudentTestStats(batchTestId, batchCode), response -> {
            unlimitedAttempts = response.getData().isUnlimitedAttempts();
            getMvpView().onTestStatsFetched(response.getData());
        });
    }

    /**
     * Whether the test last fetched may be attempted any number of times.
     */
    public boolean isUnlimitedAttempts() {
        return unlimitedAttempts;
    }

    /**
     * Opens a new attempt; the server refuses one when none is left.
     */
    public void openTest(TestBaseModel test) {
        call(getDataManager().openTest(test.getBatchTestId()),
                response -> getMvpView().onTestLinkFetched(response.getTestLink(), test));
    }

    /**
     * The next page of the students' marks, or the first again with reset, in the order asked.
     */
    public void fetchStudentMarks(boolean reset, int batchTestId, String sortKey, Boolean asc) {
        if (reset) {
            page = 0;
            hasMore = true;
            getCompositeDisposable().clear();
        }
        int nextPage = page + 1;
        setLoading(true);
        getCompositeDisposable().add(getDataManager().getBatchTestStats(batchTestId, nextPage, PAGE_SIZE, sortKey, asc)
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(response -> {
                    setLoading(false);
                    if (!isViewAttached())
                        return;
                    BatchStats stats = response.getData();
                    page = nextPage;
                    hasMore = stats.isHasMore();
                    if (reset && stats.getStudents().isEmpty())
                        getMvpView().onStudentsEmpty();
                    getMvpView().onBatchStatsLoaded(stats, reset);
                }, throwable -> {
                    setLoading(false);
                    if (!isViewAttached())
                        return;
                    if (throwable instanceof RetrofitException)
                        handleError((RetrofitException) throwable, null, "API_TEST_STATS");
                    getMvpView().onStatsError();
                }));
    }

    private void setLoading(boolean loading) {
        this.loading = loading;
        if (isViewAttached())
            getMvpView().onLoadingChanged(loading);
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean hasMoreItems() {
        return hasMore;
    }

    /**
     * A test's time as the server sends it, for display; one that can't be read is shown as it is.
     */
    public String formatTime(String time) {
        String shown = DateUtils3.convertDateFormat(time, "yyyy-MM-dd'T'HH:mm:ss", DateUtils3.DATE_PATTERN + ", " + DateUtils3.TIME_PATTERN);
        return shown == null || !shown.equals(time) ? shown
                : DateUtils3.Formatter.convertDateFormat(time, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateUtils3.DATE_PATTERN + ", " + DateUtils3.TIME_PATTERN);
    }

    public boolean isLoggedIn() {
        return getDataManager().getAccessToken() != null;
    }

    public UserBaseModel getUser() {
        return getCurrentUserModel();
    }

    /**
     * The organisation's settings as sign-in stored them, which say how the score card is shared.
     */
    public OrganizationDetails getUserDetails() {
        return readOrganizationDetails();
    }

    public OrganizationDetails getOrganisation() {
        return readOrganizationDetails();
    }

    public OrganizationDetails getSharingInfo() {
        return readOrganizationDetails();
    }
}
