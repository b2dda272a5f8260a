// Stand-in for Survicate's user trait (see Survicate). Only the members the app calls.
package com.survicate.surveys.traits;

public class UserTrait {
    public final String key;
    public final String value;

    public UserTrait(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public static class UserId extends UserTrait {
        public UserId(String value) {
            super("user_id", value);
        }
    }
}
