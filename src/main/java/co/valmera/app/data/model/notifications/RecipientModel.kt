/*
 * Models one recipient choice that Gson reads from the server and that travels between screens in
 * a Parcel, along with whether the user picked it.
 */
package co.valmera.app.data.model.notifications

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One choice of the recipient picker: the app-downloads audience, a batch or a course. value is
 * its id as the server takes it.
 */
class RecipientModel() : Parcelable {
    @SerializedName("name")
    var name: String? = null

    /**
     * A non-null Int that starts at 0, so JSON without value leaves it at 0.
     */
    @SerializedName("value")
    var value: Int = 0

    @SerializedName("isSelected")
    var isSelected: Boolean = false

    @SerializedName("webEngageEventName")
    var webEngageEventName: String? = null

    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        value = parcel.readInt()
        // A Boolean goes through the Parcel as one byte, 1 for true and 0 for false. Any non-zero
        // byte reads back as true.
        isSelected = parcel.readByte() != 0.toByte()
        webEngageEventName = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(value)
        parcel.writeByte(if (isSelected) 1 else 0)
        parcel.writeString(webEngageEventName)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<RecipientModel> {
        override fun createFromParcel(parcel: Parcel): RecipientModel = RecipientModel(parcel)

        override fun newArray(size: Int): Array<RecipientModel?> = arrayOfNulls(size)
    }
}
