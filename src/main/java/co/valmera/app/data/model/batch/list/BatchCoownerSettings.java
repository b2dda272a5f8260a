/*
 * Holds the four permission flags a batch gives its co-owners, read by Gson from the server and
 * carried between components as a Parcelable. Each flag is a plain int with no setter, so it holds
 * whatever the server sent, or 0 when the key is missing. The Parcel constructor and writeToParcel
 * move the flags in one order: student management, announcement, attendance, then test.
 */
package co.valmera.app.data.model.batch.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * What a co-owner of a batch may do there; each permission is an AppConstants.YesNoFlag value.
 */
public class BatchCoownerSettings implements Parcelable {
    @SerializedName("studentManagementPermission")
    private int studentManagementPermission;
    @SerializedName("announcementPermission")
    private int announcementPermission;
    @SerializedName("attendancePermission")
    private int attendancePermission;
    @SerializedName("testPermission")
    private int testPermission;

    public BatchCoownerSettings() {
    }

    /**
     * The read order must match writeToParcel exactly. Because all four values are ints, a swap
     * would not fail; it would silently give one permission the value of another.
     */
    protected BatchCoownerSettings(Parcel in) {
        studentManagementPermission = in.readInt();
        announcementPermission = in.readInt();
        attendancePermission = in.readInt();
        testPermission = in.readInt();
    }

    public static final Creator<BatchCoownerSettings> CREATOR = new Creator<BatchCoownerSettings>() {
        @Override
        public BatchCoownerSettings createFromParcel(Parcel in) {
            return new BatchCoownerSettings(in);
        }

        @Override
        public BatchCoownerSettings[] newArray(int size) {
            return new BatchCoownerSettings[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(studentManagementPermission);
        dest.writeInt(announcementPermission);
        dest.writeInt(attendancePermission);
        dest.writeInt(testPermission);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getStudentManagementPermission() {
        return studentManagementPermission;
    }

    public int getAttendancePermission() {
        return attendancePermission;
    }

    public int getAnnouncementPermission() {
        return announcementPermission;
    }

    public int getTestPermission() {
        return testPermission;
    }
}
