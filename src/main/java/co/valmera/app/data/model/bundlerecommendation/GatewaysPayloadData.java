package co.valmera.app.data.model.bundlerecommendation;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The payment gateways the server offers for an order: the list to choose from when showModal is
 * set, else the default gateway.
 */
public class GatewaysPayloadData {
    @SerializedName("response")
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {
        @SerializedName("showModal")
        private Integer showModal;
        @SerializedName("methods")
        private ArrayList<GatewayMethodModel> methods;
        @SerializedName("defaultGatewayCode")
        private String defaultGatewayCode;

        public Integer getShowModal() {
            return showModal;
        }

        public ArrayList<GatewayMethodModel> getMethods() {
            return methods;
        }

        public String getDefaultGatewayCode() {
            return defaultGatewayCode;
        }
    }
}
