package co.valmera.app.data.model.dynamiccards;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

import com.google.gson.annotations.SerializedName;

/**
 * A call to action configured for the organisation.
 */
public class CTAModel {
    @SerializedName("deeplink")
    private DeeplinkModel deeplink;

    public DeeplinkModel getDeeplink() {
        return deeplink;
    }
}
