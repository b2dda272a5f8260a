/*
 * Holds the chat partner that the chat header shows. It has no SerializedName keys and is filled
 * through its setters. The Parcel constructor and writeToParcel move userId, name and imageUrl in
 * that order.
 */
package co.valmera.app.data.model.chat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The other side of a chat as the chat header shows it: a user id (-1 when not known), a name and
 * a picture.
 */
public class DbParticipant implements Parcelable {
    private int userId = -1;
    private String name;
    private String imageUrl;

    public DbParticipant() {
    }

    /**
     * readInt overwrites the -1 default, so an unknown id survives a round trip only because
     * writeToParcel wrote -1 as well.
     */
    protected DbParticipant(Parcel in) {
        userId = in.readInt();
        name = in.readString();
        imageUrl = in.readString();
    }

    public static final Creator<DbParticipant> CREATOR = new Creator<DbParticipant>() {
        @Override
        public DbParticipant createFromParcel(Parcel in) {
            return new DbParticipant(in);
        }

        @Override
        public DbParticipant[] newArray(int size) {
            return new DbParticipant[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeString(name);
        dest.writeString(imageUrl);
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Takes any int; setting -1 again marks the user as not known.
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
