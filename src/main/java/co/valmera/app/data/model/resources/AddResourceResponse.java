package co.valmera.app.data.model.resources;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to an added video: what the share dialog offers about it.
 */
public class AddResourceResponse extends BaseResponseModel {
    @SerializedName("data")
    private AppSharingData data;

    public AppSharingData getData() {
        return data;
    }
}
