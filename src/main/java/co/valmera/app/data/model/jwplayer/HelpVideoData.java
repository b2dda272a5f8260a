package co.valmera.app.data.model.jwplayer;

import com.google.gson.annotations.SerializedName;

/**
 * A help video that a screen offers for one of its jobs (AppConstants.HelpVideoType).
 */public class HelpVideoData {
    @SerializedName("type")
    private String type;
    @SerializedName("buttonText")
    private String buttonText;
    @SerializedName("videoUrl")
    private String videoUrl;

    public String getType() {
        return type;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
