/*
 * Carries the card a conversation is pinned to. Gson fills it from JSON, and Android passes it
 * between components as a Parcelable. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, with the nested DeeplinkModel last.
 */
package co.valmera.app.data.model.chatV2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

/**
 * What a conversation is pinned to (a class, a video ...): the card above the messages, with a
 * header line and a link to open it.
 */
public class Content implements Parcelable {
    @SerializedName("type")
    private String type;
    @SerializedName("headerText")
    private String headerText;
    @SerializedName("headerTextNew")
    private String headerTextNew;
    /**
     * A boxed Long, so an absent timestamp stays null; the parcel code keeps that null instead of
     * turning it into 0.
     */
    @SerializedName("headerTimestamp")
    private Long headerTimestamp;
    @SerializedName("nameText")
    private String nameText;
    @SerializedName("tutorText")
    private String tutorText;
    @SerializedName("timeStamp")
    private Long timeStamp;
    @SerializedName("timeText")
    private String timeText;
    @SerializedName("imageUrl")
    private String imageUrl;
    @SerializedName("duration")
    private String duration;
    @SerializedName("deeplink")
    private DeeplinkModel deeplink;

    /**
     * Gson and plain construction use this; any field absent from the JSON stays null.
     */
    public Content() {
    }

    /**
     * Must read each field in the same order, and with the same kind of call, as writeToParcel; a
     * swapped pair would silently fill the wrong fields.
     */
    protected Content(Parcel in) {
        type = in.readString();
        headerText = in.readString();
        headerTextNew = in.readString();
        // readValue pairs with writeValue, which writes a type tag first, so a null Long comes
        // back as null.
        headerTimestamp = (Long) in.readValue(Long.class.getClassLoader());
        nameText = in.readString();
        tutorText = in.readString();
        timeStamp = (Long) in.readValue(Long.class.getClassLoader());
        timeText = in.readString();
        imageUrl = in.readString();
        duration = in.readString();
        // The class loader lets the Parcel find DeeplinkModel's CREATOR.
        deeplink = in.readParcelable(DeeplinkModel.class.getClassLoader());
    }

    /**
     * Android looks up this public static field by name to rebuild a Content from a Parcel.
     */
    public static final Creator<Content> CREATOR = new Creator<Content>() {
        @Override
        public Content createFromParcel(Parcel in) {
            return new Content(in);
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are carried, so this returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(headerText);
        dest.writeString(headerTextNew);
        dest.writeValue(headerTimestamp);
        dest.writeString(nameText);
        dest.writeString(tutorText);
        dest.writeValue(timeStamp);
        dest.writeString(timeText);
        dest.writeString(imageUrl);
        dest.writeString(duration);
        // Passes the caller's flags on to the nested link's own writeToParcel.
        dest.writeParcelable(deeplink, flags);
    }

    public String getType() {
        return type;
    }

    public String getHeaderText() {
        return headerText;
    }

    public String getHeaderTextNew() {
        return headerTextNew;
    }

    public Long getHeaderTimestamp() {
        return headerTimestamp;
    }

    public String getNameText() {
        return nameText;
    }

    public String getTutorText() {
        return tutorText;
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    public String getTimeText() {
        return timeText;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDuration() {
        return duration;
    }

    public DeeplinkModel getDeeplink() {
        return deeplink;
    }
}
