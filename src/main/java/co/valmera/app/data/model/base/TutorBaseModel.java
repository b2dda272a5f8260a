/*
 * Holds a tutor's id and contact details as Gson reads them from the server, and lets Android pass
 * the same object between components as a Parcelable. The Parcel constructor and writeToParcel
 * move the four fields in one fixed order, an int and then three strings, and CREATOR rebuilds
 * instances through that constructor.
 */
package co.valmera.app.data.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A tutor of the organisation, such as a caretaker of payments or enquiries.
 */
public class TutorBaseModel implements Parcelable {
    @SerializedName("tutorId")
    private int tutorId;
    @SerializedName("name")
    private String name;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("email")
    private String email;

    public TutorBaseModel() {
    }

    /**
     * Reads in the same order that writeToParcel writes. A field added to one must go at the same
     * place in the other, or every later value is read shifted.
     */
    protected TutorBaseModel(Parcel in) {
        tutorId = in.readInt();
        name = in.readString();
        mobile = in.readString();
        email = in.readString();
    }

    public static final Creator<TutorBaseModel> CREATOR = new Creator<TutorBaseModel>() {
        @Override
        public TutorBaseModel createFromParcel(Parcel in) {
            return new TutorBaseModel(in);
        }

        @Override
        public TutorBaseModel[] newArray(int size) {
            return new TutorBaseModel[size];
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
