// Stand-in for the Survicate in-app survey SDK, a service that can't be had here: calls are
// accepted and go nowhere. Only the members the app calls.
package com.survicate.surveys;

import java.util.List;

import com.survicate.surveys.traits.UserTrait;

public class Survicate {

    public static void reset() {
    }

    public static void setUserTraits(List<UserTrait> traits) {
    }

    public static void invokeEvent(String eventName) {
    }

    public static void enterScreen(String screenName) {
    }
}
