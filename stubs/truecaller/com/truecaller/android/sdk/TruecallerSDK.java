// Stand-in for the Truecaller SDK (sign-in; not served here). The Truecaller app is never on this
// device, so the SDK is not usable and a profile request fails, unless a test's own call hands
// it a profile with setProfileForTest.
package com.truecaller.android.sdk;

import android.app.Activity;
import android.content.Intent;

public class TruecallerSDK {
    private static TruecallerSDK instance;
    private static TrueProfile testProfile;

    private final TruecallerSdkScope scope;

    private TruecallerSDK(TruecallerSdkScope scope) {
        this.scope = scope;
    }

    public static void init(TruecallerSdkScope scope) {
        instance = new TruecallerSDK(scope);
    }

    public static TruecallerSDK getInstance() {
        if (instance == null) {
            throw new IllegalStateException("TruecallerSDK.init was not called");
        }
        return instance;
    }

    public static void clear() {
        instance = null;
    }

    /** A test's own call: the profile the next request shares; null for none. */
    public static void setProfileForTest(TrueProfile profile) {
        testProfile = profile;
    }

    public boolean isUsable() {
        return testProfile != null;
    }

    public void getUserProfile(Activity activity) {
        if (testProfile != null) {
            scope.callback.onSuccessProfileShared(testProfile);
        } else {
            scope.callback.onFailureProfileShared(new TrueError(TrueError.ERROR_TYPE_TRUECALLER_NOT_INSTALLED));
        }
    }

    public boolean onActivityResultObtained(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
