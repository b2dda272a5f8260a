package co.valmera.app.ui.common.appSharability.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * What the share dialog shares for a feature of the app: the feature, the card's template and the
 * text, and the analytics event the sharing is logged under.
 */
public class AppSharingData implements Serializable {
    @SerializedName("featureName")
    private String featureName;
    @SerializedName("shareText")
    private String shareText;
    @SerializedName("templateData")
    private TemplateData templateData;
    @SerializedName("textColor")
    private String textColor;
    private AnalyticsEventData analyticsEventData;

    public String getFeatureName() {
        return featureName;
    }

    /**
     * The event name the sharing is logged under: the feature's.
     */
    public String getEventName() {
        return featureName;
    }

    public String getShareText() {
        return shareText;
    }

    public TemplateData getTemplateData() {
        return templateData;
    }

    public AnalyticsEventData getAnalyticsEventData() {
        return analyticsEventData;
    }

    public void setAnalyticsEventData(AnalyticsEventData analyticsEventData) {
        this.analyticsEventData = analyticsEventData;
    }

    public AnalyticsEventData getAnalyticsData() {
        return analyticsEventData;
    }

    public void setAnalyticsData(AnalyticsEventData analyticsData) {
        this.analyticsEventData = analyticsData;
    }

    // Tests: the score card

    public String getTextColor() {
        return textColor;
    }
}
