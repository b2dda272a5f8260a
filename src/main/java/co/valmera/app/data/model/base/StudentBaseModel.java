/*
 * Holds a student as Gson reads it and as it is parcelled, and serves as a Selectable row keyed by
 * studentId. A second constructor builds one from a phone contact with only the name and mobile
 * set. The selected flag is transient and is not parcelled, so it is lost both in JSON and when
 * the object crosses screens.
 */
package co.valmera.app.data.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import co.valmera.app.data.model.contact.ContactModel;
import co.valmera.app.ui.base.Selectable;

import com.google.gson.annotations.SerializedName;

/**
 * A student as lists and screens hand it on: a parent's children, a batch's students.
 */
public class StudentBaseModel implements Parcelable, Selectable {
    @SerializedName("studentId")
    private int studentId;
    @SerializedName("name")
    private String name;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("imageUrl")
    private String imageUrl;
    @SerializedName("signedUp")
    private int signedUp;
    @SerializedName("id")
    private int id;
    /**
     * Starts at 1, so a student read from JSON without the key, or built from a contact, counts as
     * active. Gson keeps this value because the class has a no-arg constructor.
     */
    @SerializedName("isStudentActive")
    private int isStudentActive = 1;
    private transient boolean selected;

    public StudentBaseModel() {
    }

    /**
     * A student not yet known to the server, from a contact.
     */
    public StudentBaseModel(ContactModel contact) {
        // studentId and id stay 0, so getItemId returns "0" for every student made this way.
        name = contact.getName();
        mobile = contact.getMobile();
    }

    /**
     * Reads the seven parcelled fields in write order. selected is not among them, so it comes
     * back false.
     */
    protected StudentBaseModel(Parcel in) {
        studentId = in.readInt();
        name = in.readString();
        mobile = in.readString();
        imageUrl = in.readString();
        signedUp = in.readInt();
        id = in.readInt();
        isStudentActive = in.readInt();
    }

    public static final Creator<StudentBaseModel> CREATOR = new Creator<StudentBaseModel>() {
        @Override
        public StudentBaseModel createFromParcel(Parcel in) {
            return new StudentBaseModel(in);
        }

        @Override
        public StudentBaseModel[] newArray(int size) {
            return new StudentBaseModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(studentId);
        dest.writeString(name);
        dest.writeString(mobile);
        dest.writeString(imageUrl);
        dest.writeInt(signedUp);
        dest.writeInt(id);
        dest.writeInt(isStudentActive);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The student's user id, which their profile opens by.
     */
    public int getId() {
        return id;
    }

    /**
     * 1 while the student is active in the batch listed.
     */
    public int getIsStudentActive() {
        return isStudentActive;
    }

    public int getStudentId() {
        return studentId;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getSignedUp() {
        return signedUp;
    }

    public void setSignedUp(int signedUp) {
        this.signedUp = signedUp;
    }

    /**
     * Keys picker rows by studentId, not by the user id that getId returns.
     */
    @Override
    public String getItemId() {
        return String.valueOf(studentId);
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
}
