/*
 * Fetches either a test leaderboard or a course-content leaderboard through the DataManager and
 * passes the response's data to the view's onLeaderboardLoaded. Both requests go through
 * ApiPresenter's call, which takes the request and its success callback.
 */
package co.valmera.app.ui.common.ranking;

import co.valmera.app.data.DataManager;
import co.valmera.app.ui.base.ApiPresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

public class LeaderboardPresenter<V extends LeaderboardView> extends ApiPresenter<V> {

    @Inject
    public LeaderboardPresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                                CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /**
     * type is the tab's source: BATCH or INSTITUTE.
     */
    public void fetchLeaderboard(int testId, String type, int batchTestId, int limit) {
        // type is forwarded as given. LeaderboardTabFragment passes its ARG_SOURCE here, and
        // passes -1 for batchTestId or limit when the tab was created without them.
        call(getDataManager().getLeaderboard(testId, type, batchTestId, limit),
                response -> getMvpView().onLeaderboardLoaded(response.getData()));
    }

    public void fetchCourseLeaderboard(int courseId, int contentId, int limit) {
        call(getDataManager().getCourseLeaderboard(courseId, contentId, limit),
                response -> getMvpView().onLeaderboardLoaded(response.getData()));
    }
}
