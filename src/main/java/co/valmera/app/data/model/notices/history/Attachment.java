package co.valmera.app.data.model.notices.history;

import com.google.gson.annotations.SerializedName;

/**
 * A file attached to a message or a folder: where the server keeps it and what kind it is.
 */
public class Attachment {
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
