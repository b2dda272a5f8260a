package co.valmera.app.data.model.bundlerecommendation;

import com.google.gson.annotations.SerializedName;

/**
 * The answer that carries the payment gateways an order can be paid through.
 */
public class GatewaysPayloadResponse {
    @SerializedName("data")
    private GatewaysPayloadData data;

    public GatewaysPayloadData getData() {
        return data;
    }
}
