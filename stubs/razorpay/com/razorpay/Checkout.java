// Stand-in for the Razorpay Checkout SDK, a payment gateway that can't be had here: no payment is
// ever made. Opening the checkout answers the activity (a PaymentResultListener) with a failure, so
// the app's failure path runs; only a test, by calling onPaymentSuccess itself, reports a payment as
// made. The options of the last checkout opened are kept for a look. Only the members the app calls.
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Checkout {
    public static final int PAYMENT_NOT_MADE = 2;

    private static JSONObject lastOptions;

    public static void preload(Context context) {
    }

    public static JSONObject getLastOptions() {
        return lastOptions;
    }

    public void setImage(int drawable) {
    }

    public void setFullScreenDisable(boolean disable) {
    }

    public void open(Activity activity, JSONObject options) {
        lastOptions = options;
        new Handler(Looper.getMainLooper()).post(() -> ((PaymentResultListener) activity)
                .onPaymentError(PAYMENT_NOT_MADE, "No payment gateway here: the payment was not made"));
    }

    public void setKeyID(String keyId) {
    }
}
