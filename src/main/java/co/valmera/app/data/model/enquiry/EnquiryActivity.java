package co.valmera.app.data.model.enquiry;

import com.google.gson.annotations.SerializedName;

/**
 * A follow-up of an enquiry: a call, a counselling session or a demo class, due at endTime
 * (yyyy-MM-dd HH:mm), pending until marked done or missed.
 */
public class EnquiryActivity {
    @SerializedName("id")
    private int id;
    @SerializedName("type")
    private String type;
    @SerializedName("endTime")
    private String endTime;
    @SerializedName("status")
    private String status;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStatus() {
        return status;
    }
}
