// Stand-in for Freshchat's user (see Freshchat). Only the members the app calls.
package com.freshchat.consumer.sdk;

public class FreshchatUser {
    public FreshchatUser setFirstName(String firstName) {
        return this;
    }

    public FreshchatUser setEmail(String email) {
        return this;
    }

    public FreshchatUser setPhone(String countryCode, String phone) {
        return this;
    }
}
