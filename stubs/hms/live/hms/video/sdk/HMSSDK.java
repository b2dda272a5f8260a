// Stand-in for the 100ms live video SDK (not rebuilt): the room a student joins. It streams nothing.
// What the room reports (a track added, removed, muted or unmuted, a message, a role change asked
// for, an error) reaches the app's listener when a test calls for it; what the app sends is kept. Only the members the app calls.
package live.hms.video.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import live.hms.video.error.HMSException;
import live.hms.video.media.tracks.HMSTrack;
import live.hms.video.sdk.models.HMSConfig;
import live.hms.video.sdk.models.HMSMessage;
import live.hms.video.sdk.models.HMSPeer;
import live.hms.video.sdk.models.HMSRoleChangeRequest;
import live.hms.video.sdk.models.enums.HMSTrackUpdate;
import live.hms.video.sdk.models.role.HMSRole;

public class HMSSDK {
    private HMSUpdateListener listener;
    private HMSPeer localPeer;
    private final List<HMSMessage> sentMessages = new ArrayList<>();

    public HMSSDK(Context context) {
    }

    /**
     * Joins as a student under the config's name.
     */
    public void join(HMSConfig config, HMSUpdateListener listener) {
        this.listener = listener;
        localPeer = new HMSPeer(config.getUserName(), new HMSRole("student"), true);
    }

    public HMSPeer getLocalPeer() {
        return localPeer;
    }

    /**
     * Takes the role the request suggests; outside the room it fails.
     */
    public void acceptChangeRole(HMSRoleChangeRequest request, HMSActionResultListener result) {
        if (listener == null) {
            result.onError(new HMSException(400, "Not in a room", "join first", false));
            return;
        }
        localPeer.setHmsRole(request.getSuggestedRole());
        result.onSuccess();
    }

    /**
     * Sends the message to everyone in the room; outside the room it fails.
     */
    public void sendBroadcastMessage(String message, String type, HMSMessageResultListener result) {
        if (listener == null) {
            result.onError(new HMSException(400, "Not in a room", "join first", false));
            return;
        }
        HMSMessage sent = new HMSMessage(message, type);
        sentMessages.add(sent);
        result.onSuccess(sent);
    }

    /**
     * What this peer sent to the room.
     */
    public List<HMSMessage> getSentMessages() {
        return sentMessages;
    }

    public void leave() {
        listener = null;
    }

    // What the room reports, when a test calls for it

    public void reportTrackUpdate(HMSTrackUpdate type, HMSTrack track, HMSPeer peer) {
        if (listener != null) listener.onTrackUpdate(type, track, peer);
    }

    public void reportMessage(HMSMessage message) {
        if (listener != null) listener.onMessageReceived(message);
    }

    public void reportRoleChangeRequest(HMSRoleChangeRequest request) {
        if (listener != null) listener.onRoleChangeRequest(request);
    }

    public void reportError(HMSException error) {
        if (listener != null) listener.onError(error);
    }
}
