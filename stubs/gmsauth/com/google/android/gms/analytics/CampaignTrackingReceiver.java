// Stand-in for Google Analytics' install-campaign receiver (the analytics service is a stand-in
// here): it keeps the last referrer it was handed.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    private static String lastReferrer;

    public static String getLastReferrer() {
        return lastReferrer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        lastReferrer = intent.getStringExtra("referrer");
    }
}
