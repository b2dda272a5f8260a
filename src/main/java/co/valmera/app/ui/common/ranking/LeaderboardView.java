/*
 * Callback through which LeaderboardPresenter delivers a loaded leaderboard to its screen.
 */
package co.valmera.app.ui.common.ranking;

import co.valmera.app.data.model.leaderboard.Leaderboard;
import co.valmera.app.ui.base.ActivityView;

public interface LeaderboardView extends ActivityView {

    void onLeaderboardLoaded(Leaderboard leaderboard);
}
