// Stand-in for Intercom's push registration (see Intercom). Only the members the app calls.
package io.intercom.android.sdk.push;

import android.content.Context;

public class IntercomPushClient {

    public void sendTokenToIntercom(Context context, String token) {
    }
}
