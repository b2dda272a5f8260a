package co.valmera.app.data.model.notices.history;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A file sent with a message: its link once uploaded, its name, and where its upload stands
 * (isUploaded 1 done, 2 failed).
 */
public class Attachment implements Parcelable {
    @SerializedName("id")
    private int id = -1;
    @SerializedName("attachment")
    private String url;
    @SerializedName("filename")
    private String fileName;
    private transient int isUploaded;

    public Attachment() {
    }

    public Attachment(String url, String fileName) {
        this.url = url;
        this.fileName = fileName;
    }

    protected Attachment(Parcel in) {
        id = in.readInt();
        url = in.readString();
        fileName = in.readString();
        isUploaded = in.readInt();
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
        dest.writeInt(isUploaded);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public int getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }
}
