/*
 * Holds the fields of one share-card template, filled by Gson through the serialized names and
 * passed between screens as a Parcelable or Serializable. writeToParcel writes the fifteen
 * constructor fields and then achievedNumber, and CREATOR reads them back in that same order. The
 * aliases orgName and appIconUrl write through to appName and appIcon, while bgImageUrl and
 * logoUrl only read bgImage and frontImage.
 */
package co.valmera.app.ui.common.appSharability.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * As a data class, equals, hashCode, copy and toString cover only the constructor fields, so
 * achievedNumber and the alias properties are left out of them.
 */
data class TemplateData(
    @SerializedName("template_Id") val templateId: String?,
    @SerializedName("bgImage") val bgImage: String?,
    @SerializedName("frontImage") val  frontImage: String?,
    @SerializedName("type") val type: String?,
    @SerializedName("title1") var title1: String?,
    @SerializedName("title2") var title2: String?,
    @SerializedName("title3") var title3: String?,
    @SerializedName("title4") var title4: String?,
    @SerializedName("title5") var title5: String?,
    @SerializedName("title6") var title6: String?,
    @SerializedName("maxMarks") var maxMarks: String?,
    @SerializedName("titleColor") val  titleColor: String?,
    @SerializedName("appName") var appName: String?,
    @SerializedName("footerSubtitle") val  footerSubtitle: String?,
    @SerializedName("appIcon") var appIcon: String?
) :Parcelable, java.io.Serializable {

    /**
     * The number the achievement reached (the home's share card logs it).
     */
    @SerializedName("achievedNumber")
    var achievedNumber: String? = null

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the read order in createFromParcel field for field. writeString
     * takes null, and readString gives null back for it.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(templateId)
        out.writeString(bgImage)
        out.writeString(frontImage)
        out.writeString(type)
        out.writeString(title1)
        out.writeString(title2)
        out.writeString(title3)
        out.writeString(title4)
        out.writeString(title5)
        out.writeString(title6)
        out.writeString(maxMarks)
        out.writeString(titleColor)
        out.writeString(appName)
        out.writeString(footerSubtitle)
        out.writeString(appIcon)
        out.writeString(achievedNumber)
    }

    companion object CREATOR : Parcelable.Creator<TemplateData> {
        override fun createFromParcel(parcel: Parcel): TemplateData {
            // The constructor arguments take the first fifteen strings in declaration order.
            // achievedNumber is read last inside apply because it is not a constructor parameter,
            // which matches the final write in writeToParcel.
            return TemplateData(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            ).apply { achievedNumber = parcel.readString() }
        }

        override fun newArray(size: Int): Array<TemplateData?> {
            return arrayOfNulls(size)
        }
    }

    // Tests: the score card names the organisation's name and icon, the background and logo so

    var orgName: String?
        get() = appName
        set(value) {
            // Setting orgName changes appName itself, so Gson and the parcel still carry the value
            // under appName.
            appName = value
        }

    var appIconUrl: String?
        get() = appIcon
        set(value) {
            appIcon = value
        }

    /**
     * Read-only views of the constructor fields, with no storage of their own.
     */
    val bgImageUrl: String?
        get() = bgImage

    val logoUrl: String?
        get() = frontImage
}
