// Stand-in for the FingerprintJS Android library's stability levels (see Fingerprinter).
package com.fingerprintjs.android.fingerprint.signal_providers;

public enum StabilityLevel {
    STABLE, OPTIMAL, UNIQUE
}
