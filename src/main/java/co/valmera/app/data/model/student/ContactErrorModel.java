/*
 * One entry of the errorList that Gson fills; it is Parcelable so it can be passed between
 * screens. mobile is the only field with a setter, so it is the only one that can be changed in
 * place before the contact is sent again. writeToParcel and the Parcel constructor both use the
 * order name, mobile, email, error.
 */
package co.valmera.app.data.model.student;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A contact the server refused to add, with the reason; the user may correct it and send it again.
 */
public class ContactErrorModel implements Parcelable {
    @SerializedName("name")
    private String name;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("email")
    private String email;
    @SerializedName("error")
    private String error;

    /**
     * Gson uses this no-arg constructor to create the object before setting fields.
     */
    public ContactErrorModel() {
    }

    /**
     * Reads must match writeToParcel's order; a mismatch would put, for example, the mobile into
     * name.
     */
    protected ContactErrorModel(Parcel in) {
        name = in.readString();
        mobile = in.readString();
        email = in.readString();
        error = in.readString();
    }

    public static final Creator<ContactErrorModel> CREATOR = new Creator<ContactErrorModel>() {
        @Override
        public ContactErrorModel createFromParcel(Parcel in) {
            return new ContactErrorModel(in);
        }

        @Override
        public ContactErrorModel[] newArray(int size) {
            return new ContactErrorModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(mobile);
        dest.writeString(email);
        dest.writeString(error);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Overwrites the refused mobile with the user's correction.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getError() {
        return error;
    }
}
