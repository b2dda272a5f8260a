/*
 * Holds one chat message as Gson reads it from JSON and as it is passed between Android components
 * in a Parcel. Every field has a setter, so an instance can be filled in code as well as by Gson.
 * The Parcel constructor and writeToParcel must keep one order across all fourteen fields.
 * messageAttachmentLocalPath is parceled alongside the JSON fields, so it survives being passed in
 * a Parcel. Response wraps a single message under "data".
 */
package co.valmera.app.data.model.chatV2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One chat message: a text (type 1) or an attachment with an optional caption (type 2). The
 * identifier key is made by the sender, so a sent copy can be matched with the server's echo.
 */
public class MessageV2 implements Parcelable {
    /**
     * Stays null on a message built in code until setMessageId is called.
     */
    @SerializedName("messageId")
    private String messageId;
    @SerializedName("conversationId")
    private String conversationId;
    @SerializedName("messageType")
    private int messageType;
    @SerializedName("messageText")
    private String messageText;
    @SerializedName("messageAttachmentUrl")
    private String messageAttachmentUrl;
    @SerializedName("messageAttachmentType")
    private String messageAttachmentType;
    /**
     * A raw int, not a MessageStatus; converting between the two is up to the caller.
     */
    @SerializedName("messageStatus")
    private int messageStatus;
    /**
     * Kept as a string, so no date parsing happens here.
     */
    @SerializedName("messageTime")
    private String messageTime;
    @SerializedName("userId")
    private int userId;
    @SerializedName("userName")
    private String userName;
    @SerializedName("userImageUrl")
    private String userImageUrl;
    @SerializedName("isDeleted")
    private int isDeleted;
    /**
     * Carried through the parcel like every other field, so a copy handed to another component can
     * still be matched by it.
     */
    @SerializedName("messageIdentifierKey")
    private String messageIdentifierKey;

    private String messageAttachmentLocalPath;

    public MessageV2() {
    }

    /**
     * Reads fourteen fields in writeToParcel's exact order, with the local path last; a mismatch
     * would shift every later field without an error.
     */
    protected MessageV2(Parcel in) {
        messageId = in.readString();
        conversationId = in.readString();
        messageType = in.readInt();
        messageText = in.readString();
        messageAttachmentUrl = in.readString();
        messageAttachmentType = in.readString();
        messageStatus = in.readInt();
        messageTime = in.readString();
        userId = in.readInt();
        userName = in.readString();
        userImageUrl = in.readString();
        isDeleted = in.readInt();
        messageIdentifierKey = in.readString();
        messageAttachmentLocalPath = in.readString();
    }

    /**
     * Android looks up this public static field by name to rebuild a MessageV2 from a Parcel.
     */
    public static final Creator<MessageV2> CREATOR = new Creator<MessageV2>() {
        @Override
        public MessageV2 createFromParcel(Parcel in) {
            return new MessageV2(in);
        }

        @Override
        public MessageV2[] newArray(int size) {
            return new MessageV2[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are carried, so this returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageId);
        dest.writeString(conversationId);
        dest.writeInt(messageType);
        dest.writeString(messageText);
        dest.writeString(messageAttachmentUrl);
        dest.writeString(messageAttachmentType);
        dest.writeInt(messageStatus);
        dest.writeString(messageTime);
        dest.writeInt(userId);
        dest.writeString(userName);
        dest.writeString(userImageUrl);
        dest.writeInt(isDeleted);
        dest.writeString(messageIdentifierKey);
        // Written after the JSON fields, and must stay last to match the constructor's final read.
        dest.writeString(messageAttachmentLocalPath);
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getMessageAttachmentUrl() {
        return messageAttachmentUrl;
    }

    public void setMessageAttachmentUrl(String messageAttachmentUrl) {
        this.messageAttachmentUrl = messageAttachmentUrl;
    }

    public String getMessageAttachmentType() {
        return messageAttachmentType;
    }

    public void setMessageAttachmentType(String messageAttachmentType) {
        this.messageAttachmentType = messageAttachmentType;
    }

    public String getMessageAttachmentLocalPath() {
        return messageAttachmentLocalPath;
    }

    /**
     * Kept apart from messageAttachmentUrl; setting one leaves the other unchanged.
     */
    public void setMessageAttachmentLocalPath(String messageAttachmentLocalPath) {
        this.messageAttachmentLocalPath = messageAttachmentLocalPath;
    }

    public int getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(int messageStatus) {
        this.messageStatus = messageStatus;
    }

    public String getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(String messageTime) {
        this.messageTime = messageTime;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }

    /**
     * Returns the stored int, not a boolean; it is 0 when the JSON omits the key.
     */
    public int isDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getMessageIdentifierKey() {
        return messageIdentifierKey;
    }

    public void setMessageIdentifierKey(String messageIdentifierKey) {
        this.messageIdentifierKey = messageIdentifierKey;
    }

    /**
     * A message as the server took it.
     */
    public static class Response {
        /**
         * Null when the JSON has no "data" object.
         */
        @SerializedName("data")
        private MessageV2 data;

        public MessageV2 getData() {
            return data;
        }
    }
}
