package co.valmera.app.data.model.liveClasses;

import com.google.gson.annotations.SerializedName;

import co.valmera.app.data.model.base.BaseResponseModel;

/**
 * A tutor's live-class credit: the hours left, the price of an hour (perLiveCost, tax a
 * percentage) and the credit owed (negativeCredits) that a recharge must cover first.
 */
public class LiveStreamResponseModel extends BaseResponseModel {
    @SerializedName("data")
    private LiveStreamData data;

    public LiveStreamData getData() {
        return data;
    }

    public static class LiveStreamData {
        @SerializedName("durationLeft")
        private String durationLeft;
        @SerializedName("minimumLive")
        private Integer minimumLive;
        @SerializedName("perLiveCost")
        private Float perLiveCost;
        @SerializedName("tax")
        private Float tax;
        @SerializedName("negativeCredits")
        private Integer negativeCredits;
        @SerializedName("text")
        private String text;

        public String getDurationLeft() {
            return durationLeft;
        }

        public Integer getMinimumLive() {
            return minimumLive;
        }

        public Float getPerLiveCost() {
            return perLiveCost;
        }

        public Float getTax() {
            return tax;
        }

        public Integer getNegativeCredits() {
            return negativeCredits;
        }

        public String getText() {
            return text;
        }
    }
}
