/*
 * Models one announcement as Gson reads it from the history list and as it is passed between
 * screens in a Parcel. Its attachments are nested Attachment objects, parcelled as a typed list
 * through Attachment.CREATOR. Each one carries its own fields, including its device path but not
 * its picked uri.
 */
package co.valmera.app.data.model.notices.history;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * An announcement of a batch or a course as its history lists it: its text, who wrote it and
 * when (time in milliseconds), its files, and whether it may still be edited (a YesNo value).
 */
public class NoticeHistoryItem implements Parcelable {
    @SerializedName("id")
    private int id;
    @SerializedName("description")
    private String description;
    @SerializedName("time")
    private long time;
    @SerializedName("tutorName")
    private String tutorName;
    /**
     * Starts as an empty list, so an item built without JSON, or from JSON without this key, has a
     * list. A JSON null still sets it to null.
     */
    @SerializedName("attachments")
    private ArrayList<Attachment> attachments = new ArrayList<>();
    @SerializedName("isEditable")
    private int isEditable;
    @SerializedName("createdByUser")
    private int createdByUser;

    public NoticeHistoryItem() {
    }

    /**
     * Reads the seven values in the order writeToParcel writes them. A null attachments list
     * written by writeTypedList comes back null.
     */
    protected NoticeHistoryItem(Parcel in) {
        id = in.readInt();
        description = in.readString();
        time = in.readLong();
        tutorName = in.readString();
        attachments = in.createTypedArrayList(Attachment.CREATOR);
        isEditable = in.readInt();
        createdByUser = in.readInt();
    }

    public static final Creator<NoticeHistoryItem> CREATOR = new Creator<NoticeHistoryItem>() {
        @Override
        public NoticeHistoryItem createFromParcel(Parcel in) {
            return new NoticeHistoryItem(in);
        }

        @Override
        public NoticeHistoryItem[] newArray(int size) {
            return new NoticeHistoryItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(description);
        dest.writeLong(time);
        dest.writeString(tutorName);
        dest.writeTypedList(attachments);
        dest.writeInt(isEditable);
        dest.writeInt(createdByUser);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The only setter, so local code can change the text while id, time and author stay as the
     * server sent them.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public long getTime() {
        return time;
    }

    public String getTutorName() {
        return tutorName;
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    public int getIsEditable() {
        return isEditable;
    }

    public int getCreatedByUser() {
        return createdByUser;
    }
}
