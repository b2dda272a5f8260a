// Stand-in for the 100ms live video SDK (not rebuilt): an error the session reports.
package live.hms.video.error;

public class HMSException extends Exception {
    private final int code;
    private final String description;
    private final boolean terminal;

    public HMSException(int code, String message, String description, boolean terminal) {
        super(message);
        this.code = code;
        this.description = description;
        this.terminal = terminal;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public boolean isTerminal() {
        return terminal;
    }
}
