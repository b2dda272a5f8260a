/*
 * Maps a response whose "authToken" object holds the token string and its expiry time; when the
 * keys are absent, token stays null and tokenExpiryTime stays 0.
 */
package co.valmera.app.data.model.base;

import com.google.gson.annotations.SerializedName;

public class AuthTokenModel {
    @SerializedName("authToken")
    private AuthToken authToken;

    public AuthToken getAuthToken() {
        return authToken;
    }

    public static class AuthToken {
        @SerializedName("token")
        private String token;
        @SerializedName("tokenExpiryTime")
        private long tokenExpiryTime;

        public String getToken() {
            return token;
        }

        public long getTokenExpiryTime() {
            return tokenExpiryTime;
        }
    }
}
