// Stand-in for WebEngage's user profile (see WebEngage). Only the members the app calls.
package com.webengage.sdk.android;

public class UserProfile {
    public static class Builder {
        public Builder setFirstName(String name) {
            return this;
        }

        public Builder setEmail(String email) {
            return this;
        }

        public Builder setPhoneNumber(String phone) {
            return this;
        }

        public UserProfile build() {
            return new UserProfile();
        }
    }
}
