/*
 * Passes messages to Timber at debug, info or error level; an exception goes with its message, and
 * d and e add a tag.
 */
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

    public static void log(String message) {
        Timber.d(message);
    }

    public static void logInfo(String message) {
        Timber.i(message);
    }

    // The live session's tagged log lines

    public static void d(String tag, String message) {
        // The tag applies only to this one call's line.
        Timber.tag(tag).d(message);
    }

    public static void e(String tag, String message) {
        Timber.tag(tag).e(message);
    }
}
