// Stand-in for Freshchat's settings (see Freshchat). Only the members the app calls.
package com.freshchat.consumer.sdk;

public class FreshchatConfig {
    public FreshchatConfig(String appId, String appKey) {
    }

    public FreshchatConfig setDomain(String domain) {
        return this;
    }

    public FreshchatConfig setCameraCaptureEnabled(boolean enabled) {
        return this;
    }

    public FreshchatConfig setGallerySelectionEnabled(boolean enabled) {
        return this;
    }
}
