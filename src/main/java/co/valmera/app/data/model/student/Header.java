/*
 * Gson fills two strings, and the Parcel constructor and writeToParcel handle them in the same
 * order, text1 then text2.
 */
package co.valmera.app.data.model.student;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The text above a list of refused contacts; text2, a part of text1, links to help and support.
 */
public class Header implements Parcelable {
    @SerializedName("text1")
    private String text1;
    /**
     * A span over text2 starts at text1.indexOf(text2): for text1 "Need help? Contact support" and
     * text2 "Contact support", the index is 11, and -1 means text2 was not found.
     */
    @SerializedName("text2")
    private String text2;

    protected Header(Parcel in) {
        text1 = in.readString();
        text2 = in.readString();
    }

    public static final Creator<Header> CREATOR = new Creator<Header>() {
        @Override
        public Header createFromParcel(Parcel in) {
            return new Header(in);
        }

        @Override
        public Header[] newArray(int size) {
            return new Header[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text1);
        dest.writeString(text2);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getText1() {
        return text1;
    }

    public String getText2() {
        return text2;
    }
}
