package co.valmera.app.data.model.dynamiccards;

import com.google.gson.annotations.SerializedName;

/**
 * Cards of a home screen that stay in place (the subscription card).
 */
public class Fixed {

    /**
     * The subscription card a home screen hands to its home page: its title, text and where its
     * button leads.
     */
    public static class FixedModel {
        @SerializedName("title")
        private String title;
        @SerializedName("subTitle")
        private String subTitle;
        @SerializedName("ctaText")
        private String ctaText;
        @SerializedName("ctaDeeplink")
        private String ctaDeeplink;

        public String getTitle() {
            return title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getCtaText() {
            return ctaText;
        }

        public String getCtaDeeplink() {
            return ctaDeeplink;
        }
    }
}
