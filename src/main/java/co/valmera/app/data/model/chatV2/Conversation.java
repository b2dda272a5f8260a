/*
 * Describes one conversation as Gson parses it from JSON and as it travels between Android
 * components in a Parcel. The Parcel constructor and writeToParcel must list the fields in the
 * same order: three strings, then four ints, then the nested Permissions and Content, which are
 * Parcelable too. Only a few setters exist, so only these values can change on an instance after
 * parsing: the reply status, the online flag, the unread count and, in Permissions, the mute flag.
 * LastMessageDetails and Response are plain Gson shapes, and Response pairs a conversation with a
 * MessageV2.
 */
package co.valmera.app.data.model.chatV2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A chat: one to one or a group, where it comes from (a batch, a course, a study group ...), its
 * reply setting, what the signed-in user may do in it, and the content it is pinned to.
 */
public class Conversation implements Parcelable {
    @SerializedName("conversationId")
    private String conversationId;
    @SerializedName("conversationName")
    private String conversationName;
    @SerializedName("conversationImage")
    private String conversationImage;
    @SerializedName("conversationType")
    private int conversationType;
    @SerializedName("conversationSource")
    private int conversationSource;
    /**
     * Read and written as a plain int; it stays 0 when the JSON omits it.
     */
    @SerializedName("turnOffReplyStatus")
    private int turnOffReplyStatus;
    /**
     * Starts as the server's count; setUnreadMessageCount can overwrite it on this instance.
     */
    @SerializedName("unreadMessageCount")
    private int unreadMessageCount;
    /**
     * Null when the JSON has no "permissions" object; writeParcelable and readParcelable carry
     * that null through.
     */
    @SerializedName("permissions")
    private Permissions permissions;
    @SerializedName("content")
    private Content content;

    /**
     * Any key the JSON omits leaves its field at the Java default (null or 0).
     */
    public Conversation() {
    }

    /**
     * Reads in writeToParcel's exact order: three strings, four ints, then Permissions and
     * Content. A mismatch would shift every later field without an error.
     */
    protected Conversation(Parcel in) {
        conversationId = in.readString();
        conversationName = in.readString();
        conversationImage = in.readString();
        conversationType = in.readInt();
        conversationSource = in.readInt();
        turnOffReplyStatus = in.readInt();
        unreadMessageCount = in.readInt();
        // The class loader lets the Parcel find the nested class's CREATOR; the result is null if
        // null was written.
        permissions = in.readParcelable(Permissions.class.getClassLoader());
        content = in.readParcelable(Content.class.getClassLoader());
    }

    /**
     * Android looks up this public static field by name to rebuild a Conversation from a Parcel.
     */
    public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {
        @Override
        public Conversation createFromParcel(Parcel in) {
            return new Conversation(in);
        }

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are carried, so this returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(conversationId);
        dest.writeString(conversationName);
        dest.writeString(conversationImage);
        dest.writeInt(conversationType);
        dest.writeInt(conversationSource);
        dest.writeInt(turnOffReplyStatus);
        dest.writeInt(unreadMessageCount);
        // The flags pass down to each nested object's own writeToParcel.
        dest.writeParcelable(permissions, flags);
        dest.writeParcelable(content, flags);
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getConversationName() {
        return conversationName;
    }

    public String getConversationImage() {
        return conversationImage;
    }

    public int getConversationType() {
        return conversationType;
    }

    public int getConversationSource() {
        return conversationSource;
    }

    public int getTurnOffReplyStatus() {
        return turnOffReplyStatus;
    }

    /**
     * Changes the reply setting on an instance already held, without parsing a new one.
     */
    public void setTurnOffReplyStatus(int turnOffReplyStatus) {
        this.turnOffReplyStatus = turnOffReplyStatus;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public Permissions getPermissions() {
        return permissions;
    }

    public Content getContent() {
        return content;
    }

    // Lists area: the chats list shows whether the other side is online and the last message, and
    // clears the unread count of the conversation open

    @SerializedName("isOnline")
    private int isOnline;
    @SerializedName("lastMessageDetails")
    private LastMessageDetails lastMessageDetails;

    /**
     * Returns the raw int as stored, not a boolean, so callers compare the value themselves.
     */
    public int isOnline() {
        return isOnline;
    }

    /**
     * Overwrites the online flag on this instance only.
     */
    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public LastMessageDetails getLastMessageDetails() {
        return lastMessageDetails;
    }

    /**
     * Overwrites the count kept on this instance; the JSON value is not read again.
     */
    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    /**
     * The conversation's last message: its id, its sender's user id and its text.
     */
    public static class LastMessageDetails {
        @SerializedName("lastMessageId")
        private String lastMessageId;
        /**
         * An int user id, left at 0 when the JSON omits it.
         */
        @SerializedName("lastMessageCreatedBy")
        private int lastMessageCreatedBy;
        @SerializedName("lastMessage")
        private String lastMessage;

        public String getLastMessageId() {
            return lastMessageId;
        }

        public int getLastMessageCreatedBy() {
            return lastMessageCreatedBy;
        }

        public String getLastMessage() {
            return lastMessage;
        }
    }

    /**
     * What the signed-in user may do in the conversation, each a YesNoFlag value.
     */
    public static class Permissions implements Parcelable {
        /**
         * Each field below is a raw int read straight from JSON, and is 0 when its key is absent.
         */
        @SerializedName("isAdmin")
        private int isAdmin;
        @SerializedName("canReply")
        private int canReply;
        @SerializedName("canMute")
        private int canMute;
        @SerializedName("isMute")
        private int isMute;
        @SerializedName("canTurnOffReply")
        private int canTurnOffReply;
        @SerializedName("canDeleteChat")
        private int canDeleteChat;
        @SerializedName("canClearChat")
        private int canClearChat;
        @SerializedName("canDeleteMessage")
        private int canDeleteMessage;
        @SerializedName("canLeave")
        private int canLeave;
        @SerializedName("canAddMembers")
        private int canAddMembers;
        @SerializedName("canDeleteMembers")
        private int canDeleteMembers;

        public Permissions() {
        }

        /**
         * Reads the eleven ints in the same order writeToParcel writes them; swapping two would
         * swap two permissions without any error.
         */
        protected Permissions(Parcel in) {
            isAdmin = in.readInt();
            canReply = in.readInt();
            canMute = in.readInt();
            isMute = in.readInt();
            canTurnOffReply = in.readInt();
            canDeleteChat = in.readInt();
            canClearChat = in.readInt();
            canDeleteMessage = in.readInt();
            canLeave = in.readInt();
            canAddMembers = in.readInt();
            canDeleteMembers = in.readInt();
        }

        /**
         * Android looks up this public static field by name to rebuild a Permissions object, for
         * example inside a Conversation's parcel.
         */
        public static final Creator<Permissions> CREATOR = new Creator<Permissions>() {
            @Override
            public Permissions createFromParcel(Parcel in) {
                return new Permissions(in);
            }

            @Override
            public Permissions[] newArray(int size) {
                return new Permissions[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(isAdmin);
            dest.writeInt(canReply);
            dest.writeInt(canMute);
            dest.writeInt(isMute);
            dest.writeInt(canTurnOffReply);
            dest.writeInt(canDeleteChat);
            dest.writeInt(canClearChat);
            dest.writeInt(canDeleteMessage);
            dest.writeInt(canLeave);
            dest.writeInt(canAddMembers);
            dest.writeInt(canDeleteMembers);
        }

        public int isAdmin() {
            return isAdmin;
        }

        public int getCanReply() {
            return canReply;
        }

        public int getCanMute() {
            return canMute;
        }

        public int isMute() {
            return isMute;
        }

        /**
         * The only setter in this class, so the mute flag is the one permission an instance can
         * change after parsing.
         */
        public void setIsMute(int isMute) {
            this.isMute = isMute;
        }

        public int getCanTurnOffReply() {
            return canTurnOffReply;
        }

        public int getCanDeleteChat() {
            return canDeleteChat;
        }

        public int getCanClearChat() {
            return canClearChat;
        }

        public int getCanDeleteMessage() {
            return canDeleteMessage;
        }

        public int getCanLeave() {
            return canLeave;
        }

        public int getCanAddMembers() {
            return canAddMembers;
        }

        public int getCanDeleteMembers() {
            return canDeleteMembers;
        }
    }

    /**
     * A conversation as the server answers for it, with the message that started it when it was
     * just made.
     */
    public static class Response {
        /**
         * Null when the JSON has no "data" object.
         */
        @SerializedName("data")
        private Conversation data;
        /**
         * Null whenever the JSON carries no "message" key.
         */
        @SerializedName("message")
        private MessageV2 message;

        public Conversation getData() {
            return data;
        }

        public MessageV2 getMessage() {
            return message;
        }
    }
}
