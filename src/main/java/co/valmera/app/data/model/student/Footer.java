/*
 * Gson fills the footer and its single call-to-action, Cta, and both are Parcelable so they can be
 * passed with the refused contacts. Footer writes its Cta as a nested Parcelable, and the Cta
 * writes its own three strings. In each class the Parcel constructor has to read the values in the
 * order writeToParcel writes them.
 */
package co.valmera.app.data.model.student;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The text and button below a list of refused contacts. The button's type says what it does:
 * UPDATE sends the corrected contacts again, HELPANDSUPPORT opens help and support.
 */
public class Footer implements Parcelable {
    @SerializedName("description")
    private String description;
    @SerializedName("cta1")
    private Cta cta1;

    protected Footer(Parcel in) {
        description = in.readString();
        // Cta's class loader lets Android locate the nested class when unparcelling; a null cta1
        // is written as a null marker and reads back as null.
        cta1 = in.readParcelable(Cta.class.getClassLoader());
    }

    public static final Creator<Footer> CREATOR = new Creator<Footer>() {
        @Override
        public Footer createFromParcel(Parcel in) {
            return new Footer(in);
        }

        @Override
        public Footer[] newArray(int size) {
            return new Footer[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        // The caller's flags are passed on to the nested Cta unchanged.
        dest.writeParcelable(cta1, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDescription() {
        return description;
    }

    public Cta getCta1() {
        return cta1;
    }

    /**
     * A button taken from the JSON: its type string selects the action, text is its label and
     * color is its colour as the server gives it.
     */
    public static class Cta implements Parcelable {
        @SerializedName("type")
        private String type;
        @SerializedName("text")
        private String text;
        @SerializedName("color")
        private String color;

        /**
         * Reads type, text and color in the order writeToParcel writes them.
         */
        protected Cta(Parcel in) {
            type = in.readString();
            text = in.readString();
            color = in.readString();
        }

        public static final Creator<Cta> CREATOR = new Creator<Cta>() {
            @Override
            public Cta createFromParcel(Parcel in) {
                return new Cta(in);
            }

            @Override
            public Cta[] newArray(int size) {
                return new Cta[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type);
            dest.writeString(text);
            dest.writeString(color);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Compare this against the type strings UPDATE and HELPANDSUPPORT; any other value matches
         * neither.
         */
        public String getType() {
            return type;
        }

        public String getText() {
            return text;
        }

        public String getColor() {
            return color;
        }
    }
}
