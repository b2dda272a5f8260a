package co.valmera.app.data.model.batch.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A co-owner (faculty) of a batch.
 */
public class BatchOwner implements Parcelable {
    @SerializedName("tutorId")
    private int tutorId;
    @SerializedName("name")
    private String name;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("email")
    private String email;

    public BatchOwner() {
    }

    protected BatchOwner(Parcel in) {
        tutorId = in.readInt();
        name = in.readString();
        mobile = in.readString();
        email = in.readString();
    }

    public static final Creator<BatchOwner> CREATOR = new Creator<BatchOwner>() {
        @Override
        public BatchOwner createFromParcel(Parcel in) {
            return new BatchOwner(in);
        }

        @Override
        public BatchOwner[] newArray(int size) {
            return new BatchOwner[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(tutorId);
        dest.writeString(name);
        dest.writeString(mobile);
        dest.writeString(email);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getTutorId() {
        return tutorId;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }
}
