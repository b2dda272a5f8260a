/*
 * Models one selectable bottom-sheet row with a title, an optional image resource and an int id.
 * It implements Selectable through a private selected flag that is not a constructor field, so
 * equals and copy ignore it, though the parcel still carries it.
 */
package co.valmera.app.ui.common.bottomSheet

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.ui.base.Selectable

data class MyBottomSheetDTO(
    var title: String ,
    var image: Int? ,
    var id : Int,
) : Selectable ,
    Parcelable {

    private var selected : Boolean = false

     /**
      * Reads title, image, id and then the selected byte, in write order. If the parcel holds a
      * null title, the !! throws.
      */
     constructor(parcel: Parcel) : this(
         parcel.readString()!!,
         parcel.readValue(Int::class.java.classLoader) as Int?,
         parcel.readInt()) {
        selected = parcel.readByte() != 0.toByte()
    }

    /**
     * The Selectable id is the int id as text, so id 7 gives "7".
     */
    override fun getItemId() = id.toString()

    override fun getItemName() = title

    override fun isSelected(): Boolean {
        return selected
    }

    override fun setIsSelected(value: Boolean) {
        selected = value
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        // Written with a type tag so that a missing image is read back as null
        parcel.writeValue(image)
        parcel.writeInt(id)
        // Stored as 1 or 0. The reader treats any nonzero byte as selected.
        parcel.writeByte(if (selected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MyBottomSheetDTO> {
        override fun createFromParcel(parcel: Parcel): MyBottomSheetDTO {
            return MyBottomSheetDTO(parcel)
        }

        override fun newArray(size: Int): Array<MyBottomSheetDTO?> {
            return arrayOfNulls(size)
        }
    }
}
