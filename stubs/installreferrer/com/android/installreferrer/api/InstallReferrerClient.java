// Stand-in for the Play install-referrer client (the library is not served here). This app is not
// installed from the store, so the referrer service is unavailable here, unless a test's own call
// hands it a referrer with setReferrerForTest.
package com.android.installreferrer.api;

import android.content.Context;

public class InstallReferrerClient {
    private static String testReferrer;

    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;

        private InstallReferrerResponse() {
        }
    }

    public static void setReferrerForTest(String referrer) {
        testReferrer = referrer;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    public void startConnection(InstallReferrerStateListener listener) {
        listener.onInstallReferrerSetupFinished(testReferrer != null
                ? InstallReferrerResponse.OK : InstallReferrerResponse.SERVICE_UNAVAILABLE);
    }

    public ReferrerDetails getInstallReferrer() {
        return new ReferrerDetails(testReferrer);
    }

    public void endConnection() {
    }
}
