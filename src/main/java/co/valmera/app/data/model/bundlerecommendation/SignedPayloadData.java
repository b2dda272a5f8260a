package co.valmera.app.data.model.bundlerecommendation;

import com.google.gson.annotations.SerializedName;

/**
 * A gateway's signed payment session: which gateway, and where its payment page is.
 */
public class SignedPayloadData {
    @SerializedName("gatewayId")
    private int gatewayId;
    @SerializedName("payload")
    private Payload payload;

    public int getGatewayId() {
        return gatewayId;
    }

    public Payload getPayload() {
        return payload;
    }

    public static class Payload {
        @SerializedName("redirect_url")
        private String redirect_url;

        public String getRedirect_url() {
            return redirect_url;
        }
    }
}
