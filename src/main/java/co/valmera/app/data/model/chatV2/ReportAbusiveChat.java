package co.valmera.app.data.model.chatV2;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A report of a conversation: the reasons picked from the server's list and the reporter's words.
 */
public class ReportAbusiveChat {
    @SerializedName("conversationId")
    private final String conversationId;
    @SerializedName("reason")
    private final String reason;
    @SerializedName("reasonIds")
    private final ArrayList<Integer> reasonIds;

    public ReportAbusiveChat(String conversationId, String reason, ArrayList<Integer> reasonIds) {
        this.conversationId = conversationId;
        this.reason = reason;
        this.reasonIds = reasonIds;
    }
}
