package co.valmera.app.data.model.notices.history;

import com.google.gson.annotations.SerializedName;

/**
 * A file attached to a message or a folder: where the server keeps it and what kind it is, where
 * it is on this device, and whether its upload went through (UPLOADED or UPLOAD_FAILED).
 */
public class Attachment {
    public static final int UPLOADED = 1;
    public static final int UPLOAD_FAILED = 2;

    @SerializedName("id")
    private int id;
    @SerializedName("fileName")
    private String fileName;
    @SerializedName("url")
    private String url;
    @SerializedName("format")
    private String format;
    @SerializedName("isUploaded")
    private int isUploaded;

    private transient String localPath;

    public Attachment() {
    }

    public Attachment(String localPath, String url, int isUploaded) {
        this.localPath = localPath;
        this.url = url;
        this.isUploaded = isUploaded;
    }

    public int getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getFormat() {
        return format;
    }

    public int getIsUploaded() {
        return isUploaded;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
