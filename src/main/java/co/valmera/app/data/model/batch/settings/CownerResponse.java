package co.valmera.app.data.model.batch.settings;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.NameId;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to adding a co-owner: the added person's id and name.
 */
public class CownerResponse extends BaseResponseModel {
    @SerializedName("data")
    private NameId data;

    public NameId getData() {
        return data;
    }
}
