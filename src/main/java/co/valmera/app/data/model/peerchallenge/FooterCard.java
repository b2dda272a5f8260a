package co.valmera.app.data.model.peerchallenge;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

import com.google.gson.annotations.SerializedName;

/**
 * A row or button of the peer challenge cards: its text and icons, and where a tap leads.
 */
public class FooterCard {
    @SerializedName("text")
    private String text;
    @SerializedName("textColor")
    private String textColor;
    @SerializedName("leftIcon")
    private String leftIcon;
    @SerializedName("rightIcon")
    private String rightIcon;
    @SerializedName("deeplink")
    private DeeplinkModel deeplink;
    @SerializedName("how")
    private How how;

    public String getText() {
        return text;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getLeftIcon() {
        return leftIcon;
    }

    public String getRightIcon() {
        return rightIcon;
    }

    public DeeplinkModel getDeeplink() {
        return deeplink;
    }

    public How getHow() {
        return how;
    }

    /**
     * The points a challenge gives when won or lost, and when the friend did not attempt it.
     */
    public static class How {
        @SerializedName("ifWon")
        private int ifWon;
        @SerializedName("ifLost")
        private int ifLost;
        @SerializedName("whenNotAttempted")
        private int whenNotAttempted;

        public int getIfWon() {
            return ifWon;
        }

        public int getIfLost() {
            return ifLost;
        }

        public int getWhenNotAttempted() {
            return whenNotAttempted;
        }
    }
}
