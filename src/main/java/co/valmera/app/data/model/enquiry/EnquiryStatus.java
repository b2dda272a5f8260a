package co.valmera.app.data.model.enquiry;

import android.content.Context;

import co.valmera.app.R;

import java.util.ArrayList;

/**
 * Where an enquiry stands: its value as the server keeps it, its name as shown, and its colour.
 */
public class EnquiryStatus {
    private final String value;
    private final String name;
    private final String colorCode;

    public EnquiryStatus(String value, String name, String colorCode) {
        this.value = value;
        this.name = name;
        this.colorCode = colorCode;
    }

    public static ArrayList<EnquiryStatus> getEnquiryStatuses(Context context) {
        ArrayList<EnquiryStatus> statuses = new ArrayList<>();
        statuses.add(new EnquiryStatus("open", context.getString(R.string.enquiry_status_open), "#1565C0"));
        statuses.add(new EnquiryStatus("interested", context.getString(R.string.enquiry_status_interested), "#F9A825"));
        statuses.add(new EnquiryStatus("converted", context.getString(R.string.enquiry_status_converted), "#2E7D32"));
        statuses.add(new EnquiryStatus("closed", context.getString(R.string.enquiry_status_closed), "#C62828"));
        return statuses;
    }

    /**
     * The status with that value, or null for one the app does not know.
     */
    public static EnquiryStatus valueOfStatusValue(String value, Context context) {
        for (EnquiryStatus status : getEnquiryStatuses(context)) {
            if (status.value.equalsIgnoreCase(value)) {
                return status;
            }
        }
        return null;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String getColorCode() {
        return colorCode;
    }
}
