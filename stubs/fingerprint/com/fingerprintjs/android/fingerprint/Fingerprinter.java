// Stand-in for the FingerprintJS Android library's Fingerprinter (not served on the registries
// reached here): a hash of the device's signals at the asked stability, handed to the listener.
package com.fingerprintjs.android.fingerprint;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.fingerprintjs.android.fingerprint.signal_providers.StabilityLevel;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Hashes the version, some Build fields and the Android ID with SHA-256. Unlike the library, which
 * works on a background thread, it calls the listener before getFingerprint returns.
 */
public class Fingerprinter {
    private final Context context;
    private final int version;

    Fingerprinter(Context context, int version) {
        this.context = context.getApplicationContext();
        this.version = version;
    }

    public void getFingerprint(StabilityLevel stabilityLevel, Function1<? super FingerprintResult, Unit> listener) {
        StringBuilder signals = new StringBuilder().append(version)
                .append(Build.MANUFACTURER).append(Build.MODEL).append(Build.BOARD).append(Build.HARDWARE)
                .append(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        if (stabilityLevel != StabilityLevel.STABLE) {
            signals.append(Build.VERSION.SDK_INT).append(Build.FINGERPRINT);
        }
        if (stabilityLevel == StabilityLevel.UNIQUE) {
            signals.append(Build.DISPLAY).append(Build.ID);
        }
        listener.invoke(new FingerprintResult(sha256(signals.toString())));
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
