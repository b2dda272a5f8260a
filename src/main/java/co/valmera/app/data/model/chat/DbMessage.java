/*
 * Holds one chat message as Gson reads it, and carries it between components as a Parcelable. The
 * Parcel constructor and writeToParcel move three strings and then the long createdAt, so the two
 * must change together.
 */
package co.valmera.app.data.model.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A chat message as a push notification brings it: its conversation, sender and text.
 */
public class DbMessage implements Parcelable {
    @SerializedName("conversationId")
    private String conversationId;
    @SerializedName("senderName")
    private String senderName;
    @SerializedName("message")
    private String message;
    /**
     * A primitive long, so a missing key leaves 0. It is written with writeLong and must be read
     * with readLong, as the constructor does.
     */
    @SerializedName("createdAt")
    private long createdAt;

    public DbMessage() {
    }

    /**
     * Reads conversationId, senderName and message in the order they were written. A swap here
     * would not fail; it would show, for example, the sender's name as the message text.
     */
    protected DbMessage(Parcel in) {
        conversationId = in.readString();
        senderName = in.readString();
        message = in.readString();
        createdAt = in.readLong();
    }

    public static final Creator<DbMessage> CREATOR = new Creator<DbMessage>() {
        @Override
        public DbMessage createFromParcel(Parcel in) {
            return new DbMessage(in);
        }

        @Override
        public DbMessage[] newArray(int size) {
            return new DbMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(conversationId);
        dest.writeString(senderName);
        dest.writeString(message);
        dest.writeLong(createdAt);
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getMessage() {
        return message;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
