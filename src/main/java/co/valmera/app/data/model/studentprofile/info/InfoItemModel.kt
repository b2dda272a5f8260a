/*
 * Gson builds each field of a profile section from the server reply. A parcel carries the field in
 * one fixed order that the Parcel constructor and writeToParcel must share. Flags such as
 * isValueEditable and isMandatory are nullable Ints, not booleans, so "not sent" stays apart from
 * 0. uploadFile is a client-side mark that Gson skips but the parcel keeps.
 */
package co.valmera.app.data.model.studentprofile.info

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One field of a profile section: its key, value and type (AppConstants.FieldType), whether the
 * user may change it and must fill it, and the pattern an international organisation checks.
 */
class InfoItemModel() : Parcelable {
    @SerializedName("key") var key: String? = null
    @SerializedName("value") var value: String? = null
    /**
     * Nullable Int, so a missing "type" is null rather than 0.
     */
    @SerializedName("type") var type: Int? = null
    @SerializedName("subSectionName") var subSectionName: String? = null
    /**
     * Int flag from the server, kept as sent; callers compare it with a number, not true or false.
     */
    @SerializedName("isValueEditable") var isValueEditable: Int? = null
    @SerializedName("isMandatory") var isMandatory: Int? = null
    @SerializedName("regularExpression") var regularExpression: String? = null
    @SerializedName("paymentMethodKey") var paymentMethodKey: String? = null
    @Transient var uploadFile: Boolean = false

    constructor(parcel: Parcel) : this() {
        key = parcel.readString()
        value = parcel.readString()
        // readValue pairs with writeValue, which records a type tag first. A null Int therefore
        // survives the round trip as null instead of becoming 0.
        type = parcel.readValue(Int::class.java.classLoader) as Int?
        subSectionName = parcel.readString()
        isValueEditable = parcel.readValue(Int::class.java.classLoader) as Int?
        isMandatory = parcel.readValue(Int::class.java.classLoader) as Int?
        regularExpression = parcel.readString()
        paymentMethodKey = parcel.readString()
        // The boolean travels as one byte: 1 for true, 0 for false.
        uploadFile = parcel.readByte() != 0.toByte()
    }

    /**
     * Order must match the Parcel constructor field for field: key, value, type, subSectionName,
     * the two Int flags, regularExpression, paymentMethodKey, uploadFile.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(key)
        dest.writeString(value)
        dest.writeValue(type)
        dest.writeString(subSectionName)
        dest.writeValue(isValueEditable)
        dest.writeValue(isMandatory)
        dest.writeString(regularExpression)
        dest.writeString(paymentMethodKey)
        dest.writeByte(if (uploadFile) 1 else 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<InfoItemModel> {
            override fun createFromParcel(parcel: Parcel) = InfoItemModel(parcel)
            override fun newArray(size: Int) = arrayOfNulls<InfoItemModel>(size)
        }
    }
}
