/*
 * Gson builds these from the server's profile reply, and Android parcels carry them between
 * screens. An InfoAdapterModel holds one section and its list of InfoItemModel fields. It also
 * holds an optional Emblem for the notice: its text and two colours, kept as strings as the server
 * sends them. Each class writes its fields to a parcel in one fixed order and reads them back in
 * that same order in its Parcel constructor. The companion CREATOR objects are how Android
 * rebuilds each class and arrays of it.
 */
package co.valmera.app.data.model.studentprofile.info

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One section of a profile (such as "Basic Information" or "Bank Details") with its fields, and
 * a notice shown above them when the section carries one.
 */
class InfoAdapterModel() : Parcelable {
    @SerializedName("sectionName") var sectionName: String? = null
    @SerializedName("sectionNameToShow") var sectionNameToShow: String? = null
    @SerializedName("subSections") var subSections: MutableList<InfoItemModel>? = null
    @SerializedName("descriptionEmblem") var descriptionEmblem: Emblem? = null

    /**
     * Reads in exactly the order writeToParcel writes: two strings, the typed list, then the
     * emblem. Any change to one side must be made to the other, or every later field reads the
     * wrong bytes.
     */
    constructor(parcel: Parcel) : this() {
        sectionName = parcel.readString()
        sectionNameToShow = parcel.readString()
        // Pairs with writeTypedList below. A null list written there comes back as null here, not
        // as an empty list.
        subSections = parcel.createTypedArrayList(InfoItemModel.CREATOR)
        // Emblem's class loader is passed so the nested Parcelable can be found when the parcel is
        // read in another component.
        descriptionEmblem = parcel.readParcelable(Emblem::class.java.classLoader)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(sectionName)
        dest.writeString(sectionNameToShow)
        dest.writeTypedList(subSections)
        dest.writeParcelable(descriptionEmblem, flags)
    }

    /**
     * 0 because no field holds a file descriptor.
     */
    override fun describeContents() = 0

    class Emblem() : Parcelable {
        @SerializedName("text") var text: String? = null
        @SerializedName("textColor") var textColor: String? = null
        @SerializedName("backgroundColor") var backgroundColor: String? = null

        constructor(parcel: Parcel) : this() {
            text = parcel.readString()
            textColor = parcel.readString()
            backgroundColor = parcel.readString()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(text)
            dest.writeString(textColor)
            dest.writeString(backgroundColor)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Emblem> {
                override fun createFromParcel(parcel: Parcel) = Emblem(parcel)
                override fun newArray(size: Int) = arrayOfNulls<Emblem>(size)
            }
        }
    }

    companion object {
        /**
         * Same static-field need as Emblem's CREATOR; createTypedArrayList in other classes relies
         * on it too.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<InfoAdapterModel> {
            override fun createFromParcel(parcel: Parcel) = InfoAdapterModel(parcel)
            override fun newArray(size: Int) = arrayOfNulls<InfoAdapterModel>(size)
        }
    }
}
