package co.valmera.app.data.model.notices.history;

/**
 * A file attached to something: where it is on this device, where the backend keeps it once
 * uploaded, and whether the upload went through (UPLOADED or UPLOAD_FAILED).
 */
public class Attachment {
    public static final int UPLOADED = 1;
    public static final int UPLOAD_FAILED = 2;

    private String url;
    private String localPath;
    private int isUploaded;

    public Attachment(String localPath, String url, int isUploaded) {
        this.localPath = localPath;
        this.url = url;
        this.isUploaded = isUploaded;
    }

    public String getUrl() {
        return url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int getIsUploaded() {
        return isUploaded;
    }
}
