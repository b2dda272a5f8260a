/*
 * Holds one timetable entry of a batch as Gson reads it, and carries it between components as a
 * Parcelable. start and end stay as the server's strings; nothing here parses or checks them.
 * writeToParcel and the Parcel constructor move the nine fields in one order, so both must change
 * together.
 */
package co.valmera.app.data.model.batch.overview;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A class of a batch on the timetable: id is the timetable event, classId the class itself.
 * start and end are times of day, HH:mm:ss.
 */
public class Timing implements Parcelable {
    @SerializedName("id")
    private int id;
    @SerializedName("classId")
    private int classId;
    @SerializedName("start")
    private String start;
    @SerializedName("end")
    private String end;
    @SerializedName("subjectName")
    private String subjectName;
    @SerializedName("facultyName")
    private String facultyName;
    @SerializedName("batchId")
    private int batchId;
    @SerializedName("subjectId")
    private int subjectId;
    /**
     * The id fields stay at 0 when the server omits them, because Gson does not touch a field
     * whose key is absent.
     */
    @SerializedName("facultyId")
    private int facultyId;

    public Timing() {
    }

    /**
     * Reads id and classId, then the four strings start, end, subjectName and facultyName, then
     * batchId, subjectId and facultyId, matching writeToParcel. Because ints and strings are
     * mixed, a misplaced read garbles every later field.
     */
    protected Timing(Parcel in) {
        id = in.readInt();
        classId = in.readInt();
        start = in.readString();
        end = in.readString();
        subjectName = in.readString();
        facultyName = in.readString();
        batchId = in.readInt();
        subjectId = in.readInt();
        facultyId = in.readInt();
    }

    public static final Creator<Timing> CREATOR = new Creator<Timing>() {
        @Override
        public Timing createFromParcel(Parcel in) {
            return new Timing(in);
        }

        @Override
        public Timing[] newArray(int size) {
            return new Timing[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(classId);
        dest.writeString(start);
        dest.writeString(end);
        dest.writeString(subjectName);
        dest.writeString(facultyName);
        dest.writeInt(batchId);
        dest.writeInt(subjectId);
        dest.writeInt(facultyId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public int getClassId() {
        return classId;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getFacultyName() {
        return facultyName;
    }

    public int getBatchId() {
        return batchId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public int getFacultyId() {
        return facultyId;
    }
}
