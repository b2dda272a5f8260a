/*
 * Holds a contact's name, mobile and email, with a check flag for pick lists. It moves between
 * screens as a Parcelable, can be duplicated with the copy constructor, and sorts by name with
 * case ignored. Gson reads and writes only the three annotated fields; check is transient, so it
 * lives only in memory and in parcels.
 */
package co.valmera.app.data.model.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A person picked from the phone's contacts or typed in, ordered by name.
 */
public class ContactModel implements Parcelable, Comparable<ContactModel> {
    @SerializedName("name")
    private String name;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("email")
    private String email;
    private transient boolean check;

    public ContactModel() {
    }

    /**
     * Copies each field, so changing the copy, for example its check flag, leaves the source
     * untouched. The name, mobile and email strings are shared, which is harmless because Java
     * strings are immutable.
     */
    public ContactModel(ContactModel other) {
        name = other.name;
        mobile = other.mobile;
        email = other.email;
        check = other.check;
    }

    protected ContactModel(Parcel in) {
        name = in.readString();
        mobile = in.readString();
        email = in.readString();
        // The flag travels as one byte, 1 for true and 0 for false, matching writeToParcel.
        check = in.readByte() != 0;
    }

    public static final Creator<ContactModel> CREATOR = new Creator<ContactModel>() {
        @Override
        public ContactModel createFromParcel(Parcel in) {
            return new ContactModel(in);
        }

        @Override
        public ContactModel[] newArray(int size) {
            return new ContactModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(mobile);
        dest.writeString(email);
        dest.writeByte((byte) (check ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int compareTo(ContactModel other) {
        // String.valueOf turns a null name into the text "null", so a contact without a name sorts
        // as if it were named that instead of throwing. Case is ignored, so "alice" comes before
        // "Bob".
        return String.valueOf(name).compareToIgnoreCase(String.valueOf(other.name));
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
