package co.valmera.app.data.model.studentprofile;

import com.google.gson.annotations.SerializedName;

/**
 * A tab of a profile: its key (tabName), the title shown and the analytics event for opening it.
 */
public class Tab {
    @SerializedName("tabName")
    private String tabName;
    @SerializedName("tabNameToShow")
    private String tabNameToShow;
    @SerializedName("webEngageEventName")
    private String webEngageEventName;

    public String getTabName() {
        return tabName;
    }

    public String getTabNameToShow() {
        return tabNameToShow;
    }

    public String getWebEngageEventName() {
        return webEngageEventName;
    }
}
