/*
 * Holds the order the server creates for a purchase, as Gson reads it, for handing to a payment
 * gateway. Every field is read-only. Apart from the deep link model, all are strings or a boxed
 * Integer, so a missing key leaves null rather than 0.
 */
package co.valmera.app.data.model.bundlerecommendation;

import com.google.gson.annotations.SerializedName;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

/**
 * An order the server made for a course purchase: its id, the payment gateway that takes it with
 * that gateway's order data, and where the app goes when the payment ends.
 */
public class DataCart {
    @SerializedName("orderId")
    private String orderId;
    @SerializedName("gatewayCode")
    private String gatewayCode;
    @SerializedName("gatewayOrderId")
    private String gatewayOrderId;
    @SerializedName("gatewayKey")
    private String gatewayKey;
    @SerializedName("gatewayNotes")
    private String gatewayNotes;
    @SerializedName("prefillData")
    private String prefillData;
    @SerializedName("gatewayConfig")
    private String gatewayConfig;
    /**
     * Boxed, so an absent key gives null, not 0; unboxing it without a check throws.
     */
    @SerializedName("gatewayTimeout")
    private Integer gatewayTimeout;
    @SerializedName("completeUrl")
    private String completeUrl;
    @SerializedName("errorUrl")
    private String errorUrl;
    /**
     * The key is "deepLink" with a capital L, unlike "deeplink" in ToolbarItem. The JSON must
     * match this spelling, or Gson leaves the field null.
     */
    @SerializedName("deepLink")
    private DeeplinkModel deepLink;

    public String getOrderId() {
        return orderId;
    }

    public String getGatewayCode() {
        return gatewayCode;
    }

    public String getGatewayOrderId() {
        return gatewayOrderId;
    }

    public String getGatewayKey() {
        return gatewayKey;
    }

    public String getGatewayNotes() {
        return gatewayNotes;
    }

    public String getPrefillData() {
        return prefillData;
    }

    public String getGatewayConfig() {
        return gatewayConfig;
    }

    public Integer getGatewayTimeout() {
        return gatewayTimeout;
    }

    public String getCompleteUrl() {
        return completeUrl;
    }

    public String getErrorUrl() {
        return errorUrl;
    }

    public DeeplinkModel getDeepLink() {
        return deepLink;
    }
}
