/*
 * Carries a link target both as Gson-mapped JSON and as a Parcelable, so it can pass between
 * Android components in an Intent or Bundle. The Parcel constructor reads the seven strings in the
 * same order that writeToParcel writes them: screen, then the five params, then paramSource. The
 * setters let code build a link by hand, and the no-argument constructor gives Gson or a caller an
 * empty instance to fill.
 */
package co.valmera.app.data.model.common.deeplink;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Where a link inside the app leads: a screen name and up to five parameters, with the place the
 * link was followed from.
 */
public class DeeplinkModel implements Parcelable {

    @SerializedName("screen")
    private String screen;
    @SerializedName("paramOne")
    private String paramOne;
    @SerializedName("paramTwo")
    private String paramTwo;
    @SerializedName("paramThree")
    private String paramThree;
    @SerializedName("paramFour")
    private String paramFour;
    @SerializedName("paramFive")
    private String paramFive;
    @SerializedName("paramSource")
    private String paramSource;

    public DeeplinkModel() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them. Adding or moving a field in one
     * method but not the other shifts every later value into the wrong field.
     */
    protected DeeplinkModel(Parcel in) {
        screen = in.readString();
        paramOne = in.readString();
        paramTwo = in.readString();
        paramThree = in.readString();
        paramFour = in.readString();
        paramFive = in.readString();
        paramSource = in.readString();
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild the object from a Parcel.
     * newArray only allocates an empty array of the requested size.
     */
    public static final Creator<DeeplinkModel> CREATOR = new Creator<DeeplinkModel>() {
        @Override
        public DeeplinkModel createFromParcel(Parcel in) {
            return new DeeplinkModel(in);
        }

        @Override
        public DeeplinkModel[] newArray(int size) {
            return new DeeplinkModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(screen);
        dest.writeString(paramOne);
        dest.writeString(paramTwo);
        dest.writeString(paramThree);
        dest.writeString(paramFour);
        dest.writeString(paramFive);
        dest.writeString(paramSource);
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getParamOne() {
        return paramOne;
    }

    public void setParamOne(String paramOne) {
        this.paramOne = paramOne;
    }

    public String getParamTwo() {
        return paramTwo;
    }

    public void setParamTwo(String paramTwo) {
        this.paramTwo = paramTwo;
    }

    public String getParamThree() {
        return paramThree;
    }

    public void setParamThree(String paramThree) {
        this.paramThree = paramThree;
    }

    public String getParamFour() {
        return paramFour;
    }

    public void setParamFour(String paramFour) {
        this.paramFour = paramFour;
    }

    public String getParamFive() {
        return paramFive;
    }

    public void setParamFive(String paramFive) {
        this.paramFive = paramFive;
    }

    public String getParamSource() {
        return paramSource;
    }

    public void setParamSource(String paramSource) {
        this.paramSource = paramSource;
    }

}
