/*
 * Gson fills the student's own result page from a reply whose "data" holds it; Response is that
 * wrapper. Two StudentTestStats hold the first and the last attempt. The peer-challenge cards and
 * the sharing data are passed through as their own models. Nothing here computes a figure; every
 * value is what the server sent.
 */
package co.valmera.app.data.model.tests.student;

import co.valmera.app.data.model.peerchallenge.FooterCard;
import co.valmera.app.data.model.peerchallenge.ScoreBoardSummary;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;

import com.google.gson.annotations.SerializedName;

/**
 * The student's own result in a batch test: the first and the last of their attempts, the peer
 * challenge cards and what the score card shares.
 */
public class StudentTestStatsv2 {
    @SerializedName("testId")
    private int testId;
    /**
     * Primitive int, read as sent; a missing "limit" reads 0.
     */
    @SerializedName("limit")
    private int limit;
    @SerializedName("resultLabel")
    private String resultLabel;
    @SerializedName("resultTime")
    private String resultTime;
    /**
     * Kept apart from limit; a missing key reads false.
     */
    @SerializedName("isUnlimitedAttempts")
    private boolean isUnlimitedAttempts;
    /**
     * Both attempts share one type. Either is null when the reply omits it, and nothing here
     * checks that they differ.
     */
    @SerializedName("firstAttempt")
    private StudentTestStats firstAttempt;
    @SerializedName("lastAttempt")
    private StudentTestStats lastAttempt;
    /**
     * The peer-challenge summary and the two footer cards are null when absent.
     */
    @SerializedName("challengesCard")
    private ScoreBoardSummary challengesCard;
    @SerializedName("canWinCard")
    private FooterCard canWinCard;
    @SerializedName("challengeFriendCTA")
    private FooterCard challengeFriendCTA;
    /**
     * What the score card shares; null when the reply has none.
     */
    @SerializedName("shareabilityData")
    private AppSharingData shareabilityData;

    public int getTestId() {
        return testId;
    }

    public int getLimit() {
        return limit;
    }

    public String getResultLabel() {
        return resultLabel;
    }

    public String getResultTime() {
        return resultTime;
    }

    public boolean isUnlimitedAttempts() {
        return isUnlimitedAttempts;
    }

    public StudentTestStats getFirstAttempt() {
        return firstAttempt;
    }

    public StudentTestStats getLastAttempt() {
        return lastAttempt;
    }

    public ScoreBoardSummary getChallengesCard() {
        return challengesCard;
    }

    public FooterCard getCanWinCard() {
        return canWinCard;
    }

    public FooterCard getChallengeFriendCTA() {
        return challengeFriendCTA;
    }

    public AppSharingData getShareabilityData() {
        return shareabilityData;
    }

    /**
     * Wrapper for the reply's "data" object; getData gives null if the key is absent.
     */
    public static class Response {
        @SerializedName("data")
        private StudentTestStatsv2 data;

        public StudentTestStatsv2 getData() {
            return data;
        }
    }
}
