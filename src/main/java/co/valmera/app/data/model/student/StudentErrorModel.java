package co.valmera.app.data.model.student;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The contacts the server refused, with the header and footer to show around them.
 */
public class StudentErrorModel {
    @SerializedName("errorList")
    private ArrayList<ContactErrorModel> errorList = new ArrayList<>();
    @SerializedName("header")
    private Header header;
    @SerializedName("footer")
    private Footer footer;

    public ArrayList<ContactErrorModel> getErrorList() {
        return errorList;
    }

    public Header getHeader() {
        return header;
    }

    public Footer getFooter() {
        return footer;
    }
}
