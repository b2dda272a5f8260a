// Stand-in for the FingerprintJS Android library's result (see Fingerprinter).
package com.fingerprintjs.android.fingerprint;

public class FingerprintResult {
    private final String fingerprint;

    FingerprintResult(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public String getFingerprint() {
        return fingerprint;
    }
}
