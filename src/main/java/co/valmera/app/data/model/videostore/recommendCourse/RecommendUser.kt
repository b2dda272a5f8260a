/*
 * Holds a student who can be recommended a course, and moves it between screens as a Parcel or a
 * Serializable. The parcel constructor mirrors writeToParcel's order: id, name, mobile.
 */
package co.valmera.app.data.model.videostore.recommendCourse

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A student a course can be recommended to.
 */
class RecommendUser() : Parcelable, Serializable {
    @SerializedName("id")
    var id: Int = -1
    @SerializedName("name")
    var name: String? = null
    @SerializedName("mobile")
    var mobile: String? = null

    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        name = parcel.readString()
        mobile = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
        dest.writeString(mobile)
    }

    override fun describeContents() = 0

    /**
     * Identity is the id alone, so two entries with id 7 and different names count as one in a
     * set, and all unfilled users share -1.
     */
    override fun equals(other: Any?) = other is RecommendUser && other.id == id

    override fun hashCode() = id

    companion object CREATOR : Parcelable.Creator<RecommendUser> {
        override fun createFromParcel(parcel: Parcel) = RecommendUser(parcel)
        override fun newArray(size: Int) = arrayOfNulls<RecommendUser>(size)
    }
}
