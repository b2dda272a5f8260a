/*
 * Keeps the context it was built with and turns a configuration version into a fingerprinter
 * through the library's factory.
 */
package co.valmera.app.utils;

import android.content.Context;

import com.fingerprintjs.android.fingerprint.Configuration;
import com.fingerprintjs.android.fingerprint.Fingerprinter;
import com.fingerprintjs.android.fingerprint.FingerprinterFactory;

/**
 * Makes the device fingerprinter that sign-up sends its fingerprint with.
 */
public class FingerprinterProvider {
    private final Context context;

    public FingerprinterProvider(Context context) {
        this.context = context;
    }

    /**
     * Each call goes to the factory again with the stored context; version sets the Configuration.
     */
    public Fingerprinter createFingerprinter(int version) {
        return FingerprinterFactory.getInstance(context, new Configuration(version));
    }
}
