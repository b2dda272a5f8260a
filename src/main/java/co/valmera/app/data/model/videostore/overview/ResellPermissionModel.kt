/*
 * Carries one resell permission from the server and passes it through Android Parcels. The
 * secondary constructor reads key, status and label in the order writeToParcel writes them, so
 * both must change together.
 */
package co.valmera.app.data.model.videostore.overview

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * What resellers of a course may change (by key), on (1) or off (0).
 */
class ResellPermissionModel() : Parcelable {
    @SerializedName("key")
    var key: String = ""
    @SerializedName("status")
    var status: Int = 0
    @SerializedName("label")
    var label: String? = null

    constructor(parcel: Parcel) : this() {
        key = parcel.readString() ?: ""
        status = parcel.readInt()
        label = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(key)
        dest.writeInt(status)
        dest.writeString(label)
    }

    override fun describeContents() = 0

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<ResellPermissionModel> {
        override fun createFromParcel(parcel: Parcel) = ResellPermissionModel(parcel)
        override fun newArray(size: Int) = arrayOfNulls<ResellPermissionModel>(size)
    }
}
