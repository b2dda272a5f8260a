/*
 * Gson reads the store's categories under "data". Each CategoryResponse has its sub-categories as
 * NameId and a client-side selected flag for the shared Selectable picker. A parcel carries it in
 * the order id, name, list, flag.
 */
package co.valmera.app.data.model.videostore.categories

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.base.Selectable
import com.google.gson.annotations.SerializedName

/**
 * The store's course categories with their sub-categories.
 */
class CategoryResponseModel {
    @SerializedName("data")
    var data: ArrayList<CategoryResponse>? = null

    class CategoryResponse() : Selectable {
        @SerializedName("id")
        var id: Int = 0
        @SerializedName("name")
        var name: String? = null
        @SerializedName("subCat")
        var subCat: ArrayList<NameId>? = null
        /**
         * Not marked transient, so Gson would also read a "selected" key if the reply had one.
         */
        private var selected = false

        /**
         * Reads in writeToParcel's order; both sides must change together.
         */
        constructor(parcel: Parcel) : this() {
            id = parcel.readInt()
            name = parcel.readString()
            // NameId.CREATOR rebuilds each sub-category. A null list written by writeTypedList
            // comes back null.
            subCat = parcel.createTypedArrayList(NameId.CREATOR)
            selected = parcel.readByte() != 0.toByte()
        }

        override fun getItemId(): String = id.toString()

        /**
         * Never null: a missing name gives "" to the picker.
         */
        override fun getItemName(): String = name ?: ""

        override fun isSelected() = selected

        override fun setIsSelected(selected: Boolean) {
            this.selected = selected
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(id)
            dest.writeString(name)
            dest.writeTypedList(subCat)
            dest.writeByte(if (selected) 1 else 0)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<CategoryResponse> {
            override fun createFromParcel(parcel: Parcel) = CategoryResponse(parcel)
            override fun newArray(size: Int) = arrayOfNulls<CategoryResponse>(size)
        }
    }
}
