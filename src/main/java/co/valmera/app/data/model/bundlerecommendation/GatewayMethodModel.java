package co.valmera.app.data.model.bundlerecommendation;

import com.google.gson.annotations.SerializedName;

/**
 * A way to pay that the payment sheet offers: its label, and the gateway and method it goes by.
 */
public class GatewayMethodModel {
    @SerializedName("name")
    private String name;
    @SerializedName("gatewayCode")
    private String gatewayCode;
    @SerializedName("methodCode")
    private String methodCode;

    public String getName() {
        return name;
    }

    public String getGatewayCode() {
        return gatewayCode;
    }

    public String getMethodCode() {
        return methodCode;
    }
}
