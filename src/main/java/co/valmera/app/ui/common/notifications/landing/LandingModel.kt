/*
 * Holds a notification's landing target as one object that Gson can fill from a payload and that
 * can travel in an Intent or Bundle as a Parcelable. Gson uses the no-argument constructor, code
 * uses the three-argument one, and the Parcel constructor rebuilds what writeToParcel wrote.
 */
package co.valmera.app.ui.common.notifications.landing

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.base.NameId
import com.google.gson.annotations.SerializedName

/**
 * The screen a notification opens: screen is its deep-link screen ("SCREEN_HOME", "SCREEN_STORE",
 * "COURSE_DETAILS"), title its label, and nameId the course when it opens one.
 */
class LandingModel() : Parcelable {
    @SerializedName("title")
    var title: String? = null

    @SerializedName("screen")
    var screen: String? = null

    @SerializedName("nameId")
    var nameId: NameId? = null

    constructor(title: String?, screen: String?, nameId: NameId?) : this() {
        this.title = title
        this.screen = screen
        this.nameId = nameId
    }

    /**
     * Reads title, screen and nameId in the order writeToParcel writes them, so any new field must
     * go at the same position in both methods.
     */
    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        screen = parcel.readString()
        nameId = parcel.readParcelable(NameId::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(screen)
        parcel.writeParcelable(nameId, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<LandingModel> {
        override fun createFromParcel(parcel: Parcel): LandingModel = LandingModel(parcel)

        override fun newArray(size: Int): Array<LandingModel?> = arrayOfNulls(size)
    }
}
