/*
 * Gson fills an enquiry from JSON, and the class is Parcelable so one screen can hand it to
 * another in an Intent or Bundle. The Parcel constructor and writeToParcel handle the eight fields
 * in the same order: id first as an int, then the seven strings. Setters exist for name, subject,
 * mobile, status and notes. id, source and assignedLeadName are set only from JSON or a parcel.
 */
package co.valmera.app.data.model.enquiry;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Someone who asked about joining: who, what about, where they heard of the organisation, its
 * status (an EnquiryStatus value), the tutor it is assigned to, and notes.
 */
public class Enquiry implements Parcelable {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("subject")
    private String subject;
    @SerializedName("source")
    private String source;
    @SerializedName("mobile")
    private String mobile;
    /**
     * Holds the raw server value, such as "open". EnquiryStatus.valueOfStatusValue maps it to a
     * display name and colour, ignoring case, and returns null for a value that is not in its
     * list.
     */
    @SerializedName("status")
    private String status;
    @SerializedName("assignedLeadName")
    private String assignedLeadName;
    @SerializedName("notes")
    private String notes;

    public Enquiry() {
    }

    protected Enquiry(Parcel in) {
        // id is read with readInt to match the writeInt in writeToParcel. Changing either call, or
        // the order of reads, corrupts every field that follows.
        id = in.readInt();
        name = in.readString();
        subject = in.readString();
        source = in.readString();
        mobile = in.readString();
        status = in.readString();
        assignedLeadName = in.readString();
        notes = in.readString();
    }

    public static final Creator<Enquiry> CREATOR = new Creator<Enquiry>() {
        @Override
        public Enquiry createFromParcel(Parcel in) {
            return new Enquiry(in);
        }

        @Override
        public Enquiry[] newArray(int size) {
            return new Enquiry[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(subject);
        dest.writeString(source);
        dest.writeString(mobile);
        dest.writeString(status);
        dest.writeString(assignedLeadName);
        dest.writeString(notes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSource() {
        return source;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAssignedLeadName() {
        return assignedLeadName;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
