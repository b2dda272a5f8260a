// Stand-in for the FingerprintJS Android library's configuration (see Fingerprinter): the
// fingerprint's version.
package com.fingerprintjs.android.fingerprint;

public class Configuration {
    private final int version;

    public Configuration(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }
}
