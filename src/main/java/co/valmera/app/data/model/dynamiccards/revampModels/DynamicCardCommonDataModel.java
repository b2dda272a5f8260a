/*
 * Gson maps the card JSON into a background colour and a Card. The Card holds a title, a title
 * colour and an image URL, plus three Labels: emblem1, cta and cta2. Each Label pairs a text with
 * its text and background colours and a DeeplinkModel for where a tap leads. Colours are kept as
 * strings, and any part missing from the JSON is null, so views must check each part before use.
 */
package co.valmera.app.data.model.dynamiccards.revampModels;

import com.google.gson.annotations.SerializedName;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

/**
 * A card the server sends for a home screen (the student's sticky course card): its colours, title,
 * image, emblem and two call-to-action buttons.
 */
public class DynamicCardCommonDataModel {
    @SerializedName("bgColor")
    private String bgColor;
    @SerializedName("card")
    private Card card;

    public String getBgColor() {
        return bgColor;
    }

    public Card getCard() {
        return card;
    }

    /**
     * The getters return the parsed objects as they are, with no defaults. For example, getCta2
     * returns null when the JSON has no cta2 key.
     */
    public static class Card {
        @SerializedName("title")
        private String title;
        @SerializedName("titleColor")
        private String titleColor;
        @SerializedName("imageUrl")
        private String imageUrl;
        @SerializedName("emblem1")
        private Label emblem1;
        @SerializedName("cta")
        private Label cta;
        @SerializedName("cta2")
        private Label cta2;

        public String getTitle() {
            return title;
        }

        public String getTitleColor() {
            return titleColor;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public Label getEmblem1() {
            return emblem1;
        }

        public Label getCta() {
            return cta;
        }

        public Label getCta2() {
            return cta2;
        }
    }

    /**
     * A text in its colours, with the link a tap opens.
     */
    public static class Label {
        @SerializedName("text")
        private String text;
        @SerializedName("color")
        private String color;
        @SerializedName("bgColor")
        private String bgColor;
        @SerializedName("deeplink")
        private DeeplinkModel deeplink;

        public String getText() {
            return text;
        }

        public String getColor() {
            return color;
        }

        public String getBgColor() {
            return bgColor;
        }

        public DeeplinkModel getDeeplink() {
            return deeplink;
        }
    }
}
