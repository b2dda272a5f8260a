/*
 * A country row that Gson fills from JSON and that Android can pass between screens as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the same five values in the
 * same order. The header field has no @SerializedName, so Gson reads it from a "header" key if
 * there is one and leaves it false otherwise.
 */
package co.valmera.app.data.model.signups;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A country a user can sign up from: its name, dial code (countryISO, e.g. "+91"), letter code
 * (courtryCode, e.g. "IN") and flag; header marks a section title in the country list.
 */
public class CountryResponse implements Parcelable {
    @SerializedName("countryname")
    private String countryname;
    @SerializedName("countryISO")
    private String countryISO;
    /**
     * Both spellings of the key fill this one field, so either server form parses.
     */
    @SerializedName(value = "courtryCode", alternate = {"countryCode"})
    private String courtryCode;
    @SerializedName("countryFlag")
    private String countryFlag;
    private boolean header;

    /**
     * The no-arg constructor lets Gson create the object before filling fields, and lets code
     * build rows such as section headers.
     */
    public CountryResponse() {
    }

    /**
     * Reads must follow writeToParcel's order exactly (name, dial code, letter code, flag,
     * header); swapping any two strings would silently mix up the fields.
     */
    protected CountryResponse(Parcel in) {
        countryname = in.readString();
        countryISO = in.readString();
        courtryCode = in.readString();
        countryFlag = in.readString();
        // The boolean travels as a byte, 1 or 0; any nonzero byte reads back as true.
        header = in.readByte() != 0;
    }

    public static final Creator<CountryResponse> CREATOR = new Creator<CountryResponse>() {
        @Override
        public CountryResponse createFromParcel(Parcel in) {
            return new CountryResponse(in);
        }

        @Override
        public CountryResponse[] newArray(int size) {
            return new CountryResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(countryname);
        dest.writeString(countryISO);
        dest.writeString(courtryCode);
        dest.writeString(countryFlag);
        dest.writeByte((byte) (header ? 1 : 0));
    }

    public String getCountryname() {
        return countryname;
    }

    public void setCountryname(String countryname) {
        this.countryname = countryname;
    }

    public String getCountryISO() {
        return countryISO;
    }

    public void setCountryISO(String countryISO) {
        this.countryISO = countryISO;
    }

    public String getCourtryCode() {
        return courtryCode;
    }

    public void setCourtryCode(String courtryCode) {
        this.courtryCode = courtryCode;
    }

    /**
     * The same field as getCourtryCode, reachable under the correctly spelled name.
     */
    public String getCountryCode() {
        return courtryCode;
    }

    public String getCountryFlag() {
        return countryFlag;
    }

    public void setCountryFlag(String countryFlag) {
        this.countryFlag = countryFlag;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    /**
     * The same field as isHeader.
     */
    public boolean getHeader() {
        return header;
    }
}
