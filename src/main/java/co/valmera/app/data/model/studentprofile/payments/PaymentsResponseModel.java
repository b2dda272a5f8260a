package co.valmera.app.data.model.studentprofile.payments;

import co.valmera.app.data.model.payments.transactions.FeeTransaction;

import java.util.ArrayList;

/**
 * A user's fees as their profile's payments tab lists them: each fee with its instalments.
 */
public class PaymentsResponseModel {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private ResponseData responseData;

        public ResponseData getResponseData() {
            return responseData;
        }

        public static class ResponseData {
            private ArrayList<FeeTransaction> instalments = new ArrayList<>();

            public ArrayList<FeeTransaction> getInstalments() {
                return instalments;
            }
        }
    }
}
