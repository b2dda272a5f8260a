// Stand-in for Google's sign-in APIs (sign-in: a plain stand-in). The hint picker is started by
// the intent its PendingIntent holds; on this device nothing answers it, so no number or address
// comes back unless a test delivers the picker's result itself.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.credentials.CredentialsApi;

public final class Auth {
    public static final Object CREDENTIALS_API = new Object();
    public static final CredentialsApi CredentialsApi = new CredentialsApi();

    private Auth() {
    }
}
