/*
 * Holds one chat participant as Gson reads it from JSON: a user id, a display name and a user type
 * code, plus a wrapper for the participant list under "data".
 */
package co.valmera.app.data.model.chatV2;

import com.google.gson.annotations.SerializedName;

/**
 * A participant of a chat.
 */
public class ChatUser {
    @SerializedName("userId")
    private int userId;
    @SerializedName("name")
    private String name;
    @SerializedName("userType")
    private int userType;

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public int getUserType() {
        return userType;
    }

    /**
     * The participants of a conversation.
     */
    public static class ListResponse {
        /**
         * Null when the JSON has no "data" key, because Gson leaves absent fields unset.
         */
        @SerializedName("data")
        private java.util.List<ChatUser> data;

        public java.util.List<ChatUser> getData() {
            return data;
        }
    }
}
