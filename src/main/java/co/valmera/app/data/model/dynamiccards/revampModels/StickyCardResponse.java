package co.valmera.app.data.model.dynamiccards.revampModels;

import com.google.gson.annotations.SerializedName;

/**
 * The student home's sticky course card as the server gives it; no data when there is none to show.
 */
public class StickyCardResponse {
    @SerializedName("data")
    private DynamicCardCommonDataModel data;

    public DynamicCardCommonDataModel getData() {
        return data;
    }
}
