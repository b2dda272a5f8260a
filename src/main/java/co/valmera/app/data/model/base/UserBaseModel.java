/*
 * Holds a user's profile as Gson reads it, and carries it between Android components as a
 * Parcelable. The hash has no setter, so only Gson or the Parcel constructor can set it. Every
 * other field has a setter, so a profile can be changed in place before it is passed on.
 * writeToParcel and the Parcel constructor move the nine fields in one order, so the two must
 * change together.
 */
package co.valmera.app.data.model.base;

import com.google.gson.annotations.SerializedName;

public class UserBaseModel implements android.os.Parcelable {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("email")
    private String email;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("type")
    private int type;
    @SerializedName("imageUrl")
    private String imageUrl;
    @SerializedName("dob")
    private String dob;
    @SerializedName("bio")
    private String bio;
    /**
     * Has a getter but no setter, so once Gson or unparcelling fills it, the value stays as it was
     * received.
     */
    @SerializedName("hash")
    private String hash;

    /** The user's hash that peer-challenge links carry. */
    public String getHash() {
        return hash;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    // Sign-up: the user goes to the sign-up form in its intent

    public UserBaseModel() {
    }

    /**
     * Mirrors writeToParcel field for field: the int id, four strings, the int type, then three
     * strings ending with hash. Reading out of that order would, for example, put the email into
     * the name.
     */
    protected UserBaseModel(android.os.Parcel in) {
        id = in.readInt();
        name = in.readString();
        email = in.readString();
        mobile = in.readString();
        type = in.readInt();
        imageUrl = in.readString();
        dob = in.readString();
        bio = in.readString();
        hash = in.readString();
    }

    public static final Creator<UserBaseModel> CREATOR = new Creator<UserBaseModel>() {
        @Override
        public UserBaseModel createFromParcel(android.os.Parcel in) {
            return new UserBaseModel(in);
        }

        @Override
        public UserBaseModel[] newArray(int size) {
            return new UserBaseModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes hash as well, so a user passed as a Parcelable keeps the value that getHash returns.
     */
    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(mobile);
        dest.writeInt(type);
        dest.writeString(imageUrl);
        dest.writeString(dob);
        dest.writeString(bio);
        dest.writeString(hash);
    }
}
