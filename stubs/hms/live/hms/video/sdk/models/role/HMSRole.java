// Stand-in for the 100ms live video SDK (not rebuilt): a peer's role in the room ("tutor", "student").
package live.hms.video.sdk.models.role;

public class HMSRole {
    private final String name;

    public HMSRole(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
