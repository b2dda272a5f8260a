package co.valmera.app.data.model.peerchallenge;

import com.google.gson.annotations.SerializedName;

/**
 * The challenges card of a test's result: its title and scoreboard.
 */
public class ScoreBoardSummary {
    @SerializedName("title")
    private String title;
    @SerializedName("scoreboardCard")
    private ScoreBoardCard scoreboardCard;

    public String getTitle() {
        return title;
    }

    public ScoreBoardCard getScoreboardCard() {
        return scoreboardCard;
    }
}
