/*
 * Drives a student list screen. The two fetch methods request the next page through the shared
 * fetch path, while remove, status and join-request actions share act. Paging state and the search
 * term live here, and the screen reads them to decide when to load more. resetPage and setQuery
 * need to be called before a fetch for a new search to start from page 1. Both paths show loading
 * first, deliver on the main thread and route failures to onError.
 */
package core.shared.app.ui.tutor.batch.students;

import java.util.List;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.model.studentlist.StudentListModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Lists a batch's or a course's students page by page (the active or inactive members, or the join
 * requests), with a search term; removes a student, makes one active or inactive, and answers join
 * requests, one or all.
 */
public class StudentFilter<V extends StudentFilterItem> extends BasePresenter<V> {

    /**
     * Next page to request, starting at 1; it advances only after a page arrives, so a failed
     * request repeats the same page.
     */
    private int page = 1;
    private boolean loading;
    private boolean hasMoreItems = true;
    /**
     * Sent with every list request; null until setQuery or setSearchQuery is called.
     */
    private String searchTerm;

    @Inject
    public StudentFilter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchBatchStudents(String batchCode, String type) {
        fetch(getDataManager().getBatchStudents(batchCode, type, getMvpView().isActive(), page, searchTerm));
    }

    public void fetchCourseStudents(int courseId, String type) {
        fetch(getDataManager().getCourseStudents(courseId, type, getMvpView().isActive(), page, searchTerm));
    }

    private void fetch(Observable<StudentListModel> call) {
        // Set before the request so callers checking isLoading can avoid overlapping page
        // requests; cleared on success and in onError.
        loading = true;
        getMvpView().showLoading();
        getCompositeDisposable().add(call
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(response -> {
                    loading = false;
                    // Paging state updates before the attach check, so it advances even if the
                    // view is gone. Example: page 1 arrives, page becomes 2, and hasMoreItems
                    // takes the server's hasMore flag.
                    page++;
                    hasMoreItems = response.getData().hasMore();
                    if (isViewAttached()) {
                        getMvpView().hideProgress();
                        getMvpView().onStudentsLoaded(response.getData());
                    }
                }, this::onError));
    }

    public void removeStudent(int studentId, String batchCode) {
        act(getDataManager().removeBatchStudent(batchCode, studentId), () -> getMvpView().onStudentUpdated());
    }

    public void updateStudentStatus(int studentId, String batchCode, int status) {
        act(getDataManager().updateBatchStudentStatus(batchCode, studentId, status), () -> getMvpView().onStudentUpdated());
    }

    /**
     * studentId -1 with all set answers every pending request.
     */
    public void respondToJoinRequest(String batchCode, int studentId, boolean accept, boolean all) {
        act(getDataManager().respondToJoinRequest(batchCode, studentId, accept, all), () -> {
            // The outcome callback runs before loadData, so the view reports the result before its
            // list is fetched again.
            getMvpView().onJoinRequestResult(accept, all);
            getMvpView().loadData();
        });
    }

    /**
     * Unlike fetch, actions leave loading and page untouched, and onDone runs only if the view is
     * still attached.
     */
    private void act(Observable<?> call, Runnable onDone) {
        getMvpView().showLoading();
        getCompositeDisposable().add(call
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(response -> {
                    if (isViewAttached()) {
                        getMvpView().hideProgress();
                        onDone.run();
                    }
                }, this::onError));
    }

    public void resetPage() {
        page = 1;
    }

    public void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
    }

    public boolean hasMoreItems() {
        return hasMoreItems;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setQuery(String query) {
        searchTerm = query;
    }

    public void setSearchQuery(String query) {
        setQuery(query);
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public boolean isCurrentUser(int userId) {
        return getDataManager().getUserId() == userId;
    }

    public boolean isAnalyticsEnabled() {
        return isTutor();
    }

    public List<HelpVideoData> getHelpVideos() {
        return getDataManager().getHelpVideoList();
    }

    public OrganizationDetails getOrgSettings() {
        return getDataManager().getOrganizationDetails();
    }

    private void onError(Throwable throwable) {
        // loading is cleared before the attach check, so a failure never leaves later page
        // requests blocked.
        loading = false;
        if (!isViewAttached()) {
            return;
        }
        getMvpView().hideProgress();
        // A RetrofitException with a non-empty message shows that message; anything else,
        // including an empty message, falls back to the generic string.
        if (throwable instanceof RetrofitException && !((RetrofitException) throwable).getErrorMessage().isEmpty()) {
            getMvpView().showError(((RetrofitException) throwable).getErrorMessage());
        } else {
            getMvpView().showErrorResource(co.valmera.app.R.string.some_error);
        }
    }
}
