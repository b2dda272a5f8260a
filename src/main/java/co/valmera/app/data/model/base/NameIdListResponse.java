package co.valmera.app.data.model.base;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A list of named items, such as a batch's subjects or faculty.
 */
public class NameIdListResponse extends BaseResponseModel {
    @SerializedName("data")
    private ArrayList<NameId> data = new ArrayList<>();

    public ArrayList<NameId> getData() {
        return data;
    }
}
