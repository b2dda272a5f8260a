/*
 * Gives a batch co-owner its own Parcelable type while keeping TutorBaseModel's fields and parcel
 * format.
 */
package co.valmera.app.data.model.batch.settings;

import android.os.Parcel;

import co.valmera.app.data.model.base.TutorBaseModel;

/**
 * A co-owner (faculty) of a batch.
 */
public class BatchOwner extends TutorBaseModel {

    public BatchOwner() {
    }

    protected BatchOwner(Parcel in) {
        super(in);
    }

    /**
     * Builds a BatchOwner, not a TutorBaseModel, so an unparcelled owner keeps its subclass.
     * writeToParcel is inherited, so the format stays the parent's.
     */
    public static final Creator<BatchOwner> CREATOR = new Creator<BatchOwner>() {
        @Override
        public BatchOwner createFromParcel(Parcel in) {
            return new BatchOwner(in);
        }

        @Override
        public BatchOwner[] newArray(int size) {
            return new BatchOwner[size];
        }
    };
}
