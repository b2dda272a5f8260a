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
}
