/*
 * Extends BaseResponseModel and nests the payload under data. There, batchData arrives as a single
 * string and enquiryActivities as a list of EnquiryActivity. getEnquiryActivityModel is null when
 * the JSON has no data key.
 */
package co.valmera.app.data.model.enquiry;

import co.valmera.app.data.model.base.BaseResponseModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * An enquiry's follow-ups, with the batches the enquirer was added to (batchData).
 */
public class EnquiryListActivityModel extends BaseResponseModel {
    @SerializedName("data")
    private EnquiryActivityModel enquiryActivityModel;

    public EnquiryActivityModel getEnquiryActivityModel() {
        return enquiryActivityModel;
    }

    public static class EnquiryActivityModel {
        @SerializedName("batchData")
        private String batchData;
        /**
         * Starts empty, so the list stays non-null when the JSON omits the key. An explicit null
         * in the JSON still replaces it.
         */
        @SerializedName("enquiryActivities")
        private ArrayList<EnquiryActivity> enquiryActivities = new ArrayList<>();

        public String getBatchData() {
            return batchData;
        }

        public ArrayList<EnquiryActivity> getEnquiryActivities() {
            return enquiryActivities;
        }
    }
}
