/*
 * Gson fills this from a profile-tabs reply: the payload under "data" holds the profile's metadata
 * and its ordered tabs.
 */
package co.valmera.app.data.model.studentprofile;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BaseResponseModel;

/**
 * A profile's tabs with whose profile it is.
 */
public class TabsResponseModel extends BaseResponseModel {
    @SerializedName("data")
    private TabsResponse data;

    public TabsResponse getData() {
        return data;
    }

    public static class TabsResponse {
        @SerializedName("metaData")
        private MetaData metaData;
        @SerializedName("tabs")
        private ArrayList<Tab> tabs = new ArrayList<>();

        public MetaData getMetaData() {
            return metaData;
        }

        public ArrayList<Tab> getTabs() {
            return tabs;
        }
    }
}
