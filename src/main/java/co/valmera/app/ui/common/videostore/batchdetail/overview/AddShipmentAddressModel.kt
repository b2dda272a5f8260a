/*
 * Holds one shipment address as nullable fields that Gson maps to JSON keys, some of them under
 * different names ("pinCode" for pincode, "mobile" for mobileNumber). It also implements
 * Parcelable, so it can travel inside an Intent or Bundle. The Parcel constructor and
 * writeToParcel form a pair and must keep the same order: six strings, then the pincode flag and
 * value, then the mobile string, then the isDefault flag and value. When built in Kotlin without
 * arguments, pincode and isDefault start at -1, not null.
 */
package co.valmera.app.ui.common.videostore.batchdetail.overview

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AddShipmentAddressModel(

    @SerializedName(value = "name") var name: String? = null,
    @SerializedName(value = "address1") var address1: String? = null,
    @SerializedName(value = "address2") var address2: String? = null,
    @SerializedName(value = "landmark") var landmark: String? = null,
    @SerializedName(value = "city") var city: String? = null,
    @SerializedName(value = "state") var state: String? = null,
    @SerializedName(value = "pinCode") var pincode: Int? = -1,
    @SerializedName(value = "mobile") var mobileNumber: String? = null,
    @SerializedName(value = "isDefault") var isDefault: Int? = -1
) : Parcelable {

    // Nullable ints are stored as a presence flag (0/1) followed by the value.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt()
    )

    /**
     * Keep this order in step with the Parcel constructor, or fields after the change will be read
     * out of place. For example, a pincode of 123456 is written as 1 followed by 123456, and a
     * null pincode is written as a single 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(address1)
        parcel.writeString(address2)
        parcel.writeString(landmark)
        parcel.writeString(city)
        parcel.writeString(state)
        // The var is copied to a local so the null check can smart-cast it to Int, which a mutable
        // property does not allow.
        val pincode = this.pincode
        if (pincode == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(pincode)
        }
        parcel.writeString(mobileNumber)
        val isDefault = this.isDefault
        if (isDefault == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(isDefault)
        }
    }

    /**
     * Returns 0 because the parcel carries only strings and ints, with no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion object must be named CREATOR so Android can find it when it rebuilds the
     * object from a Parcel; it hands the work to the secondary constructor.
     */
    companion object CREATOR : Parcelable.Creator<AddShipmentAddressModel> {
        override fun createFromParcel(parcel: Parcel): AddShipmentAddressModel {
            return AddShipmentAddressModel(parcel)
        }

        override fun newArray(size: Int): Array<AddShipmentAddressModel?> {
            return arrayOfNulls(size)
        }
    }
}
