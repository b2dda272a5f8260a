// Stand-in for Intercom's user attributes (see Intercom). Only the members the app calls.
package io.intercom.android.sdk;

import java.util.Map;

public class UserAttributes {
    /**
     * Each with method here ignores its argument and build gives an empty object, unlike Intercom,
     * whose builder keeps the attributes.
     */
    public static class Builder {
        public Builder withUserId(String userId) {
            return this;
        }

        public Builder withEmail(String email) {
            return this;
        }

        public Builder withName(String name) {
            return this;
        }

        public Builder withPhone(String phone) {
            return this;
        }

        public Builder withCustomAttributes(Map<String, ?> attributes) {
            return this;
        }

        public UserAttributes build() {
            return new UserAttributes();
        }
    }
}
