// Stand-in for the WebEngage marketing-analytics SDK, a service that can't be had here: calls are
// accepted and go nowhere. Only the members the app calls.
package com.webengage.sdk.android;

public class WebEngage {
    private static final WebEngage INSTANCE = new WebEngage();
    private final User user = new User();

    public static WebEngage get() {
        return INSTANCE;
    }

    public User user() {
        return user;
    }
}
