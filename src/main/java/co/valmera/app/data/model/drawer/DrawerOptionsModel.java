package co.valmera.app.data.model.drawer;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

import com.google.gson.annotations.SerializedName;

/**
 * An option of the side panel, as the organisation sets it: its name and the screen it opens.
 */
public class DrawerOptionsModel {
    @SerializedName("displayName")
    private String displayName;
    @SerializedName("deeplink")
    private DeeplinkModel deeplinkModel;

    public String getDisplayName() {
        return displayName;
    }

    public DeeplinkModel getDeeplinkModel() {
        return deeplinkModel;
    }
}
