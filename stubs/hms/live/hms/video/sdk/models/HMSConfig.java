// Stand-in for the 100ms live video SDK (not rebuilt): who joins a room, with the token the server gave.
package live.hms.video.sdk.models;

public class HMSConfig {
    private final String userName;
    private final String authToken;

    public HMSConfig(String userName, String authToken) {
        this.userName = userName;
        this.authToken = authToken;
    }

    public String getUserName() {
        return userName;
    }

    public String getAuthToken() {
        return authToken;
    }
}
