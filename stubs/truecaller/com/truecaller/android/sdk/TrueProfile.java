// Stand-in for the Truecaller SDK's user profile (the SDK is not served here): the fields the app reads.
package com.truecaller.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Keeps and parcels only five fields; the real SDK profile also carries others, such as gender and
 * city, which are absent here.
 */
public class TrueProfile implements Parcelable {
    public String firstName;
    public String lastName;
    public String phoneNumber;
    public String email;
    public String countryCode;

    public TrueProfile() {
    }

    protected TrueProfile(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        phoneNumber = in.readString();
        email = in.readString();
        countryCode = in.readString();
    }

    public static final Creator<TrueProfile> CREATOR = new Creator<TrueProfile>() {
        @Override
        public TrueProfile createFromParcel(Parcel in) {
            return new TrueProfile(in);
        }

        @Override
        public TrueProfile[] newArray(int size) {
            return new TrueProfile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(phoneNumber);
        dest.writeString(email);
        dest.writeString(countryCode);
    }
}
