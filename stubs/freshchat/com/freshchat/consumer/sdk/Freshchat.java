// Stand-in for the Freshchat support-chat SDK, a service that can't be had here: calls are
// accepted and go nowhere. Only the members the app calls.
package com.freshchat.consumer.sdk;

import android.content.Context;

import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;

import java.util.Map;

public class Freshchat {
    private static final Freshchat INSTANCE = new Freshchat();
    private FreshchatUser user = new FreshchatUser();

    public static Freshchat getInstance(Context context) {
        return INSTANCE;
    }

    public static void resetUser(Context context) {
        INSTANCE.user = new FreshchatUser();
    }

    public void setPushRegistrationToken(String token) {
    }

    public static void showConversations(Context context, ConversationOptions options) {
    }

    public void init(FreshchatConfig config) {
    }

    public FreshchatUser getUser() {
        return user;
    }

    public void setUser(FreshchatUser user) throws MethodNotAllowedException {
        this.user = user;
    }

    public void setUserProperties(Map<String, String> properties) throws MethodNotAllowedException {
    }

    public void setNotificationConfig(FreshchatNotificationConfig config) {
    }
}
