/*
 * Models a file that can arrive from the server as JSON or be made on the device, and can be
 * passed between screens in a Parcel. Gson fills the server fields and accepts either spelling for
 * two of the keys. The device path and the picked uri are transient, so Gson neither reads nor
 * writes them. The Parcel carries six values in a fixed order, and the uri is not among them.
 */
package co.valmera.app.data.model.notices.history;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A file attached to a message or a folder: where the server keeps it and what kind it is, where
 * it is on this device, and whether its upload went through (UPLOADED or UPLOAD_FAILED).
 */
public class Attachment implements Parcelable {
    public static final int UPLOADED = 1;
    public static final int UPLOAD_FAILED = 2;

    @SerializedName("id")
    private int id;
    /**
     * Reads the name from "fileName" or "filename", whichever the JSON has. Gson writes it back as
     * "fileName".
     */
    @SerializedName(value = "fileName", alternate = {"filename"})
    private String fileName;
    @SerializedName(value = "url", alternate = {"attachment"})
    private String url;
    @SerializedName("format")
    private String format;
    @SerializedName("isUploaded")
    private int isUploaded;

    /**
     * Transient, so it stays out of JSON but is written to the Parcel. It survives a pass between
     * screens, not a server round trip.
     */
    private transient String localPath;
    /**
     * Also transient and never parcelled, so it is null on any copy made from a Parcel.
     */
    private transient android.net.Uri pathUri;

    public Attachment() {
    }

    public Attachment(String localPath, String url, int isUploaded) {
        this.localPath = localPath;
        this.url = url;
        this.isUploaded = isUploaded;
    }

    public Attachment(String url, String fileName) {
        this.url = url;
        this.fileName = fileName;
    }

    /**
     * Must read in the order writeToParcel writes: id, url, fileName, format, isUploaded,
     * localPath. Here url comes before fileName, unlike the field order.
     */
    protected Attachment(Parcel in) {
        id = in.readInt();
        url = in.readString();
        fileName = in.readString();
        format = in.readString();
        isUploaded = in.readInt();
        localPath = in.readString();
    }

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(url);
        dest.writeString(fileName);
        dest.writeString(format);
        dest.writeInt(isUploaded);
        dest.writeString(localPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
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

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The uri the file was picked by, for a file on this device.
     */
    public android.net.Uri getPathUri() {
        return pathUri;
    }

    public void setPathUri(android.net.Uri pathUri) {
        this.pathUri = pathUri;
    }
}
