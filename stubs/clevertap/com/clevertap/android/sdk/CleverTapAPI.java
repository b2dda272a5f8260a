// Stand-in for the CleverTap analytics SDK, a service that can't be had here: calls are accepted
// and go nowhere. Only the members the app calls.
package com.clevertap.android.sdk;

import java.util.Map;

public class CleverTapAPI {

    public void pushEvent(String eventName, Map<String, Object> props) {
    }

    public void pushFcmRegistrationId(String token, boolean register) {
    }

    public void onUserLogin(Map<String, Object> profile) {
    }
}
