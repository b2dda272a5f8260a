// Stand-in for the 100ms live video SDK (not rebuilt): a peer asking this user to take another role.
package live.hms.video.sdk.models;

import live.hms.video.sdk.models.role.HMSRole;

public class HMSRoleChangeRequest {
    private final HMSPeer requestedBy;
    private final HMSRole suggestedRole;

    public HMSRoleChangeRequest(HMSPeer requestedBy, HMSRole suggestedRole) {
        this.requestedBy = requestedBy;
        this.suggestedRole = suggestedRole;
    }

    public HMSPeer getRequestedBy() {
        return requestedBy;
    }

    public HMSRole getSuggestedRole() {
        return suggestedRole;
    }
}
