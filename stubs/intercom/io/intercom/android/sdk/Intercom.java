// Stand-in for the Intercom support-chat SDK, a service that can't be had here: calls are
// accepted and go nowhere. Only the members the app calls.
package io.intercom.android.sdk;

public class Intercom {
    private static final Intercom CLIENT = new Intercom();

    public static Intercom client() {
        return CLIENT;
    }

    public void logout() {
    }

    private String composerMessage;

    /**
     * Opens the composer to write to the organisation's support team, starting with message.
     */
    public void displayMessageComposer(String message) {
        composerMessage = message;
    }

    /**
     * The text the open composer started with, or null when none was opened.
     */
    public String getComposerMessage() {
        return composerMessage;
    }
}
