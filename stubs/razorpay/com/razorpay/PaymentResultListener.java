// Stand-in for the Razorpay Checkout SDK's result callback (see Checkout). Only the members the app
// calls.
package com.razorpay;

public interface PaymentResultListener {

    void onPaymentSuccess(String razorpayPaymentId);

    void onPaymentError(int code, String response);
}
