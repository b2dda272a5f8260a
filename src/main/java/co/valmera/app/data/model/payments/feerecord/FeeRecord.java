package co.valmera.app.data.model.payments.feerecord;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * A student's fee record: its name, the date the student joined, its tax and its instalments.
 * Screens that open a record hand on only its id; the record itself comes from the server.
 */
public class FeeRecord implements Parcelable {
    private static final Gson GSON = new Gson();

    private int id;
    private String name;
    private String studentName;
    private String dateOfJoining;
    private int taxType;
    private float taxValue;
    private int ezEMIAvailable;
    private ArrayList<FeeRecordInstalment> instalments = new ArrayList<>();

    public FeeRecord() {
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

    public String getStudentName() {
        return studentName;
    }

    public String getDateOfJoining() {
        return dateOfJoining;
    }

    public int getTaxType() {
        return taxType;
    }

    public float getTaxValue() {
        return taxValue;
    }

    public int getEzEMIAvailable() {
        return ezEMIAvailable;
    }

    public ArrayList<FeeRecordInstalment> getInstalments() {
        return instalments;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GSON.toJson(this));
    }

    public static final Creator<FeeRecord> CREATOR = new Creator<FeeRecord>() {
        @Override
        public FeeRecord createFromParcel(Parcel in) {
            return GSON.fromJson(in.readString(), FeeRecord.class);
        }

        @Override
        public FeeRecord[] newArray(int size) {
            return new FeeRecord[size];
        }
    };
}
