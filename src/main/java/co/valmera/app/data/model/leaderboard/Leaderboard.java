/*
 * Gson reads the data object of Response into a Leaderboard with its totals, its ranks list and
 * the caller's own rank. Marks are doubles, so fractional scores keep their fraction. ranks starts
 * empty and stays empty when the key is absent.
 */
package co.valmera.app.data.model.leaderboard;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A test's ranks, best first, with the signed-in student's own row when they have one.
 */
public class Leaderboard {
    @SerializedName("testName")
    private String testName;
    /**
     * Both mark values are 0.0 when absent, so a ratio such as avgMarks / maxMarks then yields NaN
     * (0.0 / 0.0).
     */
    @SerializedName("maxMarks")
    private double maxMarks;
    @SerializedName("totalStudents")
    private int totalStudents;
    @SerializedName("avgMarks")
    private double avgMarks;
    /**
     * Null when the response has no myRank, so check it before reading the row.
     */
    @SerializedName("myRank")
    private Rank myRank;
    @SerializedName("ranks")
    private ArrayList<Rank> ranks = new ArrayList<>();

    public String getTestName() {
        return testName;
    }

    public double getMaxMarks() {
        return maxMarks;
    }

    public int getTotalStudents() {
        return totalStudents;
    }

    public double getAvgMarks() {
        return avgMarks;
    }

    public Rank getMyRank() {
        return myRank;
    }

    public ArrayList<Rank> getRanks() {
        return ranks;
    }

    public static class Rank {
        @SerializedName("rank")
        private int rank;
        @SerializedName("name")
        private String name;
        @SerializedName("scoredMarks")
        private double scoredMarks;
        /**
         * True on the row in ranks that belongs to the signed-in student; false when the key is
         * absent.
         */
        @SerializedName("isSelf")
        private boolean isSelf;

        public int getRank() {
            return rank;
        }

        public String getName() {
            return name;
        }

        public double getScoredMarks() {
            return scoredMarks;
        }

        public boolean isSelf() {
            return isSelf;
        }
    }

    public static class Response {
        @SerializedName("data")
        private Leaderboard data;

        public Leaderboard getData() {
            return data;
        }
    }
}
