/*
 * Gson builds a chapter topic that a test picker lists, and the Selectable methods let a shared
 * selection screen show and mark it. The selected flag lives only on the client. A parcel carries
 * it with id and name, always in the order int, string, byte. Response wraps the list under
 * "data".
 */
package co.valmera.app.data.model.tests;

import android.os.Parcel;
import android.os.Parcelable;

import co.valmera.app.ui.base.Selectable;

import com.google.gson.annotations.SerializedName;

/**
 * A topic of a chapter that an online test can cover.
 */
public class Topic implements Selectable {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    /**
     * transient, so Gson neither reads nor writes it; each Topic from the server starts
     * unselected.
     */
    private transient boolean selected;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getItemId() {
        // The Selectable id is the numeric id as text; for example, id 42 gives "42".
        return String.valueOf(id);
    }

    @Override
    public String getItemName() {
        return name;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setIsSelected(boolean selected) {
        this.selected = selected;
    }

    // Selectable lists travel in intents as Parcelables.

    public static final Parcelable.Creator<Topic> CREATOR = new Parcelable.Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel in) {
            // Fields come back in the order writeToParcel writes them: id, name, then the selected
            // byte. Reordering either side corrupts every topic after the first field.
            Topic topic = new Topic();
            topic.id = in.readInt();
            topic.name = in.readString();
            topic.selected = in.readByte() != 0;
            return topic;
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        // The boolean goes as one byte, 1 or 0, which createFromParcel turns back with != 0.
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public static class Response {
        @SerializedName("data")
        private java.util.ArrayList<Topic> data = new java.util.ArrayList<>();

        public java.util.ArrayList<Topic> getData() {
            return data;
        }
    }
}
