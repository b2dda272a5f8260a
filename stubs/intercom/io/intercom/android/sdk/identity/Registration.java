// Stand-in for Intercom's user registration (see Intercom). Only the members the app calls.
package io.intercom.android.sdk.identity;

public class Registration {
    public static Registration create() {
        return new Registration();
    }

    public Registration withUserId(String userId) {
        return this;
    }
}
