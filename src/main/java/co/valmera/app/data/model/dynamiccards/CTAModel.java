package co.valmera.app.data.model.dynamiccards;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

import com.google.gson.annotations.SerializedName;

/**
 * A call to action configured for the organisation: its type and the link it opens.
 */
public class CTAModel {
    @SerializedName("type")
    private String type;
    @SerializedName("deeplink")
    private DeeplinkModel deeplink;

    public String getType() {
        return type;
    }

    public DeeplinkModel getDeeplink() {
        return deeplink;
    }
}
