package co.valmera.app.data.model.payments.feerecord;

import co.valmera.app.data.model.base.JsonParcelable;

import java.util.ArrayList;

/**
 * A student's fee record: its name, the date the student joined, its tax and its instalments.
 * Screens that open a record hand on only its id; the record itself comes from the server.
 */
public class FeeRecord extends JsonParcelable {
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

    public static final Creator<FeeRecord> CREATOR = new JsonCreator<>(FeeRecord.class);
}
