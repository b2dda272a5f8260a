package co.valmera.app.data.model.base;

import com.google.gson.annotations.SerializedName;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

/**
 * An item of the organisation's toolbar configuration ("toolbarConfig"): its icon, the link a tap
 * opens, and the coach mark that points it out.
 */
public class ToolbarItem {
    @SerializedName("iconUrl")
    private String iconUrl;
    @SerializedName("deeplink")
    private DeeplinkModel deeplink;
    @SerializedName("coachMark")
    private CoachMark coachMark;

    public String getIconUrl() {
        return iconUrl;
    }

    public DeeplinkModel getDeeplink() {
        return deeplink;
    }

    public CoachMark getCoachMark() {
        return coachMark;
    }

    /**
     * A coach mark's text and button, and how many times in all it may be shown.
     */
    public static class CoachMark {
        @SerializedName("coachMarkText")
        private String coachMarkText;
        @SerializedName("ctaText")
        private String ctaText;
        @SerializedName("visibilityCount")
        private Integer visibilityCount;

        public String getCoachMarkText() {
            return coachMarkText;
        }

        public String getCtaText() {
            return ctaText;
        }

        public Integer getVisibilityCount() {
            return visibilityCount;
        }
    }
}
