// Stand-in for Google's hint picker settings (sign-in: a plain stand-in).
package com.google.android.gms.auth.api.credentials;

public class CredentialPickerConfig {
    final boolean showCancelButton;

    private CredentialPickerConfig(boolean showCancelButton) {
        this.showCancelButton = showCancelButton;
    }

    public static class Builder {
        private boolean showCancelButton;

        public Builder setShowCancelButton(boolean show) {
            showCancelButton = show;
            return this;
        }

        public CredentialPickerConfig build() {
            return new CredentialPickerConfig(showCancelButton);
        }
    }
}
