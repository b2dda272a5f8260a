/*
 * Reads the list of report reasons that Gson finds under the JSON key "data"; each Reason pairs an
 * int id with its text.
 */
package co.valmera.app.data.model.chatV2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The reasons a conversation can be reported for.
 */
public class ReportChatModel {
    /**
     * Null when the JSON has no "data" key.
     */
    @SerializedName("data")
    private List<Reason> reasons;

    public List<Reason> getReasons() {
        return reasons;
    }

    public static class Reason {
        @SerializedName("id")
        private int id;
        @SerializedName("reason")
        private String reason;

        public int getId() {
            return id;
        }

        public String getReason() {
            return reason;
        }
    }
}
