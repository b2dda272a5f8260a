package co.valmera.app.utils;

import timber.log.Timber;

/**
 * The app's log.
 */
public final class AppLogger {

    private AppLogger() {
    }

    public static void logException(String message, Exception e) {
        Timber.e(e, message);
    }
}
