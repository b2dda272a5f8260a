// Stand-in for Google's SMS Retriever (its client needs Google Play services on the device): it
// starts listening at once; an SMS reaches the app as the SMS_RETRIEVED broadcast's message.
package com.google.android.gms.auth.api.phone;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class SmsRetriever {
    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";

    private SmsRetriever() {
    }

    public static Client getClient(Activity activity) {
        return new Client();
    }

    public static final class Client {
        public Task<Void> startSmsRetriever() {
            return Tasks.forResult(null);
        }
    }
}
