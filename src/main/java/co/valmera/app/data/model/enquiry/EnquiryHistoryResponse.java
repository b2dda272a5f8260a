package co.valmera.app.data.model.enquiry;

import co.valmera.app.data.model.base.BaseResponseModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * What happened to an enquiry, one line each, oldest first.
 */
public class EnquiryHistoryResponse extends BaseResponseModel {
    @SerializedName("data")
    private ArrayList<String> data = new ArrayList<>();

    public ArrayList<String> getData() {
        return data;
    }
}
