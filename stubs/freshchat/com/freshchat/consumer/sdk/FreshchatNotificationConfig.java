// Stand-in for Freshchat's notification settings (see Freshchat). Only the members the app calls.
package com.freshchat.consumer.sdk;

public class FreshchatNotificationConfig {
    public FreshchatNotificationConfig setNotificationSoundEnabled(boolean enabled) {
        return this;
    }

    public FreshchatNotificationConfig setSmallIcon(int icon) {
        return this;
    }

    public FreshchatNotificationConfig setLargeIcon(int icon) {
        return this;
    }

    public FreshchatNotificationConfig setPriority(int priority) {
        return this;
    }
}
