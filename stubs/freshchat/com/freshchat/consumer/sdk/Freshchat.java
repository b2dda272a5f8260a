// Stand-in for the Freshchat support-chat SDK, a service that can't be had here: calls are
// accepted and go nowhere. Only the members the app calls.
package com.freshchat.consumer.sdk;

import android.content.Context;

public class Freshchat {
    private static final Freshchat INSTANCE = new Freshchat();

    public static Freshchat getInstance(Context context) {
        return INSTANCE;
    }

    public static void resetUser(Context context) {
    }

    public void setPushRegistrationToken(String token) {
    }

    public static void showConversations(Context context, ConversationOptions options) {
    }
}
