/*
 * Maps one page of the conversations list from JSON through Gson. The outer "data" object holds
 * the conversations, the student groups link, the header title, the "+" sheet options and a
 * hasMore flag for paging.
 */
package co.valmera.app.data.model.chatV2;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A page of the user's conversations as the server lists them, with the list's header, the link to
 * the student groups and the choices of the "+" sheet.
 */
public class ConversationModelV2 {
    @SerializedName("data")
    private ConversationResponse data;

    public ConversationResponse getData() {
        return data;
    }

    public static class ConversationResponse {
        /**
         * Null, not empty, when the JSON omits "conversations", because Gson fills only the keys
         * it finds.
         */
        @SerializedName("conversations")
        private ArrayList<Conversation> conversationList;
        @SerializedName("studentGroups")
        private StudentGroups studentGroups;
        @SerializedName("headerTitle")
        private String headerTitle;
        @SerializedName("bottomSheetOptions")
        private ArrayList<BottomSheetOption> bottomSheetOptions;
        /**
         * False when the JSON omits it, which reads the same as having reached the last page.
         */
        @SerializedName("hasMore")
        private boolean hasMore;

        public ArrayList<Conversation> getConversationList() {
            return conversationList;
        }

        public StudentGroups getStudentGroups() {
            return studentGroups;
        }

        public String getHeaderTitle() {
            return headerTitle;
        }

        public ArrayList<BottomSheetOption> getBottomSheetOptions() {
            return bottomSheetOptions;
        }

        public boolean hasMore() {
            return hasMore;
        }
    }

    /**
     * Holds only a title and a link; getStudentGroups returns null when the JSON has no
     * "studentGroups" object.
     */
    public static class StudentGroups {
        @SerializedName("title")
        private String title;
        @SerializedName("deeplink")
        private DeeplinkModel deeplink;

        public String getTitle() {
            return title;
        }

        public DeeplinkModel getDeeplink() {
            return deeplink;
        }
    }
}
