// Stand-in for the Survicate in-app survey SDK, a service that can't be had here: calls are
// accepted and go nowhere. Only the members the app calls.
package com.survicate.surveys;

public class Survicate {

    public static void reset() {
    }
}
