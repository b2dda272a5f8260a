// Stand-in for the FingerprintJS Android library's factory (see Fingerprinter).
package com.fingerprintjs.android.fingerprint;

import android.content.Context;

public final class FingerprinterFactory {
    private FingerprinterFactory() {
    }

    public static Fingerprinter getInstance(Context context, Configuration configuration) {
        return new Fingerprinter(context, configuration.getVersion());
    }
}
