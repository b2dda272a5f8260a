package co.valmera.app.data.model.tabs;

import com.google.gson.annotations.SerializedName;

/**
 * The "call for help" button of a home screen: its text and the number it calls.
 */
public class CallHelpModel {
    @SerializedName("text")
    private String text;
    @SerializedName("mobile")
    private String mobile;

    public String getText() {
        return text;
    }

    public String getMobile() {
        return mobile;
    }
}
