/*
 * Reads the scoreboard card through Gson: two Info blocks of icon, heading and subheading, a
 * heading with its colour, a background image link, and two FooterCard rows for the call to action
 * and the footer.
 */
package co.valmera.app.data.model.peerchallenge;

import com.google.gson.annotations.SerializedName;

/**
 * The student's standing in the peer challenges (info: rank, info2: points), or, with neither, a
 * heading and a call to action to join them.
 */
public class ScoreBoardCard {
    @SerializedName("info")
    private Info info;
    @SerializedName("info2")
    private Info info2;
    @SerializedName("heading")
    private String heading;
    @SerializedName("headingColor")
    private String headingColor;
    @SerializedName("backgroundUrl")
    private String backgroundUrl;
    /**
     * cta and footer share the FooterCard type, and each has its own text, icons, deeplink and
     * points.
     */
    @SerializedName("cta")
    private FooterCard cta;
    @SerializedName("footer")
    private FooterCard footer;

    public Info getInfo() {
        return info;
    }

    public Info getInfo2() {
        return info2;
    }

    public String getHeading() {
        return heading;
    }

    public String getHeadingColor() {
        return headingColor;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public FooterCard getCta() {
        return cta;
    }

    public FooterCard getFooter() {
        return footer;
    }

    /**
     * Static nested, so Gson can build both info and info2 from it without a ScoreBoardCard
     * instance.
     */
    public static class Info {
        @SerializedName("icon")
        private String icon;
        @SerializedName("heading")
        private String heading;
        @SerializedName("subHeading")
        private String subHeading;

        public String getIcon() {
            return icon;
        }

        public String getHeading() {
            return heading;
        }

        public String getSubHeading() {
            return subHeading;
        }
    }
}
