// Stand-in for WebEngage's user (see WebEngage). Only the members the app calls.
package com.webengage.sdk.android;

public class User {

    public void logout() {
    }

    public void login(String userId) {
    }

    public void setUserProfile(UserProfile profile) {
    }

    public void setAttribute(String key, Object value) {
    }
}
