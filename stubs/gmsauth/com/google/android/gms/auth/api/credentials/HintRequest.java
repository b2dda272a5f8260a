// Stand-in for Google's hint request (sign-in: a plain stand-in): whether a phone number or an
// email address is asked for.
package com.google.android.gms.auth.api.credentials;

public class HintRequest {
    final boolean phoneNumber;
    final boolean emailAddress;

    private HintRequest(boolean phoneNumber, boolean emailAddress) {
        this.phoneNumber = phoneNumber;
        this.emailAddress = emailAddress;
    }

    public static class Builder {
        private boolean phoneNumber;
        private boolean emailAddress;

        /**
         * This config, and the types given to setAccountTypes, are dropped, while the library
         * keeps both in the request.
         */
        public Builder setHintPickerConfig(CredentialPickerConfig config) {
            return this;
        }

        public Builder setPhoneNumberIdentifierSupported(boolean supported) {
            phoneNumber = supported;
            return this;
        }

        public Builder setEmailAddressIdentifierSupported(boolean supported) {
            emailAddress = supported;
            return this;
        }

        public Builder setAccountTypes(String... types) {
            return this;
        }

        public HintRequest build() {
            return new HintRequest(phoneNumber, emailAddress);
        }
    }
}
