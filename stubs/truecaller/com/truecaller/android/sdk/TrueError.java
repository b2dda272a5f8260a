// Stand-in for the Truecaller SDK's error (the SDK is not served here).
package com.truecaller.android.sdk;

public class TrueError {
    /** The Truecaller app is not on the device. */
    public static final int ERROR_TYPE_TRUECALLER_NOT_INSTALLED = 2;

    private final int errorType;

    public TrueError(int errorType) {
        this.errorType = errorType;
    }

    public int getErrorType() {
        return errorType;
    }
}
